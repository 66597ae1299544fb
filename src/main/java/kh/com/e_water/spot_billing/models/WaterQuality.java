package kh.com.e_water.spot_billing.models;

import java.util.Date;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Property;

@Entity(nameInDb = "WaterQuality")
public class WaterQuality {
    long id;
    @Property(nameInDb = "waterQualityId")
    long waterQualityId;
    @Property(nameInDb = "rowDate")
    Date rowDate;
    double value;
    @Property(nameInDb = "parameterUnit")
    String parameterUnit;
    @Property(nameInDb = "parameterName")
    String parameterName;
    boolean active;
    double latitude;
    double longitude;
    @Property(nameInDb = "isStation")
    boolean isStation;
    @Property(nameInDb = "meterCode")
    String meterCode;
    @Property(nameInDb = "createdBy")
    String createdBy;
    @Property(nameInDb = "waterType")
    String waterType;
    @Property(nameInDb = "parameterId")
    long parameterId;
    @Property(nameInDb = "minStandardValue")
    Double minStandardValue;
    @Property(nameInDb = "maxStandardValue")
    Double maxStandardValue;
    String standard;
    @Property(nameInDb = "isCompareEqual")
    boolean isCompareEqual;
    @Property(nameInDb = "standardValueDisplay")
    String standardValueDisplay;
    @Generated(hash = 1149614141)
    public WaterQuality(long id, long waterQualityId, Date rowDate, double value, String parameterUnit, String parameterName, boolean active, double latitude, double longitude, boolean isStation, String meterCode, String createdBy, String waterType, long parameterId, Double minStandardValue, Double maxStandardValue, String standard, boolean isCompareEqual, String standardValueDisplay) {
        this.id = id;
        this.waterQualityId = waterQualityId;
        this.rowDate = rowDate;
        this.value = value;
        this.parameterUnit = parameterUnit;
        this.parameterName = parameterName;
        this.active = active;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isStation = isStation;
        this.meterCode = meterCode;
        this.createdBy = createdBy;
        this.waterType = waterType;
        this.parameterId = parameterId;
        this.minStandardValue = minStandardValue;
        this.maxStandardValue = maxStandardValue;
        this.standard = standard;
        this.isCompareEqual = isCompareEqual;
        this.standardValueDisplay = standardValueDisplay;
    }
    @Generated(hash = 96645909)
    public WaterQuality() {
    }
    public long getId() {
        return this.id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public long getWaterQualityId() {
        return this.waterQualityId;
    }
    public void setWaterQualityId(long waterQualityId) {
        this.waterQualityId = waterQualityId;
    }
    public Date getRowDate() {
        return this.rowDate;
    }
    public void setRowDate(Date rowDate) {
        this.rowDate = rowDate;
    }
    public double getValue() {
        return this.value;
    }
    public void setValue(double value) {
        this.value = value;
    }
    public String getParameterUnit() {
        return this.parameterUnit;
    }
    public void setParameterUnit(String parameterUnit) {
        this.parameterUnit = parameterUnit;
    }
    public String getParameterName() {
        return this.parameterName;
    }
    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }
    public boolean getActive() {
        return this.active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public double getLatitude() {
        return this.latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public double getLongitude() {
        return this.longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public boolean getIsStation() {
        return this.isStation;
    }
    public void setIsStation(boolean isStation) {
        this.isStation = isStation;
    }
    public String getMeterCode() {
        return this.meterCode;
    }
    public void setMeterCode(String meterCode) {
        this.meterCode = meterCode;
    }
    public String getCreatedBy() {
        return this.createdBy;
    }
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }
    public String getWaterType() {
        return this.waterType;
    }
    public void setWaterType(String waterType) {
        this.waterType = waterType;
    }
    public long getParameterId() {
        return this.parameterId;
    }
    public void setParameterId(long parameterId) {
        this.parameterId = parameterId;
    }
    public Double getMinStandardValue() {
        return this.minStandardValue;
    }
    public void setMinStandardValue(Double minStandardValue) {
        this.minStandardValue = minStandardValue;
    }
    public Double getMaxStandardValue() {
        return this.maxStandardValue;
    }
    public void setMaxStandardValue(Double maxStandardValue) {
        this.maxStandardValue = maxStandardValue;
    }
    public String getStandard() {
        return this.standard;
    }
    public void setStandard(String standard) {
        this.standard = standard;
    }
    public boolean getIsCompareEqual() {
        return this.isCompareEqual;
    }
    public void setIsCompareEqual(boolean isCompareEqual) {
        this.isCompareEqual = isCompareEqual;
    }
    public String getStandardValueDisplay() {
        return this.standardValueDisplay;
    }
    public void setStandardValueDisplay(String standardValueDisplay) {
        this.standardValueDisplay = standardValueDisplay;
    }
}
