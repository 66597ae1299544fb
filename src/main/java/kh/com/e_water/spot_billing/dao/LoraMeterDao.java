/*
 * Maps LoraMeter readings to and from rows of tbl_lora_meter through greenDAO's AbstractDao.
 * customer_id is the primary key, so the table holds at most one row per customer id. bindValues
 * writes each field at its Properties ordinal plus one, and readEntity reads fields back from a
 * cursor offset in the same order. createTable, Properties, both binders and both readers must
 * therefore keep one column order. Unlike InvoiceDetailDao, this class keeps no session and
 * defines no joined loads.
 */
package kh.com.e_water.spot_billing.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import kh.com.e_water.spot_billing.models.LoraMeter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LoraMeterDao extends AbstractDao<LoraMeter, Long> {

    public static final String TABLENAME = "tbl_lora_meter";

    /**
     * Properties of entity LoraMeter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The customer id doubles as the primary key, so a second meter saved with an existing
         * customer id refers to the same row.
         */
        public final static Property Customer_id = new Property(0, Long.class, "customer_id", true, "customer_id");
        public final static Property Address = new Property(1, String.class, "address", false, "address");
        public final static Property RealTime = new Property(2, String.class, "realTime", false, "realTime");
        public final static Property FlowRate = new Property(3, double.class, "flowRate", false, "flowRate");
        public final static Property FlowUnit = new Property(4, double.class, "flowUnit", false, "flowUnit");
        public final static Property Accumulative = new Property(5, double.class, "accumulative", false, "accumulative");
        public final static Property SettlementDay = new Property(6, double.class, "settlementDay", false, "settlementDay");
        public final static Property LastMonth = new Property(7, double.class, "lastMonth", false, "lastMonth");
        public final static Property InstantaneousFlow = new Property(8, double.class, "instantaneousFlow", false, "instantaneousFlow");
        public final static Property BatteryVoltage = new Property(9, double.class, "batteryVoltage", false, "batteryVoltage");
        /**
         * Stored as INTEGER and read back with getInt.
         */
        public final static Property Status = new Property(10, int.class, "status", false, "status");
    }


    public LoraMeterDao(DaoConfig config) {
        super(config);
    }
    
    public LoraMeterDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the superclass. No field keeps it, and entities are given no
        // session reference.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only customer_id, address and realTime accept NULL, which is why those are the only
        // fields the binders null-check. INTEGER PRIMARY KEY lets SQLite generate customer_id when
        // it is null on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"tbl_lora_meter\" (" + //
                "\"customer_id\" INTEGER PRIMARY KEY ," + // 0: customer_id
                "\"address\" TEXT," + // 1: address
                "\"realTime\" TEXT," + // 2: realTime
                "\"flowRate\" REAL NOT NULL ," + // 3: flowRate
                "\"flowUnit\" REAL NOT NULL ," + // 4: flowUnit
                "\"accumulative\" REAL NOT NULL ," + // 5: accumulative
                "\"settlementDay\" REAL NOT NULL ," + // 6: settlementDay
                "\"lastMonth\" REAL NOT NULL ," + // 7: lastMonth
                "\"instantaneousFlow\" REAL NOT NULL ," + // 8: instantaneousFlow
                "\"batteryVoltage\" REAL NOT NULL ," + // 9: batteryVoltage
                "\"status\" INTEGER NOT NULL );"); // 10: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tbl_lora_meter\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LoraMeter entity) {
        // Clearing first makes every null-skipped field bind as NULL, not a stale value from an
        // earlier use of the statement.
        stmt.clearBindings();
 
        // A null customer_id leaves parameter 1 unbound, so the insert receives a generated rowid
        // as its key.
        Long customer_id = entity.getCustomer_id();
        if (customer_id != null) {
            stmt.bindLong(1, customer_id);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
 
        String realTime = entity.getRealTime();
        if (realTime != null) {
            stmt.bindString(3, realTime);
        }
        stmt.bindDouble(4, entity.getFlowRate());
        stmt.bindDouble(5, entity.getFlowUnit());
        stmt.bindDouble(6, entity.getAccumulative());
        stmt.bindDouble(7, entity.getSettlementDay());
        stmt.bindDouble(8, entity.getLastMonth());
        stmt.bindDouble(9, entity.getInstantaneousFlow());
        stmt.bindDouble(10, entity.getBatteryVoltage());
        // The int status widens to a long for binding and is read back with getInt.
        stmt.bindLong(11, entity.getStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LoraMeter entity) {
        // Mirrors the DatabaseStatement overload exactly. Both must change together when a column
        // is added or reordered.
        stmt.clearBindings();
 
        Long customer_id = entity.getCustomer_id();
        if (customer_id != null) {
            stmt.bindLong(1, customer_id);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
 
        String realTime = entity.getRealTime();
        if (realTime != null) {
            stmt.bindString(3, realTime);
        }
        stmt.bindDouble(4, entity.getFlowRate());
        stmt.bindDouble(5, entity.getFlowUnit());
        stmt.bindDouble(6, entity.getAccumulative());
        stmt.bindDouble(7, entity.getSettlementDay());
        stmt.bindDouble(8, entity.getLastMonth());
        stmt.bindDouble(9, entity.getInstantaneousFlow());
        stmt.bindDouble(10, entity.getBatteryVoltage());
        stmt.bindLong(11, entity.getStatus());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public LoraMeter readEntity(Cursor cursor, int offset) {
        // Arguments follow columns 0–10 in order. The key and the two text columns become null
        // when the column is NULL.
        LoraMeter entity = new LoraMeter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // customer_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // address
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // realTime
            cursor.getDouble(offset + 3), // flowRate
            cursor.getDouble(offset + 4), // flowUnit
            cursor.getDouble(offset + 5), // accumulative
            cursor.getDouble(offset + 6), // settlementDay
            cursor.getDouble(offset + 7), // lastMonth
            cursor.getDouble(offset + 8), // instantaneousFlow
            cursor.getDouble(offset + 9), // batteryVoltage
            cursor.getInt(offset + 10) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LoraMeter entity, int offset) {
        // Refills an existing entity in place, with the same offsets and null handling as the
        // constructor form.
        entity.setCustomer_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRealTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFlowRate(cursor.getDouble(offset + 3));
        entity.setFlowUnit(cursor.getDouble(offset + 4));
        entity.setAccumulative(cursor.getDouble(offset + 5));
        entity.setSettlementDay(cursor.getDouble(offset + 6));
        entity.setLastMonth(cursor.getDouble(offset + 7));
        entity.setInstantaneousFlow(cursor.getDouble(offset + 8));
        entity.setBatteryVoltage(cursor.getDouble(offset + 9));
        entity.setStatus(cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LoraMeter entity, long rowId) {
        // The generated rowid becomes the customer id. For example, a meter inserted with a null
        // customer_id at rowid 7 ends with customer_id 7.
        entity.setCustomer_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LoraMeter entity) {
        if(entity != null) {
            return entity.getCustomer_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LoraMeter entity) {
        // Dereferences the entity directly, unlike getKey, which returns null for a null entity.
        return entity.getCustomer_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
