package kh.com.e_water.spot_billing.models;

import com.google.gson.annotations.Expose;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity(nameInDb = "tbl_currency")
public class Currency {
    @Id
    @Expose
    Long currency_id;
    @Expose
    String currency_name;
    @Expose
    boolean is_default_currency;
    @Expose
    int digits_after_decimal;
    @Expose
    String currency_sign;
    @Expose
    String currency_code;
    @Generated(hash = 665235156)
    public Currency() {
    }
    @Generated(hash = 94959642)
    public Currency(Long currency_id, String currency_name,
            boolean is_default_currency, int digits_after_decimal,
            String currency_sign, String currency_code) {
        this.currency_id = currency_id;
        this.currency_name = currency_name;
        this.is_default_currency = is_default_currency;
        this.digits_after_decimal = digits_after_decimal;
        this.currency_sign = currency_sign;
        this.currency_code = currency_code;
    }
    public Long getCurrency_id() {
        return this.currency_id;
    }
    public void setCurrency_id(Long currency_id) {
        this.currency_id = currency_id;
    }
    public String getCurrency_name() {
        return this.currency_name;
    }
    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }
    public boolean getIs_default_currency() {
        return this.is_default_currency;
    }
    public void setIs_default_currency(boolean is_default_currency) {
        this.is_default_currency = is_default_currency;
    }
    public int getDigits_after_decimal() {
        return this.digits_after_decimal;
    }
    public void setDigits_after_decimal(int digits_after_decimal) {
        this.digits_after_decimal = digits_after_decimal;
    }
    public String getCurrency_sign() {
        return this.currency_sign;
    }
    public void setCurrency_sign(String currency_sign) {
        this.currency_sign = currency_sign;
    }
    public String getCurrency_code() {
        return this.currency_code;
    }
    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }
}
