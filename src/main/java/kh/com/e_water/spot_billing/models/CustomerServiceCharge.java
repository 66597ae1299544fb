package kh.com.e_water.spot_billing.models;

import com.google.gson.annotations.Expose;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity(nameInDb = "tbl_customer_service_charge")
public class CustomerServiceCharge {
    @Id
    @Expose
    Long customer_service_charge_id;
    @Expose
    long customer_id;
    @Expose
    long invoice_item_id;
    @Expose
    String charge_description;
    @Expose
    double amount;
    @Generated(hash = 1338260986)
    public CustomerServiceCharge(Long customer_service_charge_id, long customer_id, long invoice_item_id, String charge_description, double amount) {
        this.customer_service_charge_id = customer_service_charge_id;
        this.customer_id = customer_id;
        this.invoice_item_id = invoice_item_id;
        this.charge_description = charge_description;
        this.amount = amount;
    }
    @Generated(hash = 335511903)
    public CustomerServiceCharge() {
    }
    public Long getCustomer_service_charge_id() {
        return this.customer_service_charge_id;
    }
    public void setCustomer_service_charge_id(Long customer_service_charge_id) {
        this.customer_service_charge_id = customer_service_charge_id;
    }
    public long getCustomer_id() {
        return this.customer_id;
    }
    public void setCustomer_id(long customer_id) {
        this.customer_id = customer_id;
    }
    public long getInvoice_item_id() {
        return this.invoice_item_id;
    }
    public void setInvoice_item_id(long invoice_item_id) {
        this.invoice_item_id = invoice_item_id;
    }
    public String getCharge_description() {
        return this.charge_description;
    }
    public void setCharge_description(String charge_description) {
        this.charge_description = charge_description;
    }
    public double getAmount() {
        return this.amount;
    }
    public void setAmount(double amount) {
        this.amount = amount;
    }
}
