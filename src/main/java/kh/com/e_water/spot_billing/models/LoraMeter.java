package kh.com.e_water.spot_billing.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

@Entity(nameInDb = "tbl_lora_meter")
public class LoraMeter {
    @Id
    Long customer_id;
    String address;
    @Property(nameInDb = "realTime")
    String realTime;
    @Property(nameInDb = "flowRate")
    double flowRate;
    @Property(nameInDb = "flowUnit")
    double flowUnit;
    double accumulative;
    @Property(nameInDb = "settlementDay")
    double settlementDay;
    @Property(nameInDb = "lastMonth")
    double lastMonth;
    @Property(nameInDb = "instantaneousFlow")
    double instantaneousFlow;
    @Property(nameInDb = "batteryVoltage")
    double batteryVoltage;
    int status;
    @Generated(hash = 1145672451)
    public LoraMeter(Long customer_id, String address, String realTime, double flowRate, double flowUnit, double accumulative, double settlementDay, double lastMonth, double instantaneousFlow, double batteryVoltage, int status) {
        this.customer_id = customer_id;
        this.address = address;
        this.realTime = realTime;
        this.flowRate = flowRate;
        this.flowUnit = flowUnit;
        this.accumulative = accumulative;
        this.settlementDay = settlementDay;
        this.lastMonth = lastMonth;
        this.instantaneousFlow = instantaneousFlow;
        this.batteryVoltage = batteryVoltage;
        this.status = status;
    }
    @Generated(hash = 1812699343)
    public LoraMeter() {
    }
    public Long getCustomer_id() {
        return this.customer_id;
    }
    public void setCustomer_id(Long customer_id) {
        this.customer_id = customer_id;
    }
    public String getAddress() {
        return this.address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getRealTime() {
        return this.realTime;
    }
    public void setRealTime(String realTime) {
        this.realTime = realTime;
    }
    public double getFlowRate() {
        return this.flowRate;
    }
    public void setFlowRate(double flowRate) {
        this.flowRate = flowRate;
    }
    public double getFlowUnit() {
        return this.flowUnit;
    }
    public void setFlowUnit(double flowUnit) {
        this.flowUnit = flowUnit;
    }
    public double getAccumulative() {
        return this.accumulative;
    }
    public void setAccumulative(double accumulative) {
        this.accumulative = accumulative;
    }
    public double getSettlementDay() {
        return this.settlementDay;
    }
    public void setSettlementDay(double settlementDay) {
        this.settlementDay = settlementDay;
    }
    public double getLastMonth() {
        return this.lastMonth;
    }
    public void setLastMonth(double lastMonth) {
        this.lastMonth = lastMonth;
    }
    public double getInstantaneousFlow() {
        return this.instantaneousFlow;
    }
    public void setInstantaneousFlow(double instantaneousFlow) {
        this.instantaneousFlow = instantaneousFlow;
    }
    public double getBatteryVoltage() {
        return this.batteryVoltage;
    }
    public void setBatteryVoltage(double batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }
    public int getStatus() {
        return this.status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
}
