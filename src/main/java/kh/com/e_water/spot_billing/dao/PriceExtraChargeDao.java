/*
 * Maps PriceExtraCharge objects to and from rows of tbl_price_extra_charge, where each row links a
 * charge value to a price_id and an invoice_item_id, with percentage, before/after and merge
 * flags. extra_charge_id is the INTEGER PRIMARY KEY, so SQLite assigns it on insert and
 * updateKeyAfterInsert copies it back into the entity. The greenDAO base class drives writes
 * through bindValues and reads through readKey and readEntity. Price uses
 * _queryPrice_Price_extra_charges to fetch its charges. The deep methods join tbl_price to attach
 * each charge's Price through the shared DaoSession.
 */
package kh.com.e_water.spot_billing.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kh.com.e_water.spot_billing.models.Price;
import kh.com.e_water.spot_billing.models.PriceExtraCharge;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "tbl_price_extra_charge".
*/
public class PriceExtraChargeDao extends AbstractDao<PriceExtraCharge, Long> {

    public static final String TABLENAME = "tbl_price_extra_charge";

    /**
     * Properties of entity PriceExtraCharge.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals match column order in createTable, bind index minus one and cursor offset. The
         * true flag makes extra_charge_id the key used by getKey, hasKey and loadDeep.
         */
        public final static Property Extra_charge_id = new Property(0, Long.class, "extra_charge_id", true, "extra_charge_id");
        public final static Property Price_id = new Property(1, long.class, "price_id", false, "price_id");
        public final static Property Invoice_item_id = new Property(2, long.class, "invoice_item_id", false, "invoice_item_id");
        public final static Property Charge_description = new Property(3, String.class, "charge_description", false, "charge_description");
        public final static Property Charge_value = new Property(4, double.class, "charge_value", false, "charge_value");
        public final static Property Charge_by_percentage = new Property(5, boolean.class, "charge_by_percentage", false, "charge_by_percentage");
        public final static Property Charge_after = new Property(6, double.class, "charge_after", false, "charge_after");
        public final static Property Charge_before = new Property(7, double.class, "charge_before", false, "charge_before");
        public final static Property Is_merge_invoice = new Property(8, boolean.class, "is_merge_invoice", false, "is_merge_invoice");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity and the deep loading methods then have no session.
     */
    private DaoSession daoSession;

    /**
     * Built lazily once and reused for every price_id lookup.
     */
    private Query<PriceExtraCharge> price_Price_extra_chargesQuery;

    public PriceExtraChargeDao(DaoConfig config) {
        super(config);
    }
    
