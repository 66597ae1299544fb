package kh.com.e_water.spot_billing.models;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

import kh.com.e_water.spot_billing.dao.CustomerDao;
import kh.com.e_water.spot_billing.dao.CustomerServiceChargeDao;
import kh.com.e_water.spot_billing.dao.DaoSession;
import kh.com.e_water.spot_billing.dao.DiscountDao;
import kh.com.e_water.spot_billing.dao.HistoryUsageDao;
import kh.com.e_water.spot_billing.dao.InvoiceDao;
import kh.com.e_water.spot_billing.dao.LoraMeterDao;
import kh.com.e_water.spot_billing.dao.PriceDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.JoinProperty;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.ToOne;

@Entity(
        indexes = {
                @Index(value = "id DESC", unique = true)
        },
        nameInDb = "tbl_customer"
)
public class Customer {
    @Id
    @Property(nameInDb = "id")
    @Expose
    Long id;
    @Expose
    Long customer_id;
    @Expose
    String customer_code;
    @Expose
    String customer_name;
    @Expose
    String meter_code;
    @Expose
    String ampere;
    @Expose
    Long status_id;
    @Expose
    String status_name;
    @Expose
    String type;
    @Expose
    String phone;
    @Expose
    Date last_collect_usage_date;
    @Expose
    String address;
    @Expose
    String area;
    @Expose
    String pole;
    @Expose
    String box;

    @Expose
    long price_id;
    @Expose(deserialize = false, serialize = false)
    @ToOne(joinProperty = "price_id")
    Price price;

    @Expose
    long invoice_customer_id;
    @Expose(deserialize = false, serialize = false)
    @ToOne(joinProperty = "invoice_customer_id")
    Customer invoice_customer;

    @Expose
    long usage_customer_id;
    @Expose(deserialize = false, serialize = false)
    @ToOne(joinProperty = "usage_customer_id")
    Customer usage_customer;

    @Expose
    boolean is_collected;

    @Expose
    long ewater_status;
    @Expose
    long bank_status;

    Date collected_date;

    @Expose(deserialize = false, serialize = false)
    @ToOne(joinProperty = "customer_id")
    HistoryUsage history_usage;
    @Expose(deserialize = false, serialize = false)
    @ToOne(joinProperty = "customer_id")
    Invoice invoice;
    @Expose(deserialize = false, serialize = false)
    @ToOne(joinProperty = "customer_id")
    Discount discount;
    @ToOne(joinProperty = "customer_id")
    LoraMeter loraMeter;
    @Expose(deserialize = false, serialize = false)
    @ToMany(joinProperties = @JoinProperty(name = "customer_id", referencedName = "customer_id"))
    List<CustomerServiceCharge> customer_service_charges;

    /** Used to resolve relations */
    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CustomerDao myDao;

    private transient Long price__resolvedKey;
    private transient Long invoice_customer__resolvedKey;
    private transient Long usage_customer__resolvedKey;
    private transient Long history_usage__resolvedKey;
    private transient Long invoice__resolvedKey;
    private transient Long discount__resolvedKey;
    private transient Long loraMeter__resolvedKey;

    @Generated(hash = 534959649)
    public Customer(Long id, Long customer_id, String customer_code, String customer_name,
            String meter_code, String ampere, Long status_id, String status_name, String type,
            String phone, Date last_collect_usage_date, String address, String area, String pole,
            String box, long price_id, long invoice_customer_id, long usage_customer_id,
            boolean is_collected, long ewater_status, long bank_status, Date collected_date) {
        this.id = id;
        this.customer_id = customer_id;
        this.customer_code = customer_code;
        this.customer_name = customer_name;
        this.meter_code = meter_code;
        this.ampere = ampere;
        this.status_id = status_id;
        this.status_name = status_name;
        this.type = type;
        this.phone = phone;
        this.last_collect_usage_date = last_collect_usage_date;
        this.address = address;
        this.area = area;
        this.pole = pole;
        this.box = box;
        this.price_id = price_id;
        this.invoice_customer_id = invoice_customer_id;
        this.usage_customer_id = usage_customer_id;
        this.is_collected = is_collected;
        this.ewater_status = ewater_status;
        this.bank_status = bank_status;
        this.collected_date = collected_date;
    }

