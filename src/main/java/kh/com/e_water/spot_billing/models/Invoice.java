package kh.com.e_water.spot_billing.models;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

import kh.com.e_water.spot_billing.dao.CurrencyDao;
import kh.com.e_water.spot_billing.dao.CustomerDao;
import kh.com.e_water.spot_billing.dao.DaoSession;
import kh.com.e_water.spot_billing.dao.InvoiceDao;
import kh.com.e_water.spot_billing.dao.InvoiceDetailDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.ToOne;
import org.greenrobot.greendao.annotation.Unique;

@Entity(nameInDb = "tbl_invoice")
public class Invoice {
    @Id
    @Expose
    Long customer_id;
    @ToOne(joinProperty = "customer_id")
    Customer customer;
    @Unique
    @Expose
    Long invoice_id;
    @Expose
    String invoice_no;
    @Expose
    Date invoice_month;
    @Expose
    String meter_code;
    @Expose
    Date start_date;
    @Expose
    Date end_date;
    @Expose
    Date invoice_date;
    @Expose
    double start_usage;
    @Expose
    double end_usage;
    @Expose
    boolean is_new_cycle;
    @Expose
    double remain_usage;
    @Expose
    double total_usage;
    @Expose
    long currency_id;
    @ToOne(joinProperty = "currency_id")
    Currency currency;
    @Expose
    Date due_date;
    @Expose
    int print_count;
    @Expose
    double last_due_amount;
    @Expose
    double last_service_due_amount;
    @Expose
    double total_amount;
    @Expose
    double settle_amount;
    @Expose
    double discount_usage;
    @Expose
    String discount_usage_name;
    @Expose
    double discount_amount;
    @Expose
    String discount_amount_name;
    @Expose
    String invoice_title;
    @Expose
    Date start_pay_date;
    @Expose
    double pay_amount;
    @Expose
    Date pay_date;
    @Expose
    double latitude;
    @Expose
    double longitude;
    @Expose
    float water_pressure;
    @ToMany(referencedJoinProperty = "customer_id")
    List<InvoiceDetail> invoice_details;
    /** Used to resolve relations */
    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    @Generated(hash = 359511825)
    private transient InvoiceDao myDao;
    @Generated(hash = 8592637)
    private transient Long customer__resolvedKey;
    @Generated(hash = 1489923924)
    private transient Long currency__resolvedKey;
    @Generated(hash = 699566012)
    public Invoice(Long customer_id, Long invoice_id, String invoice_no, Date invoice_month, String meter_code, Date start_date, Date end_date, Date invoice_date, double start_usage, double end_usage, boolean is_new_cycle, double remain_usage, double total_usage, long currency_id, Date due_date, int print_count, double last_due_amount, double last_service_due_amount, double total_amount, double settle_amount, double discount_usage, String discount_usage_name, double discount_amount, String discount_amount_name, String invoice_title, Date start_pay_date, double pay_amount, Date pay_date, double latitude, double longitude, float water_pressure) {
        this.customer_id = customer_id;
        this.invoice_id = invoice_id;
        this.invoice_no = invoice_no;
        this.invoice_month = invoice_month;
        this.meter_code = meter_code;
        this.start_date = start_date;
        this.end_date = end_date;
        this.invoice_date = invoice_date;
        this.start_usage = start_usage;
        this.end_usage = end_usage;
        this.is_new_cycle = is_new_cycle;
        this.remain_usage = remain_usage;
        this.total_usage = total_usage;
        this.currency_id = currency_id;
        this.due_date = due_date;
        this.print_count = print_count;
        this.last_due_amount = last_due_amount;
        this.last_service_due_amount = last_service_due_amount;
        this.total_amount = total_amount;
        this.settle_amount = settle_amount;
        this.discount_usage = discount_usage;
        this.discount_usage_name = discount_usage_name;
        this.discount_amount = discount_amount;
        this.discount_amount_name = discount_amount_name;
        this.invoice_title = invoice_title;
        this.start_pay_date = start_pay_date;
        this.pay_amount = pay_amount;
        this.pay_date = pay_date;
        this.latitude = latitude;
        this.longitude = longitude;
        this.water_pressure = water_pressure;
    }
    @Generated(hash = 1296330302)
    public Invoice() {
    }
    public Long getCustomer_id() {
        return this.customer_id;
    }
    public void setCustomer_id(Long customer_id) {
        this.customer_id = customer_id;
    }
    public Long getInvoice_id() {
        return this.invoice_id;
    }
    public void setInvoice_id(Long invoice_id) {
        this.invoice_id = invoice_id;
    }
    public String getInvoice_no() {
        return this.invoice_no;
    }
    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }
    public Date getInvoice_month() {
        return this.invoice_month;
    }
    public void setInvoice_month(Date invoice_month) {
        this.invoice_month = invoice_month;
    }
    public String getMeter_code() {
        return this.meter_code;
    }
    public void setMeter_code(String meter_code) {
        this.meter_code = meter_code;
    }
    public Date getStart_date() {
        return this.start_date;
    }
    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }
    public Date getEnd_date() {
        return this.end_date;
    }
    public void setEnd_date(Date end_date) {
        this.end_date = end_date;
    }
    public Date getInvoice_date() {
        return this.invoice_date;
    }
    public void setInvoice_date(Date invoice_date) {
        this.invoice_date = invoice_date;
    }
    public double getStart_usage() {
        return this.start_usage;
    }
    public void setStart_usage(double start_usage) {
        this.start_usage = start_usage;
    }
    public double getEnd_usage() {
        return this.end_usage;
    }
    public void setEnd_usage(double end_usage) {
        this.end_usage = end_usage;
    }
    public boolean getIs_new_cycle() {
        return this.is_new_cycle;
    }
    public void setIs_new_cycle(boolean is_new_cycle) {
        this.is_new_cycle = is_new_cycle;
    }
    public double getRemain_usage() {
        return this.remain_usage;
    }
    public void setRemain_usage(double remain_usage) {
        this.remain_usage = remain_usage;
    }
    public double getTotal_usage() {
        return this.total_usage;
    }
    public void setTotal_usage(double total_usage) {
        this.total_usage = total_usage;
    }
    public long getCurrency_id() {
        return this.currency_id;
    }
    public void setCurrency_id(long currency_id) {
        this.currency_id = currency_id;
    }
    public Date getDue_date() {
        return this.due_date;
    }
    public void setDue_date(Date due_date) {
        this.due_date = due_date;
    }
    public int getPrint_count() {
        return this.print_count;
    }
    public void setPrint_count(int print_count) {
        this.print_count = print_count;
    }
    public double getLast_due_amount() {
        return this.last_due_amount;
    }
    public void setLast_due_amount(double last_due_amount) {
        this.last_due_amount = last_due_amount;
    }
    public double getLast_service_due_amount() {
        return this.last_service_due_amount;
    }
    public void setLast_service_due_amount(double last_service_due_amount) {
        this.last_service_due_amount = last_service_due_amount;
    }
    public double getTotal_amount() {
        return this.total_amount;
    }
    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }
    public double getSettle_amount() {
        return this.settle_amount;
    }
    public void setSettle_amount(double settle_amount) {
        this.settle_amount = settle_amount;
    }
    public double getDiscount_usage() {
        return this.discount_usage;
    }
    public void setDiscount_usage(double discount_usage) {
        this.discount_usage = discount_usage;
    }
    public String getDiscount_usage_name() {
        return this.discount_usage_name;
    }
    public void setDiscount_usage_name(String discount_usage_name) {
        this.discount_usage_name = discount_usage_name;
    }
    public double getDiscount_amount() {
        return this.discount_amount;
    }
    public void setDiscount_amount(double discount_amount) {
        this.discount_amount = discount_amount;
    }
    public String getDiscount_amount_name() {
        return this.discount_amount_name;
    }
    public void setDiscount_amount_name(String discount_amount_name) {
        this.discount_amount_name = discount_amount_name;
    }
    public String getInvoice_title() {
        return this.invoice_title;
    }
    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }
    public Date getStart_pay_date() {
        return this.start_pay_date;
    }
    public void setStart_pay_date(Date start_pay_date) {
        this.start_pay_date = start_pay_date;
    }
    public double getPay_amount() {
        return this.pay_amount;
    }
    public void setPay_amount(double pay_amount) {
        this.pay_amount = pay_amount;
    }
    public Date getPay_date() {
        return this.pay_date;
    }
    public void setPay_date(Date pay_date) {
        this.pay_date = pay_date;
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
    public float getWater_pressure() {
        return this.water_pressure;
    }
    public void setWater_pressure(float water_pressure) {
        this.water_pressure = water_pressure;
    }
    /** To-one relationship, resolved on first access. */
    @Generated(hash = 1136971437)
    public Customer getCustomer() {
        Long __key = this.customer_id;
        if (customer__resolvedKey == null || !customer__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CustomerDao targetDao = daoSession.getCustomerDao();
            Customer customerNew = targetDao.load(__key);
            synchronized (this) {
                customer = customerNew;
                customer__resolvedKey = __key;
            }
        }
        return customer;
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 1896004174)
    public void setCustomer(Customer customer) {
        synchronized (this) {
            this.customer = customer;
            customer_id = customer == null ? null : customer.getId();
            customer__resolvedKey = customer_id;
        }
    }
    /** To-one relationship, resolved on first access. */
    @Generated(hash = 667758101)
    public Currency getCurrency() {
        long __key = this.currency_id;
        if (currency__resolvedKey == null || !currency__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CurrencyDao targetDao = daoSession.getCurrencyDao();
            Currency currencyNew = targetDao.load(__key);
            synchronized (this) {
                currency = currencyNew;
                currency__resolvedKey = __key;
            }
        }
        return currency;
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 629317177)
    public void setCurrency(@NotNull Currency currency) {
        if (currency == null) {
            throw new DaoException(
                    "To-one property 'currency_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.currency = currency;
            currency_id = currency.getCurrency_id();
            currency__resolvedKey = currency_id;
        }
    }
    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Generated(hash = 294683024)
    public List<InvoiceDetail> getInvoice_details() {
        if (invoice_details == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            InvoiceDetailDao targetDao = daoSession.getInvoiceDetailDao();
            List<InvoiceDetail> invoice_detailsNew = targetDao._queryInvoice_Invoice_details(customer_id);
            synchronized (this) {
                if (invoice_details == null) {
                    invoice_details = invoice_detailsNew;
                }
            }
        }
        return invoice_details;
    }
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated(hash = 823352212)
    public synchronized void resetInvoice_details() {
        invoice_details = null;
    }
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 128553479)
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 1942392019)
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 713229351)
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 570942465)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getInvoiceDao() : null;
    }
}
