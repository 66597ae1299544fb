/*
 * Maps PriceDetail objects to and from rows of tbl_price_detail, where each row holds a price_id,
 * a start and end usage, a rate and an optional fixed amount. The table has no primary key
 * (price_detail_id is a plain nullable column), so the key type is Void and the key methods report
 * no key. The greenDAO base class drives writes through bindValues and reads through readEntity.
 * Price uses _queryPrice_Price_details to fetch its rows by price_id. The deep methods join
 * tbl_price so each loaded row also gets its Price, read through the shared DaoSession.
 */
package kh.com.e_water.spot_billing.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kh.com.e_water.spot_billing.models.Price;
import kh.com.e_water.spot_billing.models.PriceDetail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "tbl_price_detail".
*/
public class PriceDetailDao extends AbstractDao<PriceDetail, Void> {

    public static final String TABLENAME = "tbl_price_detail";

    /**
     * Properties of entity PriceDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal matches the column's position in createTable, its bind index minus one and
         * its cursor offset, so adding a column means updating all four places together. The false
         * flag marks no column as key.
         */
        public final static Property Price_detail_id = new Property(0, Long.class, "price_detail_id", false, "price_detail_id");
        public final static Property Price_id = new Property(1, long.class, "price_id", false, "price_id");
        public final static Property Start_usage = new Property(2, double.class, "start_usage", false, "start_usage");
        public final static Property End_usage = new Property(3, double.class, "end_usage", false, "end_usage");
        public final static Property Rate = new Property(4, double.class, "rate", false, "rate");
        public final static Property Is_allow_fixed_amount = new Property(5, boolean.class, "is_allow_fixed_amount", false, "is_allow_fixed_amount");
        public final static Property Fixed_amount = new Property(6, double.class, "fixed_amount", false, "fixed_amount");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity, getSelectDeep and loadCurrentDeep then have no session to use.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on first use and then reused for every price_id lookup.
     */
    private Query<PriceDetail> price_Price_detailsQuery;

    public PriceDetailDao(DaoConfig config) {
        super(config);
    }
    
