package kh.com.e_water.spot_billing.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class Parameter {
    @Id
    Long id;
    String name;
    String unit;
    boolean active;
    boolean isDefault;
    Double minStandardValue;
    Double maxStandardValue;
    String standard;
    boolean isCompareEqual;
    String standardValueDisplay;
    @Generated(hash = 35798653)
    public Parameter(Long id, String name, String unit, boolean active, boolean isDefault, Double minStandardValue, Double maxStandardValue, String standard, boolean isCompareEqual, String standardValueDisplay) {
        this.id = id;
        this.name = name;
        this.unit = unit;
        this.active = active;
        this.isDefault = isDefault;
        this.minStandardValue = minStandardValue;
        this.maxStandardValue = maxStandardValue;
        this.standard = standard;
        this.isCompareEqual = isCompareEqual;
        this.standardValueDisplay = standardValueDisplay;
    }
    @Generated(hash = 1889793194)
    public Parameter() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getUnit() {
        return this.unit;
    }
    public void setUnit(String unit) {
        this.unit = unit;
    }
    public boolean getActive() {
        return this.active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public boolean getIsDefault() {
        return this.isDefault;
    }
    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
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
