/*
 * Maps Invoice objects to rows of the SQLite table tbl_invoice and back through greenDAO's
 * AbstractDao, keyed by customer_id. Writes go through bindValues, which fills 31 statement slots
 * in the same column order that createTable declares and Properties numbers. Reads go through
 * readEntity, which takes the same columns from a cursor starting at a given offset. Dates become
 * epoch milliseconds in INTEGER columns and the boolean becomes 1 or 0. The deep-load methods
 * build one SELECT that left-joins the customer and currency tables and read each row as three
 * column groups placed end to end, so they rely on the DaoSession given to the two-argument
 * constructor.
 */
package kh.com.e_water.spot_billing.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kh.com.e_water.spot_billing.models.Currency;
import kh.com.e_water.spot_billing.models.Invoice;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

/** 
 * DAO for table "tbl_invoice".
*/
public class InvoiceDao extends AbstractDao<Invoice, Long> {

    /**
     * Table name used by the DDL here; createTable, dropTable and getSelectDeep spell the name out
     * in their own strings rather than using this constant, so a rename has to change those
     * literals as well.
     */
    public static final String TABLENAME = "tbl_invoice";

    /**
     * Properties of entity Invoice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal, which is also the cursor offset used
         * in readEntity; the statement slot in bindValues is one higher, so Customer_id at ordinal
         * 0 binds at slot 1. Only this property carries the primary-key flag, which is why getKey,
         * hasKey and updateKeyAfterInsert all work on customer_id.
         */
        public final static Property Customer_id = new Property(0, Long.class, "customer_id", true, "customer_id");
        /**
         * invoice_id is a separate UNIQUE column, not the key, so inserting a second row with the
         * same non-null invoice_id fails with a constraint error.
         */
        public final static Property Invoice_id = new Property(1, Long.class, "invoice_id", false, "invoice_id");
        public final static Property Invoice_no = new Property(2, String.class, "invoice_no", false, "invoice_no");
        /**
         * Date properties are kept as epoch milliseconds in INTEGER columns; bindValues and
         * readEntity do the conversion.
         */
        public final static Property Invoice_month = new Property(3, java.util.Date.class, "invoice_month", false, "invoice_month");
        public final static Property Meter_code = new Property(4, String.class, "meter_code", false, "meter_code");
        public final static Property Start_date = new Property(5, java.util.Date.class, "start_date", false, "start_date");
        public final static Property End_date = new Property(6, java.util.Date.class, "end_date", false, "end_date");
        public final static Property Invoice_date = new Property(7, java.util.Date.class, "invoice_date", false, "invoice_date");
        /**
         * From here the primitive-typed properties map to NOT NULL columns and are always bound,
         * with no null check.
         */
        public final static Property Start_usage = new Property(8, double.class, "start_usage", false, "start_usage");
        public final static Property End_usage = new Property(9, double.class, "end_usage", false, "end_usage");
        /**
         * Stored as INTEGER 1 or 0.
         */
        public final static Property Is_new_cycle = new Property(10, boolean.class, "is_new_cycle", false, "is_new_cycle");
        public final static Property Remain_usage = new Property(11, double.class, "remain_usage", false, "remain_usage");
        public final static Property Total_usage = new Property(12, double.class, "total_usage", false, "total_usage");
        public final static Property Currency_id = new Property(13, long.class, "currency_id", false, "currency_id");
        public final static Property Due_date = new Property(14, java.util.Date.class, "due_date", false, "due_date");
        public final static Property Print_count = new Property(15, int.class, "print_count", false, "print_count");
        public final static Property Last_due_amount = new Property(16, double.class, "last_due_amount", false, "last_due_amount");
        public final static Property Last_service_due_amount = new Property(17, double.class, "last_service_due_amount", false, "last_service_due_amount");
        public final static Property Total_amount = new Property(18, double.class, "total_amount", false, "total_amount");
        public final static Property Settle_amount = new Property(19, double.class, "settle_amount", false, "settle_amount");
        public final static Property Discount_usage = new Property(20, double.class, "discount_usage", false, "discount_usage");
        public final static Property Discount_usage_name = new Property(21, String.class, "discount_usage_name", false, "discount_usage_name");
        public final static Property Discount_amount = new Property(22, double.class, "discount_amount", false, "discount_amount");
        public final static Property Discount_amount_name = new Property(23, String.class, "discount_amount_name", false, "discount_amount_name");
        public final static Property Invoice_title = new Property(24, String.class, "invoice_title", false, "invoice_title");
        public final static Property Start_pay_date = new Property(25, java.util.Date.class, "start_pay_date", false, "start_pay_date");
        public final static Property Pay_amount = new Property(26, double.class, "pay_amount", false, "pay_amount");
        public final static Property Pay_date = new Property(27, java.util.Date.class, "pay_date", false, "pay_date");
        public final static Property Latitude = new Property(28, double.class, "latitude", false, "latitude");
        public final static Property Longitude = new Property(29, double.class, "longitude", false, "longitude");
        /**
         * The last ordinal is 30, so an invoice row spans 31 columns, and that is where
         * loadCurrentDeep expects the joined customer columns to begin.
         */
        public final static Property Water_pressure = new Property(30, float.class, "water_pressure", false, "water_pressure");
    }

    /**
     * Handed to every attached Invoice and used to reach the customer and currency DAOs; it stays
     * null when the one-argument constructor is used, so the deep-load methods need the
     * two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Cached text of the joined SELECT, built on first use by getSelectDeep and reused afterwards.
     */
    private String selectDeep;


    /**
     * Leaves daoSession null: plain loads and saves still work, but attachEntity passes null to
     * entities and getSelectDeep cannot reach the other DAOs.
     */
    public InvoiceDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session because attachEntity and the deep-load methods read
     * it.
     */
    public InvoiceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false it
        // fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals and the bind slots. Because
        // customer_id is INTEGER PRIMARY KEY it is SQLite's rowid, so the table holds at most one
        // row per customer_id, and a row inserted without one gets a rowid chosen by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"tbl_invoice\" (" + //
                "\"customer_id\" INTEGER PRIMARY KEY ," + // 0: customer_id
                "\"invoice_id\" INTEGER UNIQUE ," + // 1: invoice_id
                "\"invoice_no\" TEXT," + // 2: invoice_no
                "\"invoice_month\" INTEGER," + // 3: invoice_month
                "\"meter_code\" TEXT," + // 4: meter_code
                "\"start_date\" INTEGER," + // 5: start_date
                "\"end_date\" INTEGER," + // 6: end_date
                "\"invoice_date\" INTEGER," + // 7: invoice_date
                "\"start_usage\" REAL NOT NULL ," + // 8: start_usage
                "\"end_usage\" REAL NOT NULL ," + // 9: end_usage
                "\"is_new_cycle\" INTEGER NOT NULL ," + // 10: is_new_cycle
                "\"remain_usage\" REAL NOT NULL ," + // 11: remain_usage
                "\"total_usage\" REAL NOT NULL ," + // 12: total_usage
                "\"currency_id\" INTEGER NOT NULL ," + // 13: currency_id
                "\"due_date\" INTEGER," + // 14: due_date
                "\"print_count\" INTEGER NOT NULL ," + // 15: print_count
                "\"last_due_amount\" REAL NOT NULL ," + // 16: last_due_amount
                "\"last_service_due_amount\" REAL NOT NULL ," + // 17: last_service_due_amount
                "\"total_amount\" REAL NOT NULL ," + // 18: total_amount
                "\"settle_amount\" REAL NOT NULL ," + // 19: settle_amount
                "\"discount_usage\" REAL NOT NULL ," + // 20: discount_usage
                "\"discount_usage_name\" TEXT," + // 21: discount_usage_name
                "\"discount_amount\" REAL NOT NULL ," + // 22: discount_amount
                "\"discount_amount_name\" TEXT," + // 23: discount_amount_name
                "\"invoice_title\" TEXT," + // 24: invoice_title
                "\"start_pay_date\" INTEGER," + // 25: start_pay_date
                "\"pay_amount\" REAL NOT NULL ," + // 26: pay_amount
                "\"pay_date\" INTEGER," + // 27: pay_date
                "\"latitude\" REAL NOT NULL ," + // 28: latitude
                "\"longitude\" REAL NOT NULL ," + // 29: longitude
                "\"water_pressure\" REAL NOT NULL );"); // 30: water_pressure
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // As in createTable, ifExists true makes dropping a table that does not exist a silent
        // no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tbl_invoice\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity. Slot n holds the column with ordinal
     * n-1; for example meter_code, ordinal 4, goes to slot 5. Nullable fields are bound only when
     * non-null, and the primitive fields are bound every time.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Invoice entity) {
        // Clearing first is what makes a skipped slot NULL; without it a statement reused for
        // several entities would keep the previous entity's value in any slot the current one
        // leaves unbound.
        stmt.clearBindings();
 
        // A null customer_id leaves slot 1 NULL, so on insert SQLite picks the rowid, which
        // updateKeyAfterInsert then copies back onto the entity.
        Long customer_id = entity.getCustomer_id();
        if (customer_id != null) {
            stmt.bindLong(1, customer_id);
        }
 
        Long invoice_id = entity.getInvoice_id();
        if (invoice_id != null) {
            stmt.bindLong(2, invoice_id);
        }
 
        String invoice_no = entity.getInvoice_no();
        if (invoice_no != null) {
            stmt.bindString(3, invoice_no);
        }
 
        java.util.Date invoice_month = entity.getInvoice_month();
        if (invoice_month != null) {
            // Dates are written as Date.getTime(), milliseconds since the epoch; a Date one second
            // after the epoch becomes 1000.
            stmt.bindLong(4, invoice_month.getTime());
        }
 
        String meter_code = entity.getMeter_code();
        if (meter_code != null) {
            stmt.bindString(5, meter_code);
        }
 
        java.util.Date start_date = entity.getStart_date();
        if (start_date != null) {
            stmt.bindLong(6, start_date.getTime());
        }
 
        java.util.Date end_date = entity.getEnd_date();
        if (end_date != null) {
            stmt.bindLong(7, end_date.getTime());
        }
 
        java.util.Date invoice_date = entity.getInvoice_date();
        if (invoice_date != null) {
            stmt.bindLong(8, invoice_date.getTime());
        }
        // From here primitive getters feed the NOT NULL columns directly, so these slots are never
        // left NULL.
        stmt.bindDouble(9, entity.getStart_usage());
        stmt.bindDouble(10, entity.getEnd_usage());
        // true is stored as 1 and false as 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(11, entity.getIs_new_cycle() ? 1L: 0L);
        stmt.bindDouble(12, entity.getRemain_usage());
        stmt.bindDouble(13, entity.getTotal_usage());
        stmt.bindLong(14, entity.getCurrency_id());
 
        java.util.Date due_date = entity.getDue_date();
        if (due_date != null) {
            stmt.bindLong(15, due_date.getTime());
        }
        stmt.bindLong(16, entity.getPrint_count());
        stmt.bindDouble(17, entity.getLast_due_amount());
        stmt.bindDouble(18, entity.getLast_service_due_amount());
        stmt.bindDouble(19, entity.getTotal_amount());
        stmt.bindDouble(20, entity.getSettle_amount());
        stmt.bindDouble(21, entity.getDiscount_usage());
 
        String discount_usage_name = entity.getDiscount_usage_name();
        if (discount_usage_name != null) {
            stmt.bindString(22, discount_usage_name);
        }
        stmt.bindDouble(23, entity.getDiscount_amount());
 
        String discount_amount_name = entity.getDiscount_amount_name();
        if (discount_amount_name != null) {
            stmt.bindString(24, discount_amount_name);
        }
 
        String invoice_title = entity.getInvoice_title();
        if (invoice_title != null) {
            stmt.bindString(25, invoice_title);
        }
 
        java.util.Date start_pay_date = entity.getStart_pay_date();
        if (start_pay_date != null) {
            stmt.bindLong(26, start_pay_date.getTime());
        }
        stmt.bindDouble(27, entity.getPay_amount());
 
        java.util.Date pay_date = entity.getPay_date();
        if (pay_date != null) {
            stmt.bindLong(28, pay_date.getTime());
        }
        stmt.bindDouble(29, entity.getLatitude());
        stmt.bindDouble(30, entity.getLongitude());
        // The float is widened to double for binding; readEntity reads it back with getFloat.
        stmt.bindDouble(31, entity.getWater_pressure());
    }

    /**
     * Same mapping as the DatabaseStatement overload, for Android's own SQLiteStatement. The two
     * must keep the same slot order, or rows written through one path would read back into the
     * wrong fields.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Invoice entity) {
        stmt.clearBindings();
 
        Long customer_id = entity.getCustomer_id();
        if (customer_id != null) {
            stmt.bindLong(1, customer_id);
        }
 
        Long invoice_id = entity.getInvoice_id();
        if (invoice_id != null) {
            stmt.bindLong(2, invoice_id);
        }
 
        String invoice_no = entity.getInvoice_no();
        if (invoice_no != null) {
            stmt.bindString(3, invoice_no);
        }
 
        java.util.Date invoice_month = entity.getInvoice_month();
        if (invoice_month != null) {
            stmt.bindLong(4, invoice_month.getTime());
        }
 
        String meter_code = entity.getMeter_code();
        if (meter_code != null) {
            stmt.bindString(5, meter_code);
        }
 
        java.util.Date start_date = entity.getStart_date();
        if (start_date != null) {
            stmt.bindLong(6, start_date.getTime());
        }
 
        java.util.Date end_date = entity.getEnd_date();
        if (end_date != null) {
            stmt.bindLong(7, end_date.getTime());
        }
 
        java.util.Date invoice_date = entity.getInvoice_date();
        if (invoice_date != null) {
            stmt.bindLong(8, invoice_date.getTime());
        }
        stmt.bindDouble(9, entity.getStart_usage());
        stmt.bindDouble(10, entity.getEnd_usage());
        stmt.bindLong(11, entity.getIs_new_cycle() ? 1L: 0L);
        stmt.bindDouble(12, entity.getRemain_usage());
        stmt.bindDouble(13, entity.getTotal_usage());
        stmt.bindLong(14, entity.getCurrency_id());
 
        java.util.Date due_date = entity.getDue_date();
        if (due_date != null) {
            stmt.bindLong(15, due_date.getTime());
        }
        stmt.bindLong(16, entity.getPrint_count());
        stmt.bindDouble(17, entity.getLast_due_amount());
        stmt.bindDouble(18, entity.getLast_service_due_amount());
        stmt.bindDouble(19, entity.getTotal_amount());
        stmt.bindDouble(20, entity.getSettle_amount());
        stmt.bindDouble(21, entity.getDiscount_usage());
 
        String discount_usage_name = entity.getDiscount_usage_name();
        if (discount_usage_name != null) {
            stmt.bindString(22, discount_usage_name);
        }
        stmt.bindDouble(23, entity.getDiscount_amount());
 
        String discount_amount_name = entity.getDiscount_amount_name();
        if (discount_amount_name != null) {
            stmt.bindString(24, discount_amount_name);
        }
 
        String invoice_title = entity.getInvoice_title();
        if (invoice_title != null) {
            stmt.bindString(25, invoice_title);
        }
 
        java.util.Date start_pay_date = entity.getStart_pay_date();
        if (start_pay_date != null) {
            stmt.bindLong(26, start_pay_date.getTime());
        }
        stmt.bindDouble(27, entity.getPay_amount());
 
        java.util.Date pay_date = entity.getPay_date();
        if (pay_date != null) {
            stmt.bindLong(28, pay_date.getTime());
        }
        stmt.bindDouble(29, entity.getLatitude());
        stmt.bindDouble(30, entity.getLongitude());
        stmt.bindDouble(31, entity.getWater_pressure());
    }

    /**
     * After the base class has attached the entity, gives it this DAO's session, which is null if
     * the DAO was built with the one-argument constructor.
     */
    @Override
    protected final void attachEntity(Invoice entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * Reads only the key column at offset; a NULL there yields null rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Invoice from 31 consecutive cursor columns starting at offset, which is 0 for a
     * plain query and larger when the invoice columns follow other columns. Nullable columns are
     * checked with isNull first, while primitive columns are read directly.
     */
    @Override
    public Invoice readEntity(Cursor cursor, int offset) {
        // Arguments follow the Invoice constructor's parameter order, which matches the column
        // ordinals noted on each line.
        Invoice entity = new Invoice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // customer_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // invoice_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // invoice_no
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // invoice_month
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // meter_code
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // start_date
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // end_date
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // invoice_date
            cursor.getDouble(offset + 8), // start_usage
            cursor.getDouble(offset + 9), // end_usage
            cursor.getShort(offset + 10) != 0, // is_new_cycle
            cursor.getDouble(offset + 11), // remain_usage
            cursor.getDouble(offset + 12), // total_usage
            cursor.getLong(offset + 13), // currency_id
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // due_date
            cursor.getInt(offset + 15), // print_count
            cursor.getDouble(offset + 16), // last_due_amount
            cursor.getDouble(offset + 17), // last_service_due_amount
            cursor.getDouble(offset + 18), // total_amount
            cursor.getDouble(offset + 19), // settle_amount
            cursor.getDouble(offset + 20), // discount_usage
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // discount_usage_name
            cursor.getDouble(offset + 22), // discount_amount
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // discount_amount_name
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // invoice_title
            cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)), // start_pay_date
            cursor.getDouble(offset + 26), // pay_amount
            cursor.isNull(offset + 27) ? null : new java.util.Date(cursor.getLong(offset + 27)), // pay_date
            cursor.getDouble(offset + 28), // latitude
            cursor.getDouble(offset + 29), // longitude
            cursor.getFloat(offset + 30) // water_pressure
        );
        return entity;
    }
     
    /**
     * Refreshes an existing Invoice in place from the same columns, calling a setter for every
     * field, so a field whose column is NULL is set to null rather than keeping its old value.
     */
    @Override
    public void readEntity(Cursor cursor, Invoice entity, int offset) {
        entity.setCustomer_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInvoice_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setInvoice_no(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setInvoice_month(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setMeter_code(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStart_date(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setEnd_date(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setInvoice_date(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setStart_usage(cursor.getDouble(offset + 8));
        entity.setEnd_usage(cursor.getDouble(offset + 9));
        // Any non-zero stored value, such as 1 or 2, reads as true; only 0 reads as false.
        entity.setIs_new_cycle(cursor.getShort(offset + 10) != 0);
        entity.setRemain_usage(cursor.getDouble(offset + 11));
        entity.setTotal_usage(cursor.getDouble(offset + 12));
        entity.setCurrency_id(cursor.getLong(offset + 13));
        entity.setDue_date(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setPrint_count(cursor.getInt(offset + 15));
        entity.setLast_due_amount(cursor.getDouble(offset + 16));
        entity.setLast_service_due_amount(cursor.getDouble(offset + 17));
        entity.setTotal_amount(cursor.getDouble(offset + 18));
        entity.setSettle_amount(cursor.getDouble(offset + 19));
        entity.setDiscount_usage(cursor.getDouble(offset + 20));
        entity.setDiscount_usage_name(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setDiscount_amount(cursor.getDouble(offset + 22));
        entity.setDiscount_amount_name(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setInvoice_title(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setStart_pay_date(cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)));
        entity.setPay_amount(cursor.getDouble(offset + 26));
        entity.setPay_date(cursor.isNull(offset + 27) ? null : new java.util.Date(cursor.getLong(offset + 27)));
        entity.setLatitude(cursor.getDouble(offset + 28));
        entity.setLongitude(cursor.getDouble(offset + 29));
        entity.setWater_pressure(cursor.getFloat(offset + 30));
     }
    
    /**
     * After an insert, copies SQLite's rowid into customer_id, which holds because customer_id is
     * INTEGER PRIMARY KEY and therefore equals the rowid; inserting with customer_id null and
     * getting rowId 42 leaves the entity's customer_id at 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(Invoice entity, long rowId) {
        entity.setCustomer_id(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for an entity whose customer_id is unset.
     */
    @Override
    public Long getKey(Invoice entity) {
        if(entity != null) {
            return entity.getCustomer_id();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey this dereferences the entity, so it needs a non-null argument; it returns true
     * only when customer_id is set.
     */
    @Override
    public boolean hasKey(Invoice entity) {
        return entity.getCustomer_id() != null;
    }

    /**
     * Returning true tells the base class that stored Invoice rows may be updated.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Builds the joined SELECT once and caches it. Columns come in three groups, invoice as T,
     * customer as T0 and currency as T1, which is the order loadCurrentDeep reads them in. The
     * trailing space lets callers append a clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // LEFT JOIN keeps invoices with no matching customer or currency; their T0 or T1
            // columns come back NULL.
            SqlUtils.appendColumns(builder, "T0", daoSession.getCustomerDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getCurrencyDao().getAllColumns());
            // Customers are matched on their "id" column against the invoice's customer_id, and
            // currencies on currency_id in both tables.
            selectDeep = builder.append(" FROM tbl_invoice T").append(" LEFT JOIN tbl_customer T0 ON T.\"customer_id\"=T0.\"id\"").append(" LEFT JOIN tbl_currency T1 ON T.\"currency_id\"=T1.\"currency_id\"").append(' ').toString();
        }
        return selectDeep;
    }
      
    /**
     * Reads one joined row: the invoice from offset 0, then the customer group right after the
     * invoice columns, then the currency group after the customer columns. With 31 invoice columns
     * and a customer table of c columns, customer reading starts at 31 and currency at 31 + c.
     */
    protected Invoice loadCurrentDeep(Cursor cursor, boolean lock) {
        Invoice entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // setCustomer is called with whatever loadCurrentOther returns, null included.
        entity.setCustomer(loadCurrentOther(daoSession.getCustomerDao(), cursor, offset));
        offset += daoSession.getCustomerDao().getAllColumns().length;

        // Currency, by contrast, is set only when one was read, so a null result leaves the
        // entity's current currency as it is.
        Currency currency = loadCurrentOther(daoSession.getCurrencyDao(), cursor, offset);
        if (currency != null) {
            entity.setCurrency(currency);
        }

        return entity;    
    }

    /**
     * Loads one invoice with its customer and currency by primary key; returns null for a null key
     * or no matching row, and throws IllegalStateException if the key matches more than one row.
     */
    public Invoice loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds a placeholder condition on the key column qualified with the T alias, since the
        // joined tables bring columns of their own into the same result.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes only String arguments, so the key is passed as text; 7L becomes "7".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // moveToFirst returning false means no row; a first row that is not also the last
            // means more than one.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock true makes loadCurrent lock the identity scope for this single read; the bulk
            // path locks once around its whole loop instead.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every exit, including the early null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Invoice objects. */
    public List<Invoice> loadAllDeepFromCursor(Cursor cursor) {
        // moveToFirst below rewinds the cursor, so its prior position does not matter; an empty
        // cursor returns an empty list without touching the identity scope.
        int count = cursor.getCount();
        List<Invoice> list = new ArrayList<Invoice>(count);
        
        if (cursor.moveToFirst()) {
            // Locking once and reserving room for count entries up front lets each row load with
            // lock false instead of locking per row.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps the scope from staying locked if reading a row
                // throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor even if reading throws, so the caller must not use it afterwards.
     */
    protected List<Invoice> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Invoice> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the joined SELECT, so it must begin with a clause
        // keyword, and column names should carry the T, T0 or T1 alias. For example
        // queryDeep("WHERE T.\"invoice_no\"=?", "A1") selects invoices by number with the ? filled
        // from selectionArg; an unqualified name present in more than one table, such as
        // currency_id, would be ambiguous.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