    public PriceDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, a second call fails because SQLite rejects creating a table that
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only price_detail_id may be NULL; every other column is NOT NULL, which is why they map
        // to Java primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"tbl_price_detail\" (" + //
                "\"price_detail_id\" INTEGER," + // 0: price_detail_id
                "\"price_id\" INTEGER NOT NULL ," + // 1: price_id
                "\"start_usage\" REAL NOT NULL ," + // 2: start_usage
                "\"end_usage\" REAL NOT NULL ," + // 3: end_usage
                "\"rate\" REAL NOT NULL ," + // 4: rate
                "\"is_allow_fixed_amount\" INTEGER NOT NULL ," + // 5: is_allow_fixed_amount
                "\"fixed_amount\" REAL NOT NULL );"); // 6: fixed_amount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tbl_price_detail\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PriceDetail entity) {
        // Statements are reused between entities, so clearing first makes a null id bind as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long price_detail_id = entity.getPrice_detail_id();
        if (price_detail_id != null) {
            stmt.bindLong(1, price_detail_id);
        }
        stmt.bindLong(2, entity.getPrice_id());
        stmt.bindDouble(3, entity.getStart_usage());
        stmt.bindDouble(4, entity.getEnd_usage());
        stmt.bindDouble(5, entity.getRate());
        // SQLite has no boolean type, so true is stored as 1 and false as 0; readEntity turns it
        // back with != 0.
        stmt.bindLong(6, entity.getIs_allow_fixed_amount() ? 1L: 0L);
        stmt.bindDouble(7, entity.getFixed_amount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PriceDetail entity) {
        // Same binding as the DatabaseStatement version, for the Android statement type; both must
        // list the same columns in the same order.
        stmt.clearBindings();
 
        Long price_detail_id = entity.getPrice_detail_id();
        if (price_detail_id != null) {
            stmt.bindLong(1, price_detail_id);
        }
        stmt.bindLong(2, entity.getPrice_id());
        stmt.bindDouble(3, entity.getStart_usage());
        stmt.bindDouble(4, entity.getEnd_usage());
        stmt.bindDouble(5, entity.getRate());
        stmt.bindLong(6, entity.getIs_allow_fixed_amount() ? 1L: 0L);
        stmt.bindDouble(7, entity.getFixed_amount());
    }

    @Override
    protected final void attachEntity(PriceDetail entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, it is given this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so there is never a key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public PriceDetail readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader parse this table's columns wherever they start in a
        // wider row; the deep select puts them at 0.
        PriceDetail entity = new PriceDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // price_detail_id
            cursor.getLong(offset + 1), // price_id
            cursor.getDouble(offset + 2), // start_usage
            cursor.getDouble(offset + 3), // end_usage
            cursor.getDouble(offset + 4), // rate
            cursor.getShort(offset + 5) != 0, // is_allow_fixed_amount
            cursor.getDouble(offset + 6) // fixed_amount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PriceDetail entity, int offset) {
        // Refreshes an existing instance in place, using the same column order and null handling
        // as the constructor path.
        entity.setPrice_detail_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPrice_id(cursor.getLong(offset + 1));
        entity.setStart_usage(cursor.getDouble(offset + 2));
        entity.setEnd_usage(cursor.getDouble(offset + 3));
        entity.setRate(cursor.getDouble(offset + 4));
        entity.setIs_allow_fixed_amount(cursor.getShort(offset + 5) != 0);
        entity.setFixed_amount(cursor.getDouble(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(PriceDetail entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(PriceDetail entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PriceDetail entity) {
        // Always false, so the base class treats every PriceDetail as keyless.
        return false;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of Price. */
    public List<PriceDetail> _queryPrice_Price_details(long price_id) {
        // The lock makes sure only one thread builds the shared query, even when several call this
        // at once.
        synchronized (this) {
            if (price_Price_detailsQuery == null) {
                QueryBuilder<PriceDetail> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder that becomes parameter 0, which is filled with the
                // real price_id on each call.
                queryBuilder.where(Properties.Price_id.eq(null));
                price_Price_detailsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread copy, so setting the parameter here cannot change a
        // query running on another thread.
        Query<PriceDetail> query = price_Price_detailsQuery.forCurrentThread();
        query.setParameter(0, price_id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // This table's columns come first under alias T and Price's under T0, so Price's
            // columns start at index 7, the count of this table's columns.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPriceDao().getAllColumns());
            builder.append(" FROM tbl_price_detail T");
            // LEFT JOIN keeps detail rows with no matching price; their T0 columns are NULL.
            builder.append(" LEFT JOIN tbl_price T0 ON T.\"price_id\"=T0.\"price_id\"");
            // The trailing space lets callers append a clause such as "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected PriceDetail loadCurrentDeep(Cursor cursor, boolean lock) {
        PriceDetail entity = loadCurrent(cursor, 0, lock);
        // The offset equals the column count, 7 here, which is where T0's columns begin.
        int offset = getAllColumns().length;

        Price price = loadCurrentOther(daoSession.getPriceDao(), cursor, offset);
        // With no matching price row the joined columns are NULL, nothing is read, and the entity
        // keeps no Price.
        if(price != null) {
            entity.setPrice(price);
        }

        return entity;    
    }

    public PriceDetail loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // The SQL becomes the deep select followed by "WHERE" and an equality test on each key
        // column, with the key bound as a string argument.
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Locks the identity scope for this single row; the batch loader locks once instead.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new PriceDetail objects. */
    public List<PriceDetail> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<PriceDetail> list = new ArrayList<PriceDetail>(count);
        
        if (cursor.moveToFirst()) {
            // One lock for the whole batch, with room reserved for every row, so each row is
            // loaded with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps the scope usable even if reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether the read succeeds or throws.
     */
    protected List<PriceDetail> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PriceDetail> queryDeep(String where, String... selectionArg) {
        // The where text is appended as raw SQL after the deep select, so values belong in
        // selectionArg as ? parameters; for example queryDeep("WHERE T.\"price_id\"=?", "5")
        // returns the details of price 5 with their Price attached.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
