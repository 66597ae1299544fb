package kh.com.e_water.spot_billing.models;

import com.google.gson.annotations.Expose;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity()
public class Company {
    @Id
    @Expose
    Long Id;
    @Expose
    String company_name;
    @Expose
    String address;
    @Expose
    String phone;
    @Expose
    String note;
    @Expose
    String bank_payment_code;
    @Expose
    String logo;
    @Expose
    String bank_partner;
    @Generated(hash = 1997709224)
    public Company(Long Id, String company_name, String address, String phone,
            String note, String bank_payment_code, String logo,
            String bank_partner) {
        this.Id = Id;
        this.company_name = company_name;
        this.address = address;
        this.phone = phone;
        this.note = note;
        this.bank_payment_code = bank_payment_code;
        this.logo = logo;
        this.bank_partner = bank_partner;
    }
    @Generated(hash = 1737915491)
    public Company() {
    }
    public Long getId() {
        return this.Id;
    }
    public void setId(Long Id) {
        this.Id = Id;
    }
    public String getCompany_name() {
        return this.company_name;
    }
    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }
    public String getAddress() {
        return this.address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getPhone() {
        return this.phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getBank_payment_code() {
        return this.bank_payment_code;
    }
    public void setBank_payment_code(String bank_payment_code) {
        this.bank_payment_code = bank_payment_code;
    }
    public String getLogo() {
        return this.logo;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }
    public String getBank_partner() {
        return this.bank_partner;
    }
    public void setBank_partner(String bank_partner) {
        this.bank_partner = bank_partner;
    }
    public String getNote() {
        return this.note;
    }
    public void setNote(String note) {
        this.note = note;
    }
}
