package kh.com.e_water.spot_billing.models;

import com.google.gson.annotations.Expose;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity(nameInDb = "tbl_discount")
public class Discount {
    @Id
    @Expose
    Long customer_id;
    @Expose
    String discount_name;
    @Expose
    boolean is_percentage;
    @Expose
    double discount_value;
    @Generated(hash = 1082029605)
    public Discount(Long customer_id, String discount_name,
            boolean is_percentage, double discount_value) {
        this.customer_id = customer_id;
        this.discount_name = discount_name;
        this.is_percentage = is_percentage;
        this.discount_value = discount_value;
    }
    @Generated(hash = 1652925129)
    public Discount() {
    }
    public Long getCustomer_id() {
        return this.customer_id;
    }
    public void setCustomer_id(Long customer_id) {
        this.customer_id = customer_id;
    }
    public String getDiscount_name() {
        return this.discount_name;
    }
    public void setDiscount_name(String discount_name) {
        this.discount_name = discount_name;
    }
    public boolean getIs_percentage() {
        return this.is_percentage;
    }
    public void setIs_percentage(boolean is_percentage) {
        this.is_percentage = is_percentage;
    }
    public double getDiscount_value() {
        return this.discount_value;
    }
    public void setDiscount_value(double discount_value) {
        this.discount_value = discount_value;
    }
}
