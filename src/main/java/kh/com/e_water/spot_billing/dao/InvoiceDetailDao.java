/*
 * Maps InvoiceDetail objects to and from rows of the tbl_invoice_detail SQLite table through
 * greenDAO's AbstractDao, keyed by the nullable invoice_detail_id. Writes go through bindValues,
 * which puts each field at a statement index one above its Properties ordinal. Reads go through
 * readEntity, which takes columns in the same order from a cursor offset. The DaoSession kept at
 * construction is handed to entities in attachEntity and supplies the Invoice and
 * CustomerServiceCharge DAOs for the deep loads. Those loads join both tables in one SELECT and
 * split each row by column counts, so createTable, Properties, the binders and the readers must
 * keep one column order.
 */
package kh.com.e_water.spot_billing.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kh.com.e_water.spot_billing.models.CustomerServiceCharge;
import kh.com.e_water.spot_billing.models.Invoice;
import kh.com.e_water.spot_billing.models.InvoiceDetail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class InvoiceDetailDao extends AbstractDao<InvoiceDetail, Long> {

    public static final String TABLENAME = "tbl_invoice_detail";

    /**
     * Properties of entity InvoiceDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable and its cursor offset in
         * readEntity, and the bind index is the ordinal plus one (ordinal 0 binds at 1, ordinal 10
         * at 11).
         */
        public final static Property Invoice_detail_id = new Property(0, Long.class, "invoice_detail_id", true, "invoice_detail_id");
        public final static Property Customer_id = new Property(1, long.class, "customer_id", false, "customer_id");
        public final static Property Customer_service_charge_id = new Property(2, long.class, "customer_service_charge_id", false, "customer_service_charge_id");
        public final static Property Start_usage = new Property(3, double.class, "start_usage", false, "start_usage");
        public final static Property End_usage = new Property(4, double.class, "end_usage", false, "end_usage");
        public final static Property Usage = new Property(5, double.class, "usage", false, "usage");
        public final static Property Price = new Property(6, double.class, "price", false, "price");
        public final static Property Invoice_item_id = new Property(7, long.class, "invoice_item_id", false, "invoice_item_id");
        public final static Property Amount = new Property(8, double.class, "amount", false, "amount");
        public final static Property Charge_description = new Property(9, String.class, "charge_description", false, "charge_description");
        /**
         * Stored as an INTEGER holding 1 or 0, since SQLite has no boolean column type.
         */
        public final static Property Is_price_percentage = new Property(10, boolean.class, "is_price_percentage", false, "is_price_percentage");
    }

    /**
     * Stays null when the one-argument constructor is used, yet getSelectDeep and loadCurrentDeep
     * dereference it, so deep loads need the two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryInvoice_Invoice_details and reused afterwards, so the SQL
     * is compiled only once.
     */
    private Query<InvoiceDetail> invoice_Invoice_detailsQuery;

    public InvoiceDetailDao(DaoConfig config) {
        super(config);
    }

    public InvoiceDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only invoice_detail_id and charge_description may hold NULL. The other columns are NOT
        // NULL, which matches the binders binding them without null checks. INTEGER PRIMARY KEY
        // makes the id the rowid alias, so a row inserted with a NULL id gets a generated key.
        db.execSQL("CREATE TABLE " + constraint + "\"tbl_invoice_detail\" (" + //
                "\"invoice_detail_id\" INTEGER PRIMARY KEY ," + // 0: invoice_detail_id
                "\"customer_id\" INTEGER NOT NULL ," + // 1: customer_id
                "\"customer_service_charge_id\" INTEGER NOT NULL ," + // 2: customer_service_charge_id
                "\"start_usage\" REAL NOT NULL ," + // 3: start_usage
                "\"end_usage\" REAL NOT NULL ," + // 4: end_usage
                "\"usage\" REAL NOT NULL ," + // 5: usage
                "\"price\" REAL NOT NULL ," + // 6: price
                "\"invoice_item_id\" INTEGER NOT NULL ," + // 7: invoice_item_id
                "\"amount\" REAL NOT NULL ," + // 8: amount
                "\"charge_description\" TEXT," + // 9: charge_description
                "\"is_price_percentage\" INTEGER NOT NULL );"); // 10: is_price_percentage
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tbl_invoice_detail\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InvoiceDetail entity) {
        // Clearing first means a field skipped for being null binds as NULL, not a value left from
        // an earlier use of the statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next rowid as the key.
        Long invoice_detail_id = entity.getInvoice_detail_id();
        if (invoice_detail_id != null) {
            stmt.bindLong(1, invoice_detail_id);
        }
        stmt.bindLong(2, entity.getCustomer_id());
        stmt.bindLong(3, entity.getCustomer_service_charge_id());
        stmt.bindDouble(4, entity.getStart_usage());
        stmt.bindDouble(5, entity.getEnd_usage());
        stmt.bindDouble(6, entity.getUsage());
        stmt.bindDouble(7, entity.getPrice());
        stmt.bindLong(8, entity.getInvoice_item_id());
        stmt.bindDouble(9, entity.getAmount());
 
        String charge_description = entity.getCharge_description();
        if (charge_description != null) {
            stmt.bindString(10, charge_description);
        }
        stmt.bindLong(11, entity.getIs_price_percentage() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InvoiceDetail entity) {
        // Mirrors the DatabaseStatement overload line for line. A column change must be made in
        // both.
        stmt.clearBindings();
 
        Long invoice_detail_id = entity.getInvoice_detail_id();
        if (invoice_detail_id != null) {
            stmt.bindLong(1, invoice_detail_id);
        }
        stmt.bindLong(2, entity.getCustomer_id());
        stmt.bindLong(3, entity.getCustomer_service_charge_id());
        stmt.bindDouble(4, entity.getStart_usage());
        stmt.bindDouble(5, entity.getEnd_usage());
        stmt.bindDouble(6, entity.getUsage());
        stmt.bindDouble(7, entity.getPrice());
        stmt.bindLong(8, entity.getInvoice_item_id());
        stmt.bindDouble(9, entity.getAmount());
 
        String charge_description = entity.getCharge_description();
        if (charge_description != null) {
            stmt.bindString(10, charge_description);
        }
        stmt.bindLong(11, entity.getIs_price_percentage() ? 1L: 0L);
    }

    @Override
    protected final void attachEntity(InvoiceDetail entity) {
        super.attachEntity(entity);
        // Gives the entity the session it needs to resolve its Invoice and CustomerServiceCharge
        // relations lazily.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public InvoiceDetail readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader pick the detail columns out of a wider joined row. The
        // deep loads pass 0 because the detail columns come first.
        InvoiceDetail entity = new InvoiceDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // invoice_detail_id
            cursor.getLong(offset + 1), // customer_id
            cursor.getLong(offset + 2), // customer_service_charge_id
            cursor.getDouble(offset + 3), // start_usage
            cursor.getDouble(offset + 4), // end_usage
            cursor.getDouble(offset + 5), // usage
            cursor.getDouble(offset + 6), // price
            cursor.getLong(offset + 7), // invoice_item_id
            cursor.getDouble(offset + 8), // amount
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // charge_description
            cursor.getShort(offset + 10) != 0 // is_price_percentage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InvoiceDetail entity, int offset) {
        // Refills an existing entity in place instead of creating a new one, using the same
        // offsets and null handling as the constructor form above.
        entity.setInvoice_detail_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCustomer_id(cursor.getLong(offset + 1));
        entity.setCustomer_service_charge_id(cursor.getLong(offset + 2));
        entity.setStart_usage(cursor.getDouble(offset + 3));
        entity.setEnd_usage(cursor.getDouble(offset + 4));
        entity.setUsage(cursor.getDouble(offset + 5));
        entity.setPrice(cursor.getDouble(offset + 6));
        entity.setInvoice_item_id(cursor.getLong(offset + 7));
        entity.setAmount(cursor.getDouble(offset + 8));
        entity.setCharge_description(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Any nonzero stored value reads as true, not only 1.
        entity.setIs_price_percentage(cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(InvoiceDetail entity, long rowId) {
        // Copies the rowid SQLite generated into the entity. For example, an entity inserted with
        // a null id that lands at rowid 42 ends with invoice_detail_id 42.
        entity.setInvoice_detail_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(InvoiceDetail entity) {
        if(entity != null) {
            return entity.getInvoice_detail_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(InvoiceDetail entity) {
        // Unlike getKey, this dereferences the entity without a null check.
        return entity.getInvoice_detail_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "invoice_details" to-many relationship of Invoice. */
    public List<InvoiceDetail> _queryInvoice_Invoice_details(long customer_id) {
        // The lock covers only the lazy build, so two threads cannot both build and store the
        // shared query.
        synchronized (this) {
            if (invoice_Invoice_detailsQuery == null) {
                QueryBuilder<InvoiceDetail> queryBuilder = queryBuilder();
                // The null is a placeholder that becomes parameter 0. Each call fills it with its
                // customer_id, so rows are matched on customer_id, not on invoice_detail_id.
                queryBuilder.where(Properties.Customer_id.eq(null));
                invoice_Invoice_detailsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setParameter on one thread
        // cannot change another thread's pending query.
        Query<InvoiceDetail> query = invoice_Invoice_detailsQuery.forCurrentThread();
        query.setParameter(0, customer_id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Built once and cached. The column order T, then T0, then T1 is the layout that
            // loadCurrentDeep's offsets assume.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getInvoiceDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getCustomerServiceChargeDao().getAllColumns());
            builder.append(" FROM tbl_invoice_detail T");
            // LEFT JOIN keeps detail rows that have no matching invoice or service charge; the
            // joined columns then come back NULL.
            builder.append(" LEFT JOIN tbl_invoice T0 ON T.\"customer_id\"=T0.\"customer_id\"");
            builder.append(" LEFT JOIN tbl_customer_service_charge T1 ON T.\"customer_service_charge_id\"=T1.\"customer_service_charge_id\"");
            // The trailing space lets loadDeep and queryDeep append their clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected InvoiceDetail loadCurrentDeep(Cursor cursor, boolean lock) {
        InvoiceDetail entity = loadCurrent(cursor, 0, lock);
        // The 11 detail columns fill positions 0–10, so the invoice columns start at offset 11.
        int offset = getAllColumns().length;

        Invoice invoice = loadCurrentOther(daoSession.getInvoiceDao(), cursor, offset);
        // A null result leaves the entity's invoice relation as it was instead of overwriting it.
        if (invoice != null) {
            entity.setInvoice(invoice);
        }
        // Skips past the invoice columns so the offset lands on the first service-charge column.
        offset += daoSession.getInvoiceDao().getAllColumns().length;

        CustomerServiceCharge customerServiceCharge = loadCurrentOther(daoSession.getCustomerServiceChargeDao(), cursor, offset);
        if (customerServiceCharge != null) {
            entity.setCustomer_service_charge(customerServiceCharge);
        }

        return entity;    
    }
    
    public InvoiceDetail loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null before any SQL is run.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // appendColumnsEqValue wrote a "?" placeholder for the key column, and the key is bound to
        // it as a string argument.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes true so the identity scope is locked for this single row, unlike the batch
            // loader below.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new InvoiceDetail objects. */
    public List<InvoiceDetail> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<InvoiceDetail> list = new ArrayList<InvoiceDetail>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole batch and sized for count entries, not locked
            // per row.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // Passes false because the batch already holds the scope lock.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor skips the loop and yields an empty list.
        return list;
    }
    
    /**
     * Closes the cursor even when reading throws, so callers of queryDeep need not close it.
     */
    protected List<InvoiceDetail> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<InvoiceDetail> queryDeep(String where, String... selectionArg) {
        // The where text is appended verbatim after the deep SELECT, so it must begin with its own
        // keyword such as WHERE and refer to columns through the T, T0 and T1 aliases. Its "?"
        // marks take selectionArg in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
