package kh.com.e_water.spot_billing.models;

import com.google.gson.annotations.Expose;

import kh.com.e_water.spot_billing.dao.CustomerServiceChargeDao;
import kh.com.e_water.spot_billing.dao.DaoSession;
import kh.com.e_water.spot_billing.dao.InvoiceDao;
import kh.com.e_water.spot_billing.dao.InvoiceDetailDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.ToOne;

@Entity(nameInDb = "tbl_invoice_detail")
public class InvoiceDetail {
    @Id
    @Expose
    Long invoice_detail_id;
    @Expose
    long customer_id;
    @ToOne(joinProperty = "customer_id")
    Invoice invoice;
    @Expose
    long customer_service_charge_id;
    @ToOne(joinProperty = "customer_service_charge_id")
    CustomerServiceCharge customer_service_charge;
    @Expose
    double start_usage;
    @Expose
    double end_usage;
    @Expose
    double usage;
    @Expose
    double price;
    @Expose
    long invoice_item_id;
    @Expose
    double amount;
    @Expose
    String charge_description;
    @Expose
    boolean is_price_percentage;
    /** Used to resolve relations */
    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    @Generated(hash = 103291136)
    private transient InvoiceDetailDao myDao;
    @Generated(hash = 694408149)
    private transient Long invoice__resolvedKey;
    @Generated(hash = 1299951009)
    private transient Long customer_service_charge__resolvedKey;
    @Generated(hash = 342715704)
    public InvoiceDetail(Long invoice_detail_id, long customer_id, long customer_service_charge_id, double start_usage, double end_usage, double usage, double price, long invoice_item_id, double amount, String charge_description, boolean is_price_percentage) {
        this.invoice_detail_id = invoice_detail_id;
        this.customer_id = customer_id;
        this.customer_service_charge_id = customer_service_charge_id;
        this.start_usage = start_usage;
        this.end_usage = end_usage;
        this.usage = usage;
        this.price = price;
        this.invoice_item_id = invoice_item_id;
        this.amount = amount;
        this.charge_description = charge_description;
        this.is_price_percentage = is_price_percentage;
    }
    @Generated(hash = 2145127782)
    public InvoiceDetail() {
    }
    public Long getInvoice_detail_id() {
        return this.invoice_detail_id;
    }
    public void setInvoice_detail_id(Long invoice_detail_id) {
        this.invoice_detail_id = invoice_detail_id;
    }
    public long getCustomer_id() {
        return this.customer_id;
    }
    public void setCustomer_id(long customer_id) {
        this.customer_id = customer_id;
    }
    public long getCustomer_service_charge_id() {
        return this.customer_service_charge_id;
    }
    public void setCustomer_service_charge_id(long customer_service_charge_id) {
        this.customer_service_charge_id = customer_service_charge_id;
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
    public double getUsage() {
        return this.usage;
    }
    public void setUsage(double usage) {
        this.usage = usage;
    }
    public double getPrice() {
        return this.price;
    }
    public void setPrice(double price) {
        this.price = price;
    }
    public long getInvoice_item_id() {
        return this.invoice_item_id;
    }
    public void setInvoice_item_id(long invoice_item_id) {
        this.invoice_item_id = invoice_item_id;
    }
    public double getAmount() {
        return this.amount;
    }
    public void setAmount(double amount) {
        this.amount = amount;
    }
    public String getCharge_description() {
        return this.charge_description;
    }
    public void setCharge_description(String charge_description) {
        this.charge_description = charge_description;
    }
    public boolean getIs_price_percentage() {
        return this.is_price_percentage;
    }
    public void setIs_price_percentage(boolean is_price_percentage) {
        this.is_price_percentage = is_price_percentage;
    }
    /** To-one relationship, resolved on first access. */
    @Generated(hash = 1923193501)
    public Invoice getInvoice() {
        long __key = this.customer_id;
        if (invoice__resolvedKey == null || !invoice__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            InvoiceDao targetDao = daoSession.getInvoiceDao();
            Invoice invoiceNew = targetDao.load(__key);
            synchronized (this) {
                invoice = invoiceNew;
                invoice__resolvedKey = __key;
            }
        }
        return invoice;
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 2073629704)
    public void setInvoice(@NotNull Invoice invoice) {
        if (invoice == null) {
            throw new DaoException(
                    "To-one property 'customer_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.invoice = invoice;
            customer_id = invoice.getCustomer_id();
            invoice__resolvedKey = customer_id;
        }
    }
    /** To-one relationship, resolved on first access. */
    @Generated(hash = 1276399779)
    public CustomerServiceCharge getCustomer_service_charge() {
        long __key = this.customer_service_charge_id;
        if (customer_service_charge__resolvedKey == null || !customer_service_charge__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CustomerServiceChargeDao targetDao = daoSession.getCustomerServiceChargeDao();
            CustomerServiceCharge customer_service_chargeNew = targetDao.load(__key);
            synchronized (this) {
                customer_service_charge = customer_service_chargeNew;
                customer_service_charge__resolvedKey = __key;
            }
        }
        return customer_service_charge;
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 531861596)
    public void setCustomer_service_charge(@NotNull CustomerServiceCharge customer_service_charge) {
        if (customer_service_charge == null) {
            throw new DaoException(
                    "To-one property 'customer_service_charge_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.customer_service_charge = customer_service_charge;
            customer_service_charge_id = customer_service_charge.getCustomer_service_charge_id();
            customer_service_charge__resolvedKey = customer_service_charge_id;
        }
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
    @Generated(hash = 1158412503)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getInvoiceDetailDao() : null;
    }
}
