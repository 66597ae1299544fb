package kh.com.e_water.spot_billing.models;

import com.google.gson.annotations.Expose;

import kh.com.e_water.spot_billing.dao.DaoSession;
import kh.com.e_water.spot_billing.dao.PriceDao;
import kh.com.e_water.spot_billing.dao.PriceDetailDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.ToOne;

@Entity(nameInDb = "tbl_price_detail")
public class PriceDetail {
    @Expose
    Long price_detail_id;
    @Expose
    long price_id;
    @ToOne(joinProperty = "price_id")
    Price price;
    @Expose
    double start_usage;
    @Expose
    double end_usage;
    @Expose
    double rate;
    @Expose
    boolean is_allow_fixed_amount;
    @Expose
    double fixed_amount;
    /** Used to resolve relations */
    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    @Generated(hash = 1882506429)
    private transient PriceDetailDao myDao;
    @Generated(hash = 1564144330)
    private transient Long price__resolvedKey;
    @Generated(hash = 1881136258)
    public PriceDetail(Long price_detail_id, long price_id, double start_usage, double end_usage, double rate, boolean is_allow_fixed_amount, double fixed_amount) {
        this.price_detail_id = price_detail_id;
        this.price_id = price_id;
        this.start_usage = start_usage;
        this.end_usage = end_usage;
        this.rate = rate;
        this.is_allow_fixed_amount = is_allow_fixed_amount;
        this.fixed_amount = fixed_amount;
    }
    @Generated(hash = 1864894116)
    public PriceDetail() {
    }
    public Long getPrice_detail_id() {
        return this.price_detail_id;
    }
    public void setPrice_detail_id(Long price_detail_id) {
        this.price_detail_id = price_detail_id;
    }
    public long getPrice_id() {
        return this.price_id;
    }
    public void setPrice_id(long price_id) {
        this.price_id = price_id;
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
    public double getRate() {
        return this.rate;
    }
    public void setRate(double rate) {
        this.rate = rate;
    }
    public boolean getIs_allow_fixed_amount() {
        return this.is_allow_fixed_amount;
    }
    public void setIs_allow_fixed_amount(boolean is_allow_fixed_amount) {
        this.is_allow_fixed_amount = is_allow_fixed_amount;
    }
    public double getFixed_amount() {
        return this.fixed_amount;
    }
    public void setFixed_amount(double fixed_amount) {
        this.fixed_amount = fixed_amount;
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
    @Generated(hash = 1561745187)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPriceDetailDao() : null;
    }
}
