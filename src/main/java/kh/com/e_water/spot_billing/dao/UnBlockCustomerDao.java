/*
 * Maps UnBlockCustomer objects to rows of the "tbl_block_unblock" table and back, on top of
 * greenDAO's AbstractDao, with a Long key held in the ID column. createTable and dropTable manage
 * the schema. The two bindValues overloads write an entity's fields into 1-based statement
 * parameters. The two readEntity overloads read them back from 0-based cursor columns starting at
 * an offset. After an insert, updateKeyAfterInsert copies the row id SQLite assigned back into the
 * entity. Column order in Properties, createTable, bindValues and readEntity must stay in step,
 * because each maps fields by position, not by name.
 */
package kh.com.e_water.spot_billing.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import kh.com.e_water.spot_billing.models.UnBlockCustomer;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "tbl_block_unblock".
 */
public class UnBlockCustomerDao extends AbstractDao<UnBlockCustomer, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable, which spell the name out
     * literally instead of using this constant.
     */
    public static final String TABLENAME = "tbl_block_unblock";

    /**
     * Properties of entity UnBlockCustomer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key; each ordinal is also the column's
         * cursor offset in readEntity and, plus one, its parameter index in bindValues.
         */
        public final static Property ID = new Property(0, Long.class, "ID", true, "ID");
        public final static Property RELAY_METER_ID = new Property(1, String.class, "RELAY_METER_ID", false, "RELAY_METER_ID");
        public final static Property FULL_NAME = new Property(2, String.class, "FULL_NAME", false, "FULL_NAME");
        public final static Property CUSTOMER_CODE = new Property(3, String.class, "CUSTOMER_CODE", false, "CUSTOMER_CODE");
        public final static Property METER_CODE = new Property(4, String.class, "METER_CODE", false, "METER_CODE");
        public final static Property BOX_CODE = new Property(5, String.class, "BOX_CODE", false, "BOX_CODE");
        public final static Property POLE_CODE = new Property(6, String.class, "POLE_CODE", false, "POLE_CODE");
        public final static Property AREA_CODE = new Property(7, String.class, "AREA_CODE", false, "AREA_CODE");
        /**
         * Dates are stored as INTEGER epoch milliseconds: bindValues writes getTime(), and
         * readEntity rebuilds a Date from the long.
         */
        public final static Property DUE_DATE = new Property(8, java.util.Date.class, "DUE_DATE", false, "DUE_DATE");
        /**
         * A primitive long, so its column is declared NOT NULL and bindValues binds it
         * unconditionally.
         */
        public final static Property DUE_AMOUNT = new Property(9, long.class, "DUE_AMOUNT", false, "DUE_AMOUNT");
        public final static Property CURRENCY_SIGN = new Property(10, String.class, "CURRENCY_SIGN", false, "CURRENCY_SIGN");
        public final static Property CREATE_ON = new Property(11, java.util.Date.class, "CREATE_ON", false, "CREATE_ON");
        /**
         * Both status properties are primitive ints in NOT NULL columns.
         */
        public final static Property ORDER_RELAY_STATUS = new Property(12, int.class, "ORDER_RELAY_STATUS", false, "ORDER_RELAY_STATUS");
        public final static Property METER_RELAY_STATUS = new Property(13, int.class, "METER_RELAY_STATUS", false, "METER_RELAY_STATUS");
    }


    public UnBlockCustomerDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning DaoSession on to the base class along with the config.
     */
    public UnBlockCustomerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space in "IF NOT EXISTS " keeps the concatenated SQL well formed; with
        // false, SQLite reports an error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so inserting a NULL ID
        // makes SQLite choose one. Only the three primitive-backed columns carry NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"tbl_block_unblock\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: ID
                "\"RELAY_METER_ID\" TEXT," + // 1: RELAY_METER_ID
                "\"FULL_NAME\" TEXT," + // 2: FULL_NAME
                "\"CUSTOMER_CODE\" TEXT," + // 3: CUSTOMER_CODE
                "\"METER_CODE\" TEXT," + // 4: METER_CODE
                "\"BOX_CODE\" TEXT," + // 5: BOX_CODE
                "\"POLE_CODE\" TEXT," + // 6: POLE_CODE
                "\"AREA_CODE\" TEXT," + // 7: AREA_CODE
                "\"DUE_DATE\" INTEGER," + // 8: DUE_DATE
                "\"DUE_AMOUNT\" INTEGER NOT NULL ," + // 9: DUE_AMOUNT
                "\"CURRENCY_SIGN\" TEXT," + // 10: CURRENCY_SIGN
                "\"CREATE_ON\" INTEGER," + // 11: CREATE_ON
                "\"ORDER_RELAY_STATUS\" INTEGER NOT NULL ," + // 12: ORDER_RELAY_STATUS
                "\"METER_RELAY_STATUS\" INTEGER NOT NULL );"); // 13: METER_RELAY_STATUS
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tbl_block_unblock\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UnBlockCustomer entity) {
        // A statement may be reused across entities, and null fields below skip binding. Clearing
        // first makes those parameters NULL rather than leaving the previous entity's value in
        // place.
        stmt.clearBindings();
 
        // A null ID leaves parameter 1 unbound (NULL), so SQLite assigns the rowid on insert.
        Long ID = entity.getID();
        if (ID != null) {
            stmt.bindLong(1, ID);
        }
 
        String RELAY_METER_ID = entity.getRELAY_METER_ID();
        if (RELAY_METER_ID != null) {
            stmt.bindString(2, RELAY_METER_ID);
        }
 
        String FULL_NAME = entity.getFULL_NAME();
        if (FULL_NAME != null) {
            stmt.bindString(3, FULL_NAME);
        }
 
        String CUSTOMER_CODE = entity.getCUSTOMER_CODE();
        if (CUSTOMER_CODE != null) {
            stmt.bindString(4, CUSTOMER_CODE);
        }
 
        String METER_CODE = entity.getMETER_CODE();
        if (METER_CODE != null) {
            stmt.bindString(5, METER_CODE);
        }
 
        String BOX_CODE = entity.getBOX_CODE();
        if (BOX_CODE != null) {
            stmt.bindString(6, BOX_CODE);
        }
 
        String POLE_CODE = entity.getPOLE_CODE();
        if (POLE_CODE != null) {
            stmt.bindString(7, POLE_CODE);
        }
 
        String AREA_CODE = entity.getAREA_CODE();
        if (AREA_CODE != null) {
            stmt.bindString(8, AREA_CODE);
        }
 
        // For example, a DUE_DATE of new Date(1000) is stored as 1000.
        java.util.Date DUE_DATE = entity.getDUE_DATE();
        if (DUE_DATE != null) {
            stmt.bindLong(9, DUE_DATE.getTime());
        }
        // The parameter index is the property ordinal plus one, e.g. DUE_AMOUNT ordinal 9 goes to
        // index 10.
        stmt.bindLong(10, entity.getDUE_AMOUNT());
 
        String CURRENCY_SIGN = entity.getCURRENCY_SIGN();
        if (CURRENCY_SIGN != null) {
            stmt.bindString(11, CURRENCY_SIGN);
        }
 
        java.util.Date CREATE_ON = entity.getCREATE_ON();
        if (CREATE_ON != null) {
            stmt.bindLong(12, CREATE_ON.getTime());
        }
        stmt.bindLong(13, entity.getORDER_RELAY_STATUS());
        stmt.bindLong(14, entity.getMETER_RELAY_STATUS());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UnBlockCustomer entity) {
        // Same mapping as the DatabaseStatement overload, for Android's SQLiteStatement; the two
        // must be changed together.
        stmt.clearBindings();
 
        Long ID = entity.getID();
        if (ID != null) {
            stmt.bindLong(1, ID);
        }
 
        String RELAY_METER_ID = entity.getRELAY_METER_ID();
        if (RELAY_METER_ID != null) {
            stmt.bindString(2, RELAY_METER_ID);
        }
 
        String FULL_NAME = entity.getFULL_NAME();
        if (FULL_NAME != null) {
            stmt.bindString(3, FULL_NAME);
        }
 
        String CUSTOMER_CODE = entity.getCUSTOMER_CODE();
        if (CUSTOMER_CODE != null) {
            stmt.bindString(4, CUSTOMER_CODE);
        }
 
        String METER_CODE = entity.getMETER_CODE();
        if (METER_CODE != null) {
            stmt.bindString(5, METER_CODE);
        }
 
        String BOX_CODE = entity.getBOX_CODE();
        if (BOX_CODE != null) {
            stmt.bindString(6, BOX_CODE);
        }
 
        String POLE_CODE = entity.getPOLE_CODE();
        if (POLE_CODE != null) {
            stmt.bindString(7, POLE_CODE);
        }
 
        String AREA_CODE = entity.getAREA_CODE();
        if (AREA_CODE != null) {
            stmt.bindString(8, AREA_CODE);
        }
 
        java.util.Date DUE_DATE = entity.getDUE_DATE();
        if (DUE_DATE != null) {
            stmt.bindLong(9, DUE_DATE.getTime());
        }
        stmt.bindLong(10, entity.getDUE_AMOUNT());
 
        String CURRENCY_SIGN = entity.getCURRENCY_SIGN();
        if (CURRENCY_SIGN != null) {
            stmt.bindString(11, CURRENCY_SIGN);
        }
 
        java.util.Date CREATE_ON = entity.getCREATE_ON();
        if (CREATE_ON != null) {
            stmt.bindLong(12, CREATE_ON.getTime());
        }
        stmt.bindLong(13, entity.getORDER_RELAY_STATUS());
        stmt.bindLong(14, entity.getMETER_RELAY_STATUS());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row; a NULL ID yields a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UnBlockCustomer readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 through offset+13 in the UnBlockCustomer constructor's argument
        // order. Nullable columns go through isNull so they become null, and the three NOT NULL
        // columns are read directly as primitives.
        UnBlockCustomer entity = new UnBlockCustomer(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // RELAY_METER_ID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // FULL_NAME
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // CUSTOMER_CODE
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // METER_CODE
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // BOX_CODE
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // POLE_CODE
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // AREA_CODE
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // DUE_DATE
            cursor.getLong(offset + 9), // DUE_AMOUNT
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // CURRENCY_SIGN
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // CREATE_ON
            cursor.getInt(offset + 12), // ORDER_RELAY_STATUS
            cursor.getInt(offset + 13) // METER_RELAY_STATUS
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UnBlockCustomer entity, int offset) {
        // Fills an existing entity in place, using the same column-to-field mapping as the
        // constructor-based readEntity.
        entity.setID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRELAY_METER_ID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFULL_NAME(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCUSTOMER_CODE(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMETER_CODE(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBOX_CODE(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPOLE_CODE(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAREA_CODE(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDUE_DATE(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setDUE_AMOUNT(cursor.getLong(offset + 9));
        entity.setCURRENCY_SIGN(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCREATE_ON(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setORDER_RELAY_STATUS(cursor.getInt(offset + 12));
        entity.setMETER_RELAY_STATUS(cursor.getInt(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UnBlockCustomer entity, long rowId) {
        // Stores the SQLite row id on the entity. For example, inserting an entity with a null ID
        // that SQLite gives row id 7 leaves its ID at 7, and 7 is returned as the key.
        entity.setID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UnBlockCustomer entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UnBlockCustomer entity) {
        // An entity counts as keyed only when its ID is set.
        return entity.getID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns a constant true; the base class reads this flag for this entity type.
        return true;
    }
    
}
