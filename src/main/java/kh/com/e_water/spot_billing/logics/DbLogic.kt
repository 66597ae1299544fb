/*
 * Wraps a greenDAO session with key-based load, insert, update and delete for one entity type,
 * plus bulk import and export of the billing data. Import walks a list of roots inside one
 * transaction. For each table group a root carries, it drops, recreates and refills those tables,
 * and it returns how many customer and block/unblock rows it wrote. Export reads the current
 * tables back into one root, and a flag chooses which records go with it.
 */
package kh.com.e_water.spot_billing.logics

import com.google.gson.GsonBuilder

import kh.com.e_water.spot_billing.dao.CompanyDao
import kh.com.e_water.spot_billing.dao.CurrencyDao
import kh.com.e_water.spot_billing.dao.CustomerDao
import kh.com.e_water.spot_billing.dao.CustomerServiceChargeDao
import kh.com.e_water.spot_billing.dao.DaoSession
import kh.com.e_water.spot_billing.dao.DiscountDao
import kh.com.e_water.spot_billing.dao.HistoryUsageDao
import kh.com.e_water.spot_billing.dao.InvoiceDao
import kh.com.e_water.spot_billing.dao.InvoiceDetailDao
import kh.com.e_water.spot_billing.dao.LoraMeterDao
import kh.com.e_water.spot_billing.dao.PriceDao
import kh.com.e_water.spot_billing.dao.PriceDetailDao
import kh.com.e_water.spot_billing.dao.PriceExtraChargeDao
import kh.com.e_water.spot_billing.dao.UnBlockCustomerDao
import kh.com.e_water.spot_billing.models.Company
import kh.com.e_water.spot_billing.models.CustomerServiceCharge
import kh.com.e_water.spot_billing.models.HistoryUsage
import kh.com.e_water.spot_billing.models.Invoice
import kh.com.e_water.spot_billing.models.InvoiceDetail
import kh.com.e_water.spot_billing.models.RootDb
import kh.com.e_water.spot_billing.models.UnBlockCustomer

import org.greenrobot.greendao.database.Database

/**
 * E is the entity type handled by find, add, edit and remove; clazz names it for loading by key,
 * while insert, update and delete pass the object itself to the session.
 */
open class DbLogic<E> {
    private val clazz: Class<E>
    var _session: DaoSession
    val BACKUP_PATH = "/backups/apps/e_water"

    constructor(session: DaoSession, clazz: Class<E>) {
        _session = session
        this.clazz = clazz
    }

    open fun find(id: Long): E {
        return _session.load(clazz, id)
    }

    /**
     * Inserts, then loads the entity back by the row id that insert returned, so the caller gets
     * the instance the session holds for that key.
     */
    fun add(obj: E): E {
        return _session.load(clazz, _session.insert(obj))
    }

    fun edit(obj: E) {
        _session.update(obj)
    }

    fun remove(obj: E) {
        _session.delete(obj)
    }

    /**
     * Takes the first stored company; first() throws NoSuchElementException when the company table
     * is empty.
     */
    fun company(): Company = _session.companyDao.loadAll().first()

