/*
 * Maps WaterQuality objects to rows of the "WaterQuality" table and back, on top of greenDAO's
 * AbstractDao, with Void as the key type because no column is a primary key. createTable and
 * dropTable manage the schema. The two bindValues overloads write fields into 1-based statement
 * parameters. The two readEntity overloads read them from 0-based cursor columns starting at an
 * offset. The key methods return null or false, so the base class never gets a key for these rows,
 * and the id written is whatever the entity holds. Column order in Properties, createTable,
 * bindValues and readEntity must stay in step, since all four map by position.
 */
package kh.com.e_water.spot_billing.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import kh.com.e_water.spot_billing.models.WaterQuality;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WaterQuality".
*/
public class WaterQualityDao extends AbstractDao<WaterQuality, Void> {

    /**
     * Must equal the quoted table name in createTable and dropTable, which spell it out literally.
     */
    public static final String TABLENAME = "WaterQuality";

    /**
     * Properties of entity WaterQuality.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary-key flag is false here as for every property, so "id" is an ordinary NOT
         * NULL column rather than a key. Each ordinal is the cursor offset, and plus one the bind
         * index.
         */
        public final static Property Id = new Property(0, long.class, "id", false, "id");
        public final static Property WaterQualityId = new Property(1, long.class, "waterQualityId", false, "waterQualityId");
        public final static Property RowDate = new Property(2, java.util.Date.class, "rowDate", false, "rowDate");
        public final static Property Value = new Property(3, double.class, "value", false, "value");
        public final static Property ParameterUnit = new Property(4, String.class, "parameterUnit", false, "parameterUnit");
        public final static Property ParameterName = new Property(5, String.class, "parameterName", false, "parameterName");
        /**
         * Booleans are stored as INTEGER 1 or 0; the same holds for IsStation and IsCompareEqual.
         */
        public final static Property Active = new Property(6, boolean.class, "active", false, "active");
        public final static Property Latitude = new Property(7, double.class, "latitude", false, "latitude");
        public final static Property Longitude = new Property(8, double.class, "longitude", false, "longitude");
        public final static Property IsStation = new Property(9, boolean.class, "isStation", false, "isStation");
        public final static Property MeterCode = new Property(10, String.class, "meterCode", false, "meterCode");
        public final static Property CreatedBy = new Property(11, String.class, "createdBy", false, "createdBy");
        public final static Property WaterType = new Property(12, String.class, "waterType", false, "waterType");
        public final static Property ParameterId = new Property(13, long.class, "parameterId", false, "parameterId");
        /**
         * Boxed Double, so min and max may be NULL, unlike the primitive double Value, Latitude
         * and Longitude, which are NOT NULL.
         */
        public final static Property MinStandardValue = new Property(14, Double.class, "minStandardValue", false, "minStandardValue");
        public final static Property MaxStandardValue = new Property(15, Double.class, "maxStandardValue", false, "maxStandardValue");
        public final static Property Standard = new Property(16, String.class, "standard", false, "standard");
        public final static Property IsCompareEqual = new Property(17, boolean.class, "isCompareEqual", false, "isCompareEqual");
        public final static Property StandardValueDisplay = new Property(18, String.class, "standardValueDisplay", false, "standardValueDisplay");
    }


    public WaterQualityDao(DaoConfig config) {
        super(config);
    }
    
    public WaterQualityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space in "IF NOT EXISTS " keeps the SQL well formed; with false, SQLite
        // reports an error if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There is no PRIMARY KEY or UNIQUE clause, so rows with the same id can be inserted. Each
        // primitive-backed column is NOT NULL, and each boxed or object column is nullable.
        db.execSQL("CREATE TABLE " + constraint + "\"WaterQuality\" (" +
                "\"id\" INTEGER NOT NULL ," + // 0: id
                "\"waterQualityId\" INTEGER NOT NULL ," + // 1: waterQualityId
                "\"rowDate\" INTEGER," + // 2: rowDate
                "\"value\" REAL NOT NULL ," + // 3: value
                "\"parameterUnit\" TEXT," + // 4: parameterUnit
                "\"parameterName\" TEXT," + // 5: parameterName
                "\"active\" INTEGER NOT NULL ," + // 6: active
                "\"latitude\" REAL NOT NULL ," + // 7: latitude
                "\"longitude\" REAL NOT NULL ," + // 8: longitude
                "\"isStation\" INTEGER NOT NULL ," + // 9: isStation
                "\"meterCode\" TEXT," + // 10: meterCode
                "\"createdBy\" TEXT," + // 11: createdBy
                "\"waterType\" TEXT," + // 12: waterType
                "\"parameterId\" INTEGER NOT NULL ," + // 13: parameterId
                "\"minStandardValue\" REAL," + // 14: minStandardValue
                "\"maxStandardValue\" REAL," + // 15: maxStandardValue
                "\"standard\" TEXT," + // 16: standard
                "\"isCompareEqual\" INTEGER NOT NULL ," + // 17: isCompareEqual
                "\"standardValueDisplay\" TEXT);"); // 18: standardValueDisplay
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WaterQuality\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WaterQuality entity) {
        // Null fields below skip binding, so clearing first makes those parameters NULL instead of
        // leaving a value from an earlier use of the statement.
        stmt.clearBindings();
        // The id is bound as the entity holds it, nothing assigns one, so an entity with id 0 is
        // stored with id 0.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getWaterQualityId());
 
        java.util.Date rowDate = entity.getRowDate();
        if (rowDate != null) {
            // Stored as epoch milliseconds, e.g. new Date(1000) becomes 1000; a null date leaves
            // parameter 3 NULL.
            stmt.bindLong(3, rowDate.getTime());
        }
        stmt.bindDouble(4, entity.getValue());
 
        String parameterUnit = entity.getParameterUnit();
        if (parameterUnit != null) {
            stmt.bindString(5, parameterUnit);
        }
 
        String parameterName = entity.getParameterName();
        if (parameterName != null) {
            stmt.bindString(6, parameterName);
        }
        // Booleans become 1L or 0L here; readEntity turns any nonzero value back into true.
        stmt.bindLong(7, entity.getActive() ? 1L: 0L);
        stmt.bindDouble(8, entity.getLatitude());
        stmt.bindDouble(9, entity.getLongitude());
        stmt.bindLong(10, entity.getIsStation() ? 1L: 0L);
 
        String meterCode = entity.getMeterCode();
        if (meterCode != null) {
            stmt.bindString(11, meterCode);
        }
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(12, createdBy);
        }
 
        String waterType = entity.getWaterType();
        if (waterType != null) {
            stmt.bindString(13, waterType);
        }
        // The parameter index is the ordinal plus one, e.g. parameterId ordinal 13 goes to index
        // 14.
        stmt.bindLong(14, entity.getParameterId());
 
        // Bound only when present. For example, an entity with min 5.0 and no max stores 5.0 in
        // minStandardValue and NULL in maxStandardValue.
        Double minStandardValue = entity.getMinStandardValue();
        if (minStandardValue != null) {
            stmt.bindDouble(15, minStandardValue);
        }
 
        Double maxStandardValue = entity.getMaxStandardValue();
        if (maxStandardValue != null) {
            stmt.bindDouble(16, maxStandardValue);
        }
 
        String standard = entity.getStandard();
        if (standard != null) {
            stmt.bindString(17, standard);
        }
        // Booleans are always bound, so these columns are never NULL.
        stmt.bindLong(18, entity.getIsCompareEqual() ? 1L: 0L);
 
        String standardValueDisplay = entity.getStandardValueDisplay();
        if (standardValueDisplay != null) {
            stmt.bindString(19, standardValueDisplay);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WaterQuality entity) {
        // Same mapping as the DatabaseStatement overload, for Android's SQLiteStatement; the two
        // must be changed together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getWaterQualityId());
 
        java.util.Date rowDate = entity.getRowDate();
        if (rowDate != null) {
            stmt.bindLong(3, rowDate.getTime());
        }
        stmt.bindDouble(4, entity.getValue());
 
        String parameterUnit = entity.getParameterUnit();
        if (parameterUnit != null) {
            stmt.bindString(5, parameterUnit);
        }
 
        String parameterName = entity.getParameterName();
        if (parameterName != null) {
            stmt.bindString(6, parameterName);
        }
        stmt.bindLong(7, entity.getActive() ? 1L: 0L);
        stmt.bindDouble(8, entity.getLatitude());
        stmt.bindDouble(9, entity.getLongitude());
        stmt.bindLong(10, entity.getIsStation() ? 1L: 0L);
 
        String meterCode = entity.getMeterCode();
        if (meterCode != null) {
            stmt.bindString(11, meterCode);
        }
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(12, createdBy);
        }
 
        String waterType = entity.getWaterType();
        if (waterType != null) {
            stmt.bindString(13, waterType);
        }
        stmt.bindLong(14, entity.getParameterId());
 
        Double minStandardValue = entity.getMinStandardValue();
        if (minStandardValue != null) {
            stmt.bindDouble(15, minStandardValue);
        }
 
        Double maxStandardValue = entity.getMaxStandardValue();
        if (maxStandardValue != null) {
            stmt.bindDouble(16, maxStandardValue);
        }
 
        String standard = entity.getStandard();
        if (standard != null) {
            stmt.bindString(17, standard);
        }
        stmt.bindLong(18, entity.getIsCompareEqual() ? 1L: 0L);
 
        String standardValueDisplay = entity.getStandardValueDisplay();
        if (standardValueDisplay != null) {
            stmt.bindString(19, standardValueDisplay);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With a Void key type there is no key column to read, so the result is null whatever the
        // cursor holds.
        return null;
    }    

    @Override
    public WaterQuality readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 through offset+18 in the WaterQuality constructor's argument
        // order. Booleans come from getShort(...) != 0, so a stored 1 gives true and 0 gives
        // false. The nullable Double columns go through isNull, because getDouble alone returns a
        // primitive and cannot express null.
        WaterQuality entity = new WaterQuality(
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // waterQualityId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // rowDate
            cursor.getDouble(offset + 3), // value
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // parameterUnit
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // parameterName
            cursor.getShort(offset + 6) != 0, // active
            cursor.getDouble(offset + 7), // latitude
            cursor.getDouble(offset + 8), // longitude
            cursor.getShort(offset + 9) != 0, // isStation
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // meterCode
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // createdBy
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // waterType
            cursor.getLong(offset + 13), // parameterId
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // minStandardValue
            cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15), // maxStandardValue
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // standard
            cursor.getShort(offset + 17) != 0, // isCompareEqual
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // standardValueDisplay
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WaterQuality entity, int offset) {
        // Fills an existing entity in place, using the same column-to-field mapping as the
        // constructor-based readEntity.
        entity.setId(cursor.getLong(offset + 0));
        entity.setWaterQualityId(cursor.getLong(offset + 1));
        entity.setRowDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setValue(cursor.getDouble(offset + 3));
        entity.setParameterUnit(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParameterName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Same boolean rule as the constructor-based read: nonzero means true.
        entity.setActive(cursor.getShort(offset + 6) != 0);
        entity.setLatitude(cursor.getDouble(offset + 7));
        entity.setLongitude(cursor.getDouble(offset + 8));
        entity.setIsStation(cursor.getShort(offset + 9) != 0);
        entity.setMeterCode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreatedBy(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setWaterType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setParameterId(cursor.getLong(offset + 13));
        // The isNull check keeps a NULL bound as null rather than a number.
        entity.setMinStandardValue(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setMaxStandardValue(cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15));
        entity.setStandard(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIsCompareEqual(cursor.getShort(offset + 17) != 0);
        entity.setStandardValueDisplay(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }
    
    /**
     * The row id from the insert is discarded and the entity is not changed, so its id field keeps
     * whatever value it was inserted with.
     */
    @Override
    protected final Void updateKeyAfterInsert(WaterQuality entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(WaterQuality entity) {
        // Returns null for every entity, so the base class has no key to look up, cache or delete
        // by.
        return null;
    }

    @Override
    public boolean hasKey(WaterQuality entity) {
        // Constant false: no WaterQuality entity is treated as having a key, whatever its id.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns a constant true; the base class reads this flag for this entity type.
        return true;
    }
    
}
