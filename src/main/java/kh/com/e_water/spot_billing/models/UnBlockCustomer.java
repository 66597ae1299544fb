package kh.com.e_water.spot_billing.models;

import com.google.gson.annotations.Expose;

import java.util.Date;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

@Entity(nameInDb = "tbl_block_unblock")
public class UnBlockCustomer {
    @Id
    @Property(nameInDb = "ID")
    @Expose
    public Long ID;
    @Property(nameInDb = "RELAY_METER_ID")
    @Expose
    public String RELAY_METER_ID;
    @Property(nameInDb = "FULL_NAME")
    @Expose
    public String FULL_NAME;
    @Property(nameInDb = "CUSTOMER_CODE")
    @Expose
    public String CUSTOMER_CODE;
    @Property(nameInDb = "METER_CODE")
    @Expose
    public String METER_CODE;
    @Property(nameInDb = "BOX_CODE")
    @Expose
    public String BOX_CODE;
    @Property(nameInDb = "POLE_CODE")
    @Expose
    public String POLE_CODE;
    @Property(nameInDb = "AREA_CODE")
    @Expose
    public String AREA_CODE;
    @Property(nameInDb = "DUE_DATE")
    @Expose
    public Date DUE_DATE;
    @Property(nameInDb = "DUE_AMOUNT")
    @Expose
    public long DUE_AMOUNT;
    @Property(nameInDb = "CURRENCY_SIGN")
    @Expose
    public String CURRENCY_SIGN;
    @Property(nameInDb = "CREATE_ON")
    @Expose
    public Date CREATE_ON;
    @Property(nameInDb = "ORDER_RELAY_STATUS")
    @Expose
    public int ORDER_RELAY_STATUS;
    @Property(nameInDb = "METER_RELAY_STATUS")
    @Expose
    public int METER_RELAY_STATUS;
    @Generated(hash = 1986165925)
    public UnBlockCustomer(Long ID, String RELAY_METER_ID, String FULL_NAME, String CUSTOMER_CODE, String METER_CODE, String BOX_CODE, String POLE_CODE, String AREA_CODE, Date DUE_DATE, long DUE_AMOUNT, String CURRENCY_SIGN, Date CREATE_ON, int ORDER_RELAY_STATUS, int METER_RELAY_STATUS) {
        this.ID = ID;
        this.RELAY_METER_ID = RELAY_METER_ID;
        this.FULL_NAME = FULL_NAME;
        this.CUSTOMER_CODE = CUSTOMER_CODE;
        this.METER_CODE = METER_CODE;
        this.BOX_CODE = BOX_CODE;
        this.POLE_CODE = POLE_CODE;
        this.AREA_CODE = AREA_CODE;
        this.DUE_DATE = DUE_DATE;
        this.DUE_AMOUNT = DUE_AMOUNT;
        this.CURRENCY_SIGN = CURRENCY_SIGN;
        this.CREATE_ON = CREATE_ON;
        this.ORDER_RELAY_STATUS = ORDER_RELAY_STATUS;
        this.METER_RELAY_STATUS = METER_RELAY_STATUS;
    }
    @Generated(hash = 406069262)
    public UnBlockCustomer() {
    }
    public Long getID() {
        return this.ID;
    }
    public void setID(Long ID) {
        this.ID = ID;
    }
    public String getRELAY_METER_ID() {
        return this.RELAY_METER_ID;
    }
    public void setRELAY_METER_ID(String RELAY_METER_ID) {
        this.RELAY_METER_ID = RELAY_METER_ID;
    }
    public String getFULL_NAME() {
        return this.FULL_NAME;
    }
    public void setFULL_NAME(String FULL_NAME) {
        this.FULL_NAME = FULL_NAME;
    }
    public String getCUSTOMER_CODE() {
        return this.CUSTOMER_CODE;
    }
    public void setCUSTOMER_CODE(String CUSTOMER_CODE) {
        this.CUSTOMER_CODE = CUSTOMER_CODE;
    }
    public String getMETER_CODE() {
        return this.METER_CODE;
    }
    public void setMETER_CODE(String METER_CODE) {
        this.METER_CODE = METER_CODE;
    }
    public String getBOX_CODE() {
        return this.BOX_CODE;
    }
    public void setBOX_CODE(String BOX_CODE) {
        this.BOX_CODE = BOX_CODE;
    }
    public String getPOLE_CODE() {
        return this.POLE_CODE;
    }
    public void setPOLE_CODE(String POLE_CODE) {
        this.POLE_CODE = POLE_CODE;
    }
    public String getAREA_CODE() {
        return this.AREA_CODE;
    }
    public void setAREA_CODE(String AREA_CODE) {
        this.AREA_CODE = AREA_CODE;
    }
    public Date getDUE_DATE() {
        return this.DUE_DATE;
    }
    public void setDUE_DATE(Date DUE_DATE) {
        this.DUE_DATE = DUE_DATE;
    }
    public long getDUE_AMOUNT() {
        return this.DUE_AMOUNT;
    }
    public void setDUE_AMOUNT(long DUE_AMOUNT) {
        this.DUE_AMOUNT = DUE_AMOUNT;
    }
    public String getCURRENCY_SIGN() {
        return this.CURRENCY_SIGN;
    }
    public void setCURRENCY_SIGN(String CURRENCY_SIGN) {
        this.CURRENCY_SIGN = CURRENCY_SIGN;
    }
    public Date getCREATE_ON() {
        return this.CREATE_ON;
    }
    public void setCREATE_ON(Date CREATE_ON) {
        this.CREATE_ON = CREATE_ON;
    }
    public int getORDER_RELAY_STATUS() {
        return this.ORDER_RELAY_STATUS;
    }
    public void setORDER_RELAY_STATUS(int ORDER_RELAY_STATUS) {
        this.ORDER_RELAY_STATUS = ORDER_RELAY_STATUS;
    }
    public int getMETER_RELAY_STATUS() {
        return this.METER_RELAY_STATUS;
    }
    public void setMETER_RELAY_STATUS(int METER_RELAY_STATUS) {
        this.METER_RELAY_STATUS = METER_RELAY_STATUS;
    }
}
