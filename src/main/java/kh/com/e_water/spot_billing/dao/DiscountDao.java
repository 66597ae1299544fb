/*
 * Maps Discount objects to rows of the SQLite table tbl_discount through the greenDAO framework,
 * with one row per customer_id. The static createTable and dropTable build and remove the schema.
 * The bindValues overloads write an entity's fields into an insert or update statement, and the
 * readEntity methods turn a cursor row back into an object. Column positions are shared by
 * Properties, the CREATE statement, the bind indices and the cursor offsets, so all of these must
 * change together.
 */
package kh.com.e_water.spot_billing.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import kh.com.e_water.spot_billing.models.Discount;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "tbl_discount".
 */
public class DiscountDao extends AbstractDao<Discount, Long> {

    public static final String TABLENAME = "tbl_discount";

    /**
     * Properties of entity Discount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in the cursor (offset + ordinal) and is one
         * less than its 1-based statement bind index; true marks customer_id as the primary key.
         */
        public final static Property Customer_id = new Property(0, Long.class, "customer_id", true, "customer_id");
        public final static Property Discount_name = new Property(1, String.class, "discount_name", false, "discount_name");
        /**
         * The boolean is stored as INTEGER 0 or 1, matching the NOT NULL column in createTable.
         */
        public final static Property Is_percentage = new Property(2, boolean.class, "is_percentage", false, "is_percentage");
        public final static Property Discount_value = new Property(3, double.class, "discount_value", false, "discount_value");
    }


    public DiscountDao(DaoConfig config) {
        super(config);
    }
    
    public DiscountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement can run against a database that already has the
        // table without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes customer_id the SQLite rowid, so at most one discount exists
        // per customer and a row inserted with a NULL key receives a generated id.
        db.execSQL("CREATE TABLE " + constraint + "\"tbl_discount\" (" + //
                "\"customer_id\" INTEGER PRIMARY KEY ," + // 0: customer_id
                "\"discount_name\" TEXT," + // 1: discount_name
                "\"is_percentage\" INTEGER NOT NULL ," + // 2: is_percentage
                "\"discount_value\" REAL NOT NULL );"); // 3: discount_value
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tbl_discount\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Discount entity) {
        // Clearing is needed because statements are reused: a null field skips its bind, and
        // without clearing it would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long customer_id = entity.getCustomer_id();
        if (customer_id != null) {
            stmt.bindLong(1, customer_id);
        }
 
        String discount_name = entity.getDiscount_name();
        if (discount_name != null) {
            stmt.bindString(2, discount_name);
        }
        // true binds 1 and false binds 0, the inverse of the != 0 test in readEntity.
        stmt.bindLong(3, entity.getIs_percentage() ? 1L: 0L);
        stmt.bindDouble(4, entity.getDiscount_value());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Discount entity) {
        // Mirrors the DatabaseStatement overload with the same indices; both must be edited
        // together.
        stmt.clearBindings();
 
        Long customer_id = entity.getCustomer_id();
        if (customer_id != null) {
            stmt.bindLong(1, customer_id);
        }
 
        String discount_name = entity.getDiscount_name();
        if (discount_name != null) {
            stmt.bindString(2, discount_name);
        }
        stmt.bindLong(3, entity.getIs_percentage() ? 1L: 0L);
        stmt.bindDouble(4, entity.getDiscount_value());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first entity column, read relative to offset so the entity's columns need
        // not start at cursor index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Discount readEntity(Cursor cursor, int offset) {
        // Example: a row (7, "Staff", 1, 10.0) becomes customer 7, name "Staff", percentage true,
        // value 10.0; NULL id or name map to null.
        Discount entity = new Discount( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // customer_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // discount_name
            cursor.getShort(offset + 2) != 0, // is_percentage
            cursor.getDouble(offset + 3) // discount_value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Discount entity, int offset) {
        entity.setCustomer_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDiscount_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Any nonzero stored integer reads as true.
        entity.setIs_percentage(cursor.getShort(offset + 2) != 0);
        entity.setDiscount_value(cursor.getDouble(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Discount entity, long rowId) {
        // After an insert with a null key, the generated rowid, e.g. 12, is written back so the
        // object now carries customer_id 12.
        entity.setCustomer_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Discount entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getCustomer_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Discount entity) {
        return entity.getCustomer_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows an existing object to be refilled in place, as the three-argument
        // readEntity does.
        return true;
    }
    
}
