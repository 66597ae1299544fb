/*
 * Stores a text usage history per customer in the SQLite table tbl_history_usage through greenDAO.
 * createTable and dropTable manage the two-column schema, bindValues writes customer_id and
 * history_usage into statement slots 1 and 2, and readEntity reads them from cursor positions
 * offset and offset + 1. After an insert that had no key, updateKeyAfterInsert copies the
 * generated row id into the object.
 */
package kh.com.e_water.spot_billing.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import kh.com.e_water.spot_billing.models.HistoryUsage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "tbl_history_usage".
 */
public class HistoryUsageDao extends AbstractDao<HistoryUsage, Long> {

    public static final String TABLENAME = "tbl_history_usage";

    /**
     * Properties of entity HistoryUsage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor position relative to offset and one less than the bind index;
         * true marks the primary key.
         */
        public final static Property Customer_id = new Property(0, Long.class, "customer_id", true, "customer_id");
        public final static Property History_usage = new Property(1, String.class, "history_usage", false, "history_usage");
    }


    public HistoryUsageDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryUsageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // customer_id as INTEGER PRIMARY KEY aliases the rowid, limiting the table to one history
        // row per customer; history_usage is nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"tbl_history_usage\" (" + //
                "\"customer_id\" INTEGER PRIMARY KEY ," + // 0: customer_id
                "\"history_usage\" TEXT);"); // 1: history_usage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tbl_history_usage\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryUsage entity) {
        // Reused statements keep old bindings, so clearing makes an unset null field go in as
        // NULL.
        stmt.clearBindings();
 
        Long customer_id = entity.getCustomer_id();
        if (customer_id != null) {
            stmt.bindLong(1, customer_id);
        }
 
        String history_usage = entity.getHistory_usage();
        if (history_usage != null) {
            // The string is stored unchanged; this class does not parse or validate its content.
            stmt.bindString(2, history_usage);
        }
    }

    /**
     * Same binding order as the DatabaseStatement overload; keep the two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryUsage entity) {
        stmt.clearBindings();
 
        Long customer_id = entity.getCustomer_id();
        if (customer_id != null) {
            stmt.bindLong(1, customer_id);
        }
 
        String history_usage = entity.getHistory_usage();
        if (history_usage != null) {
            stmt.bindString(2, history_usage);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HistoryUsage readEntity(Cursor cursor, int offset) {
        // Example: a row (5, NULL) produces customer_id 5 with a null history.
        HistoryUsage entity = new HistoryUsage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // customer_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // history_usage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HistoryUsage entity, int offset) {
        // Overwrites the fields of an existing object instead of allocating a new one, using the
        // same offsets as the constructor path.
        entity.setCustomer_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHistory_usage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(HistoryUsage entity, long rowId) {
        // Example: inserting an entity with null customer_id that gets rowid 3 leaves the entity
        // with customer_id 3, and 3 is returned as its key.
        entity.setCustomer_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HistoryUsage entity) {
        // Null input returns null instead of throwing.
        if(entity != null) {
            return entity.getCustomer_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(HistoryUsage entity) {
        return entity.getCustomer_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