    public PriceExtraChargeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating the table when it already exists makes SQLite raise an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // extra_charge_id and charge_description are the only nullable columns; a NULL id on
        // insert lets SQLite assign the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"tbl_price_extra_charge\" (" + //
                "\"extra_charge_id\" INTEGER PRIMARY KEY ," + // 0: extra_charge_id
                "\"price_id\" INTEGER NOT NULL ," + // 1: price_id
                "\"invoice_item_id\" INTEGER NOT NULL ," + // 2: invoice_item_id
                "\"charge_description\" TEXT," + // 3: charge_description
                "\"charge_value\" REAL NOT NULL ," + // 4: charge_value
                "\"charge_by_percentage\" INTEGER NOT NULL ," + // 5: charge_by_percentage
                "\"charge_after\" REAL NOT NULL ," + // 6: charge_after
                "\"charge_before\" REAL NOT NULL ," + // 7: charge_before
                "\"is_merge_invoice\" INTEGER NOT NULL );"); // 8: is_merge_invoice
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tbl_price_extra_charge\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PriceExtraCharge entity) {
        // Statements are reused, so clearing first makes a null id or description bind as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long extra_charge_id = entity.getExtra_charge_id();
        if (extra_charge_id != null) {
            // A non-null id is written as given, so inserting an entity whose id already exists
            // conflicts with the existing row.
            stmt.bindLong(1, extra_charge_id);
        }
        stmt.bindLong(2, entity.getPrice_id());
        stmt.bindLong(3, entity.getInvoice_item_id());
 
        String charge_description = entity.getCharge_description();
        if (charge_description != null) {
            stmt.bindString(4, charge_description);
        }
        stmt.bindDouble(5, entity.getCharge_value());
        // Booleans are stored as 1 or 0 because SQLite has no boolean type; readEntity reverses
        // this with != 0.
        stmt.bindLong(6, entity.getCharge_by_percentage() ? 1L: 0L);
        stmt.bindDouble(7, entity.getCharge_after());
        stmt.bindDouble(8, entity.getCharge_before());
        stmt.bindLong(9, entity.getIs_merge_invoice() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PriceExtraCharge entity) {
        // Same binding as the DatabaseStatement version, for the Android statement type; both must
        // stay in the same column order.
        stmt.clearBindings();
 
        Long extra_charge_id = entity.getExtra_charge_id();
        if (extra_charge_id != null) {
            stmt.bindLong(1, extra_charge_id);
        }
        stmt.bindLong(2, entity.getPrice_id());
        stmt.bindLong(3, entity.getInvoice_item_id());
 
        String charge_description = entity.getCharge_description();
        if (charge_description != null) {
            stmt.bindString(4, charge_description);
        }
        stmt.bindDouble(5, entity.getCharge_value());
        stmt.bindLong(6, entity.getCharge_by_percentage() ? 1L: 0L);
        stmt.bindDouble(7, entity.getCharge_after());
        stmt.bindDouble(8, entity.getCharge_before());
        stmt.bindLong(9, entity.getIs_merge_invoice() ? 1L: 0L);
    }

    @Override
    protected final void attachEntity(PriceExtraCharge entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, it is given this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is the key; a NULL there gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PriceExtraCharge readEntity(Cursor cursor, int offset) {
        // The offset lets this reader parse the entity's nine columns wherever they start in a
        // row; the deep select puts them at 0.
        PriceExtraCharge entity = new PriceExtraCharge( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // extra_charge_id
            cursor.getLong(offset + 1), // price_id
            cursor.getLong(offset + 2), // invoice_item_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // charge_description
            cursor.getDouble(offset + 4), // charge_value
            cursor.getShort(offset + 5) != 0, // charge_by_percentage
            cursor.getDouble(offset + 6), // charge_after
            cursor.getDouble(offset + 7), // charge_before
            cursor.getShort(offset + 8) != 0 // is_merge_invoice
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PriceExtraCharge entity, int offset) {
        // Refreshes an existing instance in place, using the same order and null handling as the
        // constructor path.
        entity.setExtra_charge_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPrice_id(cursor.getLong(offset + 1));
        entity.setInvoice_item_id(cursor.getLong(offset + 2));
        entity.setCharge_description(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCharge_value(cursor.getDouble(offset + 4));
        entity.setCharge_by_percentage(cursor.getShort(offset + 5) != 0);
        entity.setCharge_after(cursor.getDouble(offset + 6));
        entity.setCharge_before(cursor.getDouble(offset + 7));
        entity.setIs_merge_invoice(cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PriceExtraCharge entity, long rowId) {
        // The rowid SQLite assigned becomes the entity's id. For example, inserting with a null id
        // into a table whose highest id is 41 usually yields 42, which the entity then holds.
        entity.setExtra_charge_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PriceExtraCharge entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getExtra_charge_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PriceExtraCharge entity) {
        // An entity counts as keyed only once its id is set, either by the caller or after insert.
        return entity.getExtra_charge_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of Price. */
    public List<PriceExtraCharge> _queryPrice_Price_extra_charges(long price_id) {
        // The lock makes sure only one thread builds the shared query.
        synchronized (this) {
            if (price_Price_extra_chargesQuery == null) {
                QueryBuilder<PriceExtraCharge> queryBuilder = queryBuilder();
                // eq(null) creates placeholder parameter 0, which is filled with the real price_id
                // on each call.
                queryBuilder.where(Properties.Price_id.eq(null));
                price_Price_extra_chargesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread copy, so setting the parameter cannot disturb
        // another thread's query.
        Query<PriceExtraCharge> query = price_Price_extra_chargesQuery.forCurrentThread();
        query.setParameter(0, price_id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // This table's nine columns come first as T and Price's follow as T0, so Price's
            // columns start at index 9.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPriceDao().getAllColumns());
            builder.append(" FROM tbl_price_extra_charge T");
            // LEFT JOIN keeps charges whose price_id has no matching price; their T0 columns come
            // back NULL.
            builder.append(" LEFT JOIN tbl_price T0 ON T.\"price_id\"=T0.\"price_id\"");
            // The trailing space lets "WHERE ..." be appended directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected PriceExtraCharge loadCurrentDeep(Cursor cursor, boolean lock) {
        PriceExtraCharge entity = loadCurrent(cursor, 0, lock);
        // The offset is 9 here, the first T0 column.
        int offset = getAllColumns().length;

        Price price = loadCurrentOther(daoSession.getPriceDao(), cursor, offset);
        // When the join found no price the T0 columns are NULL, nothing is read and the entity
        // keeps no Price.
        if(price != null) {
            entity.setPrice(price);
        }

        return entity;    
    }

    public PriceExtraCharge loadDeep(Long key) {
        // greenDAO throws unless the table has exactly one key column; extra_charge_id satisfies
        // this.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."extra_charge_id"=? so the key, bound as a string, selects one row.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // A missing row gives null; more than one row with the same key is an error rather
            // than a silent pick of the first.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Locks the identity scope for this single load; the batch loader locks once instead.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new PriceExtraCharge objects. */
    public List<PriceExtraCharge> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<PriceExtraCharge> list = new ArrayList<PriceExtraCharge>(count);
        
        if (cursor.moveToFirst()) {
            // One lock and one room reservation cover the whole batch, so each row is loaded with
            // lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps the identity scope usable if reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether reading succeeds or throws.
     */
    protected List<PriceExtraCharge> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PriceExtraCharge> queryDeep(String where, String... selectionArg) {
        // The where text follows the deep select as raw SQL, so values belong in selectionArg as ?
        // parameters; for example queryDeep("WHERE T.\"invoice_item_id\"=?", "3") returns the
        // charges for invoice item 3 with their Price attached.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