    /**
     * import data from list root db
     * return total imported customers and block/unblock records
     */
    fun importData(data: List<RootDb>): Int {
        // Counts only customer and block/unblock rows: a root with 4 customers and 2 block records
        // adds 6, while prices, invoices and companies add nothing.
        var total = 0
        val db: Database
        db = _session.database
        try {
            // An empty list skips the backup and the transaction entirely and returns 0.
            if (data.size != 0) {
                backup()
                db.beginTransaction()
                for (rootDb in data) {
                    // A group is replaced only when its list is non-null. A non-null but empty
                    // list still clears the table, and a later root in the list overwrites
                    // whatever an earlier root loaded for the same group.
                    if (rootDb.company != null) {
                        CompanyDao.dropTable(db, true)
                        CompanyDao.createTable(db, true)
                        for (co in rootDb.company!!) {
                            _session.insert(co)
                        }
                    }
                    // A price list also resets the currency, discount, usage history, meter,
                    // service-charge and price detail tables. Each of their lists must then be
                    // non-null, because a failed !! throws and the whole import is rolled back.
                    if (rootDb.price != null) {
                        CurrencyDao.dropTable(db, true)
                        CustomerServiceChargeDao.dropTable(db, true)
                        DiscountDao.dropTable(db, true)
                        HistoryUsageDao.dropTable(db, true)
                        LoraMeterDao.dropTable(db, true)
                        PriceDao.dropTable(db, true)
                        PriceDetailDao.dropTable(db, true)
                        PriceExtraChargeDao.dropTable(db, true)
                        CurrencyDao.createTable(db, true)
                        CustomerServiceChargeDao.createTable(db, true)
                        DiscountDao.createTable(db, true)
                        HistoryUsageDao.createTable(db, true)
                        DiscountDao.createTable(db, true)
                        LoraMeterDao.createTable(db, true)
                        PriceDao.createTable(db, true)
                        PriceDetailDao.createTable(db, true)
                        PriceExtraChargeDao.createTable(db, true)
                        for (pri in rootDb.price!!) _session.insert(pri)
                        for (pd in rootDb.price_detail!!) _session.insert(pd)
                        for (ec in rootDb.extra_charge!!) _session.insert(ec)
                        for (cur in rootDb.currency!!) _session.insert(cur)
                        for (hy in rootDb.usage_history!!) _session.insert(hy)
                        for (dis in rootDb.discount!!) _session.insert(dis)
                        for (cc in rootDb.customer_service_charge!!) _session.insert(
                            cc
                        )
                    }
                    if (rootDb.customer != null) {
                        CustomerDao.dropTable(db, true)
                        CustomerDao.createTable(db, true)
                        for (customer in rootDb.customer!!) {
                            _session.insert(customer)
                        }
                        total += rootDb.customer!!.size
                    }
                    // Invoices and their details are replaced together, so invoice_detail must be
                    // non-null whenever invoice is.
                    if (rootDb.invoice != null) {
                        InvoiceDao.dropTable(db, true)
                        InvoiceDetailDao.dropTable(db, true)
                        InvoiceDao.createTable(db, true)
                        InvoiceDetailDao.createTable(db, true)
                        for (invoice in rootDb.invoice!!) {
                            _session.insert(invoice)
                        }
                        for (detail in rootDb.invoice_detail!!) _session.insert(detail)
                    }
                    // Unlike the other groups, an empty block/unblock list leaves the existing
                    // records untouched.
                    if (rootDb.block_unblock != null && rootDb.block_unblock!!.size > 0) {
                        UnBlockCustomerDao.dropTable(db, true)
                        UnBlockCustomerDao.createTable(db, true)
                        for (unBlockCustomer in rootDb.block_unblock!!) {
                            _session.insert(unBlockCustomer)
                        }
                        total += rootDb.block_unblock!!.size
                    }
                }
                // Success is marked only after every root is written, so an exception above leaves
                // the transaction uncommitted and ending it rolls back all drops and inserts.
                db.setTransactionSuccessful()
            }
        } finally {
            // Guarded because an empty import never begins a transaction.
            if (db.inTransaction()) db.endTransaction()
        }
        return total
    }

    fun exportData(isUsage: Boolean): RootDb {
        val gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .excludeFieldsWithoutExposeAnnotation()
            .disableHtmlEscaping()
            .create()
        val company = _session.companyDao.loadAll()
        // Only customers flagged as collected are exported, and the invoices below come from these
        // same customers.
        val customers = _session.customerDao
            .queryBuilder()
            .where(CustomerDao.Properties.Is_collected.eq(true))
            .list()
        val prices = _session.priceDao.loadAll()
        val price_details = _session.priceDetailDao.loadAll()
        val extra_charges = _session.priceExtraChargeDao.loadAll()
        val currency = _session.currencyDao.loadAll()
        val history = ArrayList<HistoryUsage>()
        val discount = _session.discountDao.loadAll()
        val customerServiceCharge = ArrayList<CustomerServiceCharge>()
        val invoiceDetails = ArrayList<InvoiceDetail>()
        var invoices: MutableList<Invoice> = ArrayList()
        var unBlockCustomers: MutableList<UnBlockCustomer> = ArrayList()
        // false exports all block/unblock records and no invoices. true exports the invoice of
        // each collected customer plus its details, and throws if any such customer has no
        // invoice.
        if (isUsage == false) {
            unBlockCustomers = _session.unBlockCustomerDao.loadAll()
        } else {
            invoices = customers.map { it.invoice }.toMutableList()
            for (invoice in invoices) {
                invoiceDetails.addAll(invoice!!.invoice_details)
            }
        }
        // Arguments are positional, so this order must match the RootDb constructor.
        return RootDb(
            customers,
            prices,
            price_details,
            extra_charges,
            currency,
            history,
            discount,
            invoices,
            unBlockCustomers,
            invoiceDetails,
            company,
            customerServiceCharge
        )
    }

    fun backup() {

    }

    fun clearBackup() {
    }

}
