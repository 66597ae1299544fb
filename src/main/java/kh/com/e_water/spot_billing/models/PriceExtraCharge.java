package kh.com.e_water.spot_billing.models;

import com.google.gson.annotations.Expose;

import kh.com.e_water.spot_billing.dao.DaoSession;
import kh.com.e_water.spot_billing.dao.PriceDao;
import kh.com.e_water.spot_billing.dao.PriceExtraChargeDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.ToOne;

@Entity(nameInDb = "tbl_price_extra_charge")
public class PriceExtraCharge {
    @Id
    @Expose
    Long extra_charge_id;
    @Expose
    long price_id;
    @ToOne(joinProperty = "price_id")
    Price price;
    @Expose
    long invoice_item_id;
    @Expose
    String charge_description;
    @Expose
    double charge_value;
    @Expose
    boolean charge_by_percentage;
    @Expose
    double charge_after;
    @Expose
    double charge_before;
    @Expose
    boolean is_merge_invoice;
    /** Used to resolve relations */
    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    @Generated(hash = 1002233446)
    private transient PriceExtraChargeDao myDao;
    @Generated(hash = 1564144330)
    private transient Long price__resolvedKey;
    @Generated(hash = 627924733)
    public PriceExtraCharge(Long extra_charge_id, long price_id, long invoice_item_id, String charge_description, double charge_value, boolean charge_by_percentage, double charge_after, double charge_before, boolean is_merge_invoice) {
        this.extra_charge_id = extra_charge_id;
        this.price_id = price_id;
        this.invoice_item_id = invoice_item_id;
        this.charge_description = charge_description;
        this.charge_value = charge_value;
        this.charge_by_percentage = charge_by_percentage;
        this.charge_after = charge_after;
        this.charge_before = charge_before;
        this.is_merge_invoice = is_merge_invoice;
    }
    @Generated(hash = 1840974836)
    public PriceExtraCharge() {
    }
    public Long getExtra_charge_id() {
        return this.extra_charge_id;
    }
    public void setExtra_charge_id(Long extra_charge_id) {
        this.extra_charge_id = extra_charge_id;
    }
    public long getPrice_id() {
        return this.price_id;
    }
    public void setPrice_id(long price_id) {
        this.price_id = price_id;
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
    public double getCharge_value() {
        return this.charge_value;
    }
    public void setCharge_value(double charge_value) {
        this.charge_value = charge_value;
    }
    public boolean getCharge_by_percentage() {
        return this.charge_by_percentage;
    }
    public void setCharge_by_percentage(boolean charge_by_percentage) {
        this.charge_by_percentage = charge_by_percentage;
    }
    public double getCharge_after() {
        return this.charge_after;
    }
    public void setCharge_after(double charge_after) {
        this.charge_after = charge_after;
    }
    public double getCharge_before() {
        return this.charge_before;
    }
    public void setCharge_before(double charge_before) {
        this.charge_before = charge_before;
    }
    public boolean getIs_merge_invoice() {
        return this.is_merge_invoice;
    }
    public void setIs_merge_invoice(boolean is_merge_invoice) {
        this.is_merge_invoice = is_merge_invoice;
    }
    /** To-one relationship, resolved on first access. */
    @Generated(hash = 1264503493)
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
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 57267194)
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
    @Generated(hash = 2010508456)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPriceExtraChargeDao() : null;
    }
}