    @Generated(hash = 1510125394)
    public Customer() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCustomer_id() {
        return this.customer_id;
    }

    public void setCustomer_id(Long customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_code() {
        return this.customer_code;
    }

    public void setCustomer_code(String customer_code) {
        this.customer_code = customer_code;
    }

    public String getCustomer_name() {
        return this.customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getMeter_code() {
        return this.meter_code;
    }

    public void setMeter_code(String meter_code) {
        this.meter_code = meter_code;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return this.area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPole() {
        return this.pole;
    }

    public void setPole(String pole) {
        this.pole = pole;
    }

    public String getBox() {
        return this.box;
    }

    public void setBox(String box) {
        this.box = box;
    }

    public long getPrice_id() {
        return this.price_id;
    }

    public void setPrice_id(long price_id) {
        this.price_id = price_id;
    }

    public long getInvoice_customer_id() {
        return this.invoice_customer_id;
    }

    public void setInvoice_customer_id(long invoice_customer_id) {
        this.invoice_customer_id = invoice_customer_id;
    }

    public long getUsage_customer_id() {
        return this.usage_customer_id;
    }

    public void setUsage_customer_id(long usage_customer_id) {
        this.usage_customer_id = usage_customer_id;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    @Generated(hash = 2039652724)
    public Price getPrice() {
        long __key = this.price_id;
        if (price__resolvedKey == null || !price__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PriceDao targetDao = daoSession.getPriceDao();
            Price priceNew = targetDao.load(__key);
            synchronized (this) {
                price = priceNew;
                price__resolvedKey = __key;
            }
        }
        return price;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @Generated(hash = 1383782950)
    public void setPrice(@NotNull Price price) {
        if (price == null) {
            throw new DaoException(
                    "To-one property 'price_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.price = price;
            price_id = price.getPrice_id();
            price__resolvedKey = price_id;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    @Generated(hash = 534101194)
    public Customer getInvoice_customer() {
        long __key = this.invoice_customer_id;
        if (invoice_customer__resolvedKey == null
                || !invoice_customer__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CustomerDao targetDao = daoSession.getCustomerDao();
            Customer invoice_customerNew = targetDao.load(__key);
            synchronized (this) {
                invoice_customer = invoice_customerNew;
                invoice_customer__resolvedKey = __key;
            }
        }
        return invoice_customer;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @Generated(hash = 1827393421)
    public void setInvoice_customer(@NotNull Customer invoice_customer) {
        if (invoice_customer == null) {
            throw new DaoException(
                    "To-one property 'invoice_customer_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.invoice_customer = invoice_customer;
            invoice_customer_id = invoice_customer.getId();
            invoice_customer__resolvedKey = invoice_customer_id;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    @Generated(hash = 1107856256)
    public Customer getUsage_customer() {
        long __key = this.usage_customer_id;
        if (usage_customer__resolvedKey == null
                || !usage_customer__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CustomerDao targetDao = daoSession.getCustomerDao();
            Customer usage_customerNew = targetDao.load(__key);
            synchronized (this) {
                usage_customer = usage_customerNew;
                usage_customer__resolvedKey = __key;
            }
        }
        return usage_customer;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @Generated(hash = 1934656505)
    public void setUsage_customer(@NotNull Customer usage_customer) {
        if (usage_customer == null) {
            throw new DaoException(
                    "To-one property 'usage_customer_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.usage_customer = usage_customer;
            usage_customer_id = usage_customer.getId();
            usage_customer__resolvedKey = usage_customer_id;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    @Generated(hash = 210166099)
    public HistoryUsage getHistory_usage() {
        Long __key = this.customer_id;
        if (history_usage__resolvedKey == null
                || !history_usage__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HistoryUsageDao targetDao = daoSession.getHistoryUsageDao();
            HistoryUsage history_usageNew = targetDao.load(__key);
            synchronized (this) {
                history_usage = history_usageNew;
                history_usage__resolvedKey = __key;
            }
        }
        return history_usage;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @Generated(hash = 1592996460)
    public void setHistory_usage(HistoryUsage history_usage) {
        synchronized (this) {
            this.history_usage = history_usage;
            customer_id = history_usage == null ? null : history_usage
                    .getCustomer_id();
            history_usage__resolvedKey = customer_id;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    @Generated(hash = 917218061)
    public Invoice getInvoice() {
        Long __key = this.customer_id;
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

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @Generated(hash = 1108364955)
    public void setInvoice(Invoice invoice) {
        synchronized (this) {
            this.invoice = invoice;
            customer_id = invoice == null ? null : invoice.getCustomer_id();
            invoice__resolvedKey = customer_id;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Generated(hash = 726880130)
    public List<CustomerServiceCharge> getCustomer_service_charges() {
        if (customer_service_charges == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CustomerServiceChargeDao targetDao = daoSession.getCustomerServiceChargeDao();
            List<CustomerServiceCharge> customer_service_chargesNew = targetDao
                    ._queryCustomer_Customer_service_charges(customer_id);
            synchronized (this) {
                if (customer_service_charges == null) {
                    customer_service_charges = customer_service_chargesNew;
                }
            }
        }
        return customer_service_charges;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    @Generated(hash = 339564746)
    public synchronized void resetCustomer_service_charges() {
        customer_service_charges = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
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
     * Convenient call for {@link AbstractDao#refresh(Object)}.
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
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 713229351)
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * To-one relationship, resolved on first access.
     */
    @Generated(hash = 1386257607)
    public Discount getDiscount() {
        Long __key = this.customer_id;
        if (discount__resolvedKey == null
                || !discount__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DiscountDao targetDao = daoSession.getDiscountDao();
            Discount discountNew = targetDao.load(__key);
            synchronized (this) {
                discount = discountNew;
                discount__resolvedKey = __key;
            }
        }
        return discount;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @Generated(hash = 206761177)
    public void setDiscount(Discount discount) {
        synchronized (this) {
            this.discount = discount;
            customer_id = discount == null ? null : discount.getCustomer_id();
            discount__resolvedKey = customer_id;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 675210610)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCustomerDao() : null;
    }

    public boolean getIs_collected() {
        return this.is_collected;
    }

    public void setIs_collected(boolean is_collected) {
        this.is_collected = is_collected;
    }

    public Date getCollected_date() {
        return this.collected_date;
    }

    public void setCollected_date(Date collected_date) {
        this.collected_date = collected_date;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    @Generated(hash = 622005318)
    public LoraMeter getLoraMeter() {
        Long __key = this.customer_id;
        if (loraMeter__resolvedKey == null
                || !loraMeter__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LoraMeterDao targetDao = daoSession.getLoraMeterDao();
            LoraMeter loraMeterNew = targetDao.load(__key);
            synchronized (this) {
                loraMeter = loraMeterNew;
                loraMeter__resolvedKey = __key;
            }
        }
        return loraMeter;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @Generated(hash = 1111094848)
    public void setLoraMeter(LoraMeter loraMeter) {
        synchronized (this) {
            this.loraMeter = loraMeter;
            customer_id = loraMeter == null ? null : loraMeter.getCustomer_id();
            loraMeter__resolvedKey = customer_id;
        }
    }

    public String getAmpere() {
        return ampere;
    }

    public void setAmpere(String ampere) {
        this.ampere = ampere;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus_id(Long status_id) {
        this.status_id = status_id;
    }

    public void setLast_collect_usage_date(Date last_collect_usage_date) {
        this.last_collect_usage_date = last_collect_usage_date;
    }

    public Long getStatus_id() {
        return status_id;
    }

    public Date getLast_collect_usage_date() {
        return last_collect_usage_date;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getEwater_status() {
        return this.ewater_status;
    }

    public void setEwater_status(long ewater_status) {
        this.ewater_status = ewater_status;
    }

    public long getBank_status() {
        return this.bank_status;
    }

    public void setBank_status(long bank_status) {
        this.bank_status = bank_status;
    }
}
