/*
 * Reads and writes UnBlockCustomer rows through greenDAO. It offers a lookup by ID, an update that
 * stamps CREATE_ON with the current time inside a transaction, and a list for one area and pole
 * filtered by order status and a search keyword.
 */
package kh.com.e_water.spot_billing.logics

import java.util.Calendar

import kh.com.e_water.spot_billing.dao.DaoSession
import kh.com.e_water.spot_billing.dao.UnBlockCustomerDao
import kh.com.e_water.spot_billing.models.UnBlockCustomer

class UnBlockCustomerLogic(_session: DaoSession) : DbLogic<UnBlockCustomer>(_session, UnBlockCustomer::class.java) {

    /**
     * greenDAO's unique() fails when more than one row matches. It gives null when none does.
     */
    fun findByCustomerId(id: Long): UnBlockCustomer? {
        val qb = _session.unBlockCustomerDao.queryBuilder()
        qb.where(UnBlockCustomerDao.Properties.ID.eq(id))

        return qb.unique()
    }

    /**
     * Uses update, not insert, so it changes the row that has the entity's key rather than adding
     * one. CREATE_ON is reset to now on every save.
     */
    fun saveCustomer(customer: UnBlockCustomer) {
        val db = _session.database
        try {
            // Any exception goes on to the caller after endTransaction has rolled back.
            db.beginTransaction()

            val today = Calendar.getInstance()
            customer.setCREATE_ON(today.getTime())
            _session.unBlockCustomerDao.update(customer)
            // Reached only when update returns normally; without this call, endTransaction rolls
            // the write back.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun loadCustomerByRoad(
        area: String,
        pole: String,
        isBlock: Boolean,
        keyword: String
    ): MutableList<UnBlockCustomer>? {
        // Wrapping keyword in % turns LIKE into a substring match. An empty keyword gives %% and
        // matches any non-null meter code, full name or customer code.
        val kw = "%${keyword}%"
        val qb = _session.unBlockCustomerDao.queryBuilder()

        // isBlock selects ORDER_RELAY_STATUS 3, otherwise 2. All other conditions are the same in
        // both branches, are ANDed together, and order results by BOX_CODE.
        if (isBlock) {
            qb.where(
                UnBlockCustomerDao.Properties.AREA_CODE.eq(area),
                UnBlockCustomerDao.Properties.POLE_CODE.eq(pole),
                UnBlockCustomerDao.Properties.ORDER_RELAY_STATUS.eq(3),
                qb.or(
                    UnBlockCustomerDao.Properties.METER_CODE.like(kw),
                    UnBlockCustomerDao.Properties.FULL_NAME.like(kw),
                    UnBlockCustomerDao.Properties.CUSTOMER_CODE.like(kw)
                )
            ).orderAsc(UnBlockCustomerDao.Properties.BOX_CODE)

            return qb.list()
        }

        qb.where(
            UnBlockCustomerDao.Properties.AREA_CODE.eq(area),
            UnBlockCustomerDao.Properties.POLE_CODE.eq(pole),
            UnBlockCustomerDao.Properties.ORDER_RELAY_STATUS.eq(2),
            qb.or(
                UnBlockCustomerDao.Properties.METER_CODE.like(kw),
                UnBlockCustomerDao.Properties.FULL_NAME.like(kw),
                UnBlockCustomerDao.Properties.CUSTOMER_CODE.like(kw)
            )
        ).orderAsc(UnBlockCustomerDao.Properties.BOX_CODE)

        return qb.list()
    }
}
