package kh.com.e_water.spot_billing.models;

import com.google.gson.annotations.Expose;

import java.util.List;

import kh.com.e_water.spot_billing.dao.DaoSession;
import kh.com.e_water.spot_billing.dao.PriceDao;
import kh.com.e_water.spot_billing.dao.PriceDetailDao;
import kh.com.e_water.spot_billing.dao.PriceExtraChargeDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;

@Entity(nameInDb = "tbl_price")
public class Price {
    @Id
    @Expose
    Long price_id;
    @Expose
    boolean is_standard_rating;
    @ToMany(referencedJoinProperty = "price_id")
    List<PriceDetail> price_details;
    @ToMany(referencedJoinProperty = "price_id")
    List<PriceExtraCharge> price_extra_charges;
    /** Used to resolve relations */
    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    @Generated(hash = 1793358454)
    private transient PriceDao myDao;
    @Generated(hash = 1172708486)
    public Price(Long price_id, boolean is_standard_rating) {
        this.price_id = price_id;
        this.is_standard_rating = is_standard_rating;
    }
    @Generated(hash = 812905808)
    public Price() {
    }
    public Long getPrice_id() {
        return this.price_id;
    }
    public void setPrice_id(Long price_id) {
        this.price_id = price_id;
    }
    public boolean getIs_standard_rating() {
        return this.is_standard_rating;
    }
    public void setIs_standard_rating(boolean is_standard_rating) {
        this.is_standard_rating = is_standard_rating;
    }
    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Generated(hash = 1614117690)
    public List<PriceDetail> getPrice_details() {
        if (price_details == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PriceDetailDao targetDao = daoSession.getPriceDetailDao();
            List<PriceDetail> price_detailsNew = targetDao._queryPrice_Price_details(price_id);
            synchronized (this) {
                if (price_details == null) {
                    price_details = price_detailsNew;
                }
            }
        }
        return price_details;
    }
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated(hash = 947750199)
    public synchronized void resetPrice_details() {
        price_details = null;
    }
    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Generated(hash = 1059913787)
    public List<PriceExtraCharge> getPrice_extra_charges() {
        if (price_extra_charges == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PriceExtraChargeDao targetDao = daoSession.getPriceExtraChargeDao();
            List<PriceExtraCharge> price_extra_chargesNew = targetDao._queryPrice_Price_extra_charges(price_id);
            synchronized (this) {
                if (price_extra_charges == null) {
                    price_extra_charges = price_extra_chargesNew;
                }
            }
        }
        return price_extra_charges;
    }
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated(hash = 1921732179)
    public synchronized void resetPrice_extra_charges() {
        price_extra_charges = null;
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
    @Generated(hash = 1089479017)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPriceDao() : null;
    }
}
