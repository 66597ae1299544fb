/*
 * Reads customers from a greenDAO session, computes and optionally stores a customer's bill, and
 * manages the flags that mark collected customers for sending. Billing runs through
 * calculateTotalAmount in a fixed order: usage from the meter reading plus any carried remainder,
 * then a discount, then the price tiers, then extra-charge bands chosen by the tier total, then
 * per-customer service charges. With save set, it rewrites the invoice lines and the invoice
 * inside one transaction. Saving marks the customer collected and sets bank_status and
 * ewater_status to pending. getCollectedCustomers selects rows by bank_status, and
 * updatePushedCustomers and updateDataSentToEWater rewrite those statuses with raw SQL.
 * setAllAsCollected runs the saving path over every customer.
 */
package kh.com.e_water.spot_billing.logics

import com.google.android.gms.maps.model.LatLng
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kh.com.e_water.spot_billing.SendDataStatus
import kh.com.e_water.spot_billing.dao.CustomerDao
import kh.com.e_water.spot_billing.dao.DaoSession
import kh.com.e_water.spot_billing.models.Customer
import kh.com.e_water.spot_billing.models.InvoiceDetail
import kh.com.e_water.spot_billing.models.UnBlockCustomer
import kotlin.math.floor
import kotlin.math.max

/**
 * Customer queries and billing built on DbLogic for the Customer entity; every method works
 * through the shared _session, its DAOs and its database handle.
 */
class CustomerLogic(_session: DaoSession) : DbLogic<Customer>(_session, Customer::class.java) {
    /**
     * Flat row filled by getCollectedCustomers from a raw join of customer, invoice and currency;
     * its field names match the query's column aliases.
     */
    class TBL_LOG_CUSTOMER(
        var CUSTOMER_ID: Int,
        var CUSTOMER_CODE: String?,
        var CUSTOMER_NAME: String?,
        var METER_CODE: String?,
        var STATUS_ID: Int,
        var CURRENCY: String?,
        var TOTAL_RECORD: Int,
        var TOTAL_AMOUNT: Double,
        var NEW_CODE: String?,
        var DUE_DATE: Date?,
        var EXT_DATA: String?,
        var PHONE_NO: String?
    )

    /**
     * Matches the customer_id column, not the row id that nextCustomer and previousCustomer step
     * through; greenDAO's unique() fails if more than one row matches.
     */
    fun findByCustomerId(id: Long): Customer {
        return _session.customerDao.queryBuilder()
            .where(CustomerDao.Properties.Customer_id.eq(id)).unique()
    }

    /**
     * True only when both values are equal and at least one is non-null, so two nulls never count
     * as a match.
     */
    private fun exist(a: String?, b: String?): Boolean {
        return if (a != null) {
            a == b
        } else if (b != null) {
            b == a
        } else {
            false
        }
    }

    /**
     * Loads every customer and scans them in memory, returning the first row that passes any of
     * three checks, tried in order. The first compares the customer code with the formatted
     * customer code. The second strips leading zeros from the customer code by numeric parsing, so
     * "00123" becomes "123", and compares it with the formatted meter code. The third compares the
     * meter code with the formatted meter code, ignoring case. Returns null when nothing matches.
     */
    fun findCustomer(code: String): Customer? {
        val meter = formatMeter(code)
        val customer = formatCustomer(code)

        _session.customerDao.queryBuilder().list().forEach {
            if (exist(it.customer_code, customer)) return it
            if (exist(it.customer_code?.toBigIntegerOrNull()?.toString(), meter)) return it
            if (it.meter_code.toUpperCase() == meter.toUpperCase()) return it
        }

        return null
    }

    /**
     * Steps to the neighbour by adding one to the row id, not by querying for the next existing
     * id; with no current customer it starts from the lowest id.
     */
    fun nextCustomer(currentCustomer: Customer?): Customer? {
        if (currentCustomer == null) return firstCustomer()
        return find(currentCustomer.id!! + 1)
    }

    /**
     * Mirror of nextCustomer: it subtracts one from the id, and with no current customer it starts
     * from the highest id.
     */
    fun previousCustomer(currentCustomer: Customer?): Customer? {
        if (currentCustomer == null) return lastCustomer()
        return find(currentCustomer.id!! - 1)
    }

    private fun firstCustomer(): Customer? {
        return _session.customerDao.queryBuilder()
            .orderAsc(CustomerDao.Properties.Id)
            .limit(1)
            .unique()
    }

    private fun lastCustomer(): Customer? {
        return _session.customerDao.queryBuilder()
            .orderDesc(CustomerDao.Properties.Id)
            .limit(1)
            .unique()
    }

    /**
     * Computes the bill for one reading and returns the tier charges plus the extra charges; with
     * save set it also persists the result. totalCharge starts from invoice.last_due_amount and
     * extraCharge from invoice.last_service_due_amount, so both carried balances always appear in
     * the returned total.
     */
    fun calculateTotalAmount(
        customer: Customer,
        endUsage: Double,
        isNewCycle: Boolean,
        isPaid: Boolean,
        latLng: LatLng?,
        waterPressure: Float?,
        save: Boolean = false
    ): Double {
        // Rebuilt from scratch on each call and written to the database only when save is true.
        val invoiceDetails = mutableListOf<InvoiceDetail>()

        val isStandardRating = customer.price.is_standard_rating
        val usage = calculateUsage(customer, endUsage, isNewCycle)
        // remain_usage from the invoice is added before the discount and the tiers, so a carried
        // remainder is billed at tier rates.
        val totalUsage = usage + customer.invoice.remain_usage

        var discountUsage = 0.0
        var discountUsageName = customer.discount?.discount_name ?: ""

        // Percentage discounts are rounded down to whole units: 10 percent of 25 gives floor(2.5)
        // = 2. A fixed discount is used as is. With no discount neither branch runs and the
        // discount stays zero.
        if (customer.discount?.is_percentage == true) {
            discountUsage = floor((customer.discount?.discount_value!! / 100.0) * totalUsage)
        } else if (customer.discount?.is_percentage == false) {
            discountUsage = customer.discount?.discount_value!!
        }

        // Clamped at zero so a discount larger than the usage cannot give negative usage;
        // continuing the example, 25 minus 2 leaves 23.
        val totalAfterDiscount = max(0.0, totalUsage - discountUsage)

        // Adds a zero-amount line that names the discount and carries its usage, so the invoice
        // shows it beside the tier lines.
        if (discountUsage > 0.0) {
            invoiceDetails.add(
                InvoiceDetail(
                    null,
                    customer.invoice.customer_id,
                    0L,
                    0.0,
                    0.0,
                    discountUsage,
                    1.0,
                    -1L,
                    0.0,
                    discountUsageName,
                    false
                )
            )
        }

        // Starts from the previous due amount, so the extra-charge bands below are matched against
        // the tiers plus this carried amount.
        var totalCharge = 0.0
        totalCharge += customer.invoice.last_due_amount

        var chargeName: String
        // Numbers the tier labels. It is not incremented when a fixed-amount tier ends the current
        // iteration.
        var tiered = 1

        // Tiers are walked in ascending start_usage order, which the standard branch depends on to
        // split usage across consecutive ranges.
        customer.price.price_details.sortedBy { it.start_usage }.forEach {

            // An end_usage of -1 marks an open top tier, and it is replaced by a very large bound
            // for comparisons. This local name hides the endUsage parameter only inside the loop;
            // the save block below uses the parameter.
            val endUsage = if (it.end_usage == -1.0) 100000000.0 else it.end_usage
            chargeName = "តំលៃទឹកកំរិត$tiered"

            // Standard rating splits the usage across every tier it reaches. Otherwise only the
            // one tier containing the usage applies, and all of the usage is billed at that tier's
            // rate.
            if (isStandardRating) {
                if (totalAfterDiscount >= it.start_usage) {
                    // A fixed amount replaces metering only when there is no discount and the
                    // whole usage fits inside this tier.
                    if (it.is_allow_fixed_amount && discountUsage == 0.0 && totalAfterDiscount <= endUsage) {
                        val usageToCharge = totalAfterDiscount
                        val chargeAmount = it.fixed_amount
                        totalCharge += chargeAmount
                        invoiceDetails.add(
                            InvoiceDetail(
                                null,
                                customer.invoice.customer_id,
                                0L,
                                it.start_usage,
                                totalAfterDiscount,
                                usageToCharge,
                                it.fixed_amount,
                                0L,
                                chargeAmount,
                                chargeName,
                                false
                            )
                        )
                        // a fixed-amount tier does not advance the tier counter
                        return@forEach
                    } else {
                        // tiered rating: charge only the part of the usage that falls in this tier
                        if (totalAfterDiscount <= endUsage || it.end_usage == -1.0) {
                            // Tier bounds are inclusive, so a tier starting above zero adds one
                            // unit to count its first value. Take tiers 0-10 at rate 1, 11-20 at
                            // rate 2 and 21 upward at rate 3, with a usage of 25. Only the top
                            // tier takes this branch, giving (25 - 21) + 1 = 5 units costing 15.
                            val usageToCharge = (totalAfterDiscount - it.start_usage) + if (it.start_usage == 0.0) {
                                0.0
                            } else {
                                1.0
                            }
                            val amount = (it.rate * usageToCharge)

                            totalCharge += amount

                            invoiceDetails.add(
                                InvoiceDetail(
                                    null,
                                    customer.invoice.customer_id,
                                    0L,
                                    it.start_usage,
                                    it.end_usage,
                                    usageToCharge,
                                    it.rate,
                                    0L,
                                    amount,
                                    chargeName,
                                    false
                                )
                            )
                        } else {
                            // The usage runs past this tier, so the whole tier is billed. In the
                            // same example the first tier gives (10 - 0) + 0 = 10 units costing 10
                            // and the second gives (20 - 11) + 1 = 10 units costing 20, for 45 in
                            // all.
                            val usageToCharge = (endUsage - it.start_usage) + if (it.start_usage == 0.0) {
                                0.0
                            } else {
                                1.0
                            }
                            val amount = (it.rate * usageToCharge)

                            totalCharge += amount

                            invoiceDetails.add(
                                InvoiceDetail(
                                    null,
                                    customer.invoice.customer_id,
                                    0L,
                                    it.start_usage,
                                    it.end_usage,
                                    usageToCharge,
                                    it.rate,
                                    0L,
                                    amount,
                                    chargeName,
                                    false
                                )
                            )
                        }
                    }
                }
            } else {
                // Both ends are inclusive. With the example tiers, a usage of 15 matches only the
                // 11-20 tier and is billed as 15 units at rate 2, giving 30.
                if ((totalAfterDiscount >= it.start_usage) && (totalAfterDiscount <= endUsage)) {
                    if (it.is_allow_fixed_amount && (discountUsage == 0.0)) {
                        val usageToCharge = totalAfterDiscount
                        val chargeAmount = it.fixed_amount
                        totalCharge += chargeAmount
                        invoiceDetails.add(
                            InvoiceDetail(
                                null,
                                customer.invoice.customer_id,
                                0L,
                                0.0,
                                totalAfterDiscount,
                                usageToCharge,
                                it.fixed_amount,
                                0L,
                                chargeAmount,
                                chargeName,
                                false
                            )
                        )
                        // a fixed-amount tier does not advance the tier counter
                        return@forEach
                    } else {
                        val usageToCharge = totalAfterDiscount
                        val amount = (totalAfterDiscount * it.rate)

                        totalCharge += amount

                        invoiceDetails.add(
                            InvoiceDetail(
                                null,
                                customer.invoice.customer_id,
                                0L,
                                0.0,
                                totalAfterDiscount,
                                usageToCharge,
                                it.rate,
                                0L,
                                amount,
                                chargeName,
                                false
                            )
                        )
                    }
                }
            }

            // Reached for every tier that did not take the fixed-amount path, including tiers the
            // usage never reached.
            tiered++
        }

        // The last service due is carried once, whether or not an extra-charge band matches.
        var extraCharge = customer.invoice.last_service_due_amount

        // Bands are matched against totalCharge before the service charges below are added, so
        // those charges never move a customer into another band. A percentage band takes that
        // share of totalCharge: with totalCharge 45 and a 10 percent band, 4.5 is added.
        customer.price.price_extra_charges.forEach {
            // Both band limits are inclusive. Every matching band applies.
            if (totalCharge >= it.charge_after && totalCharge <= it.charge_before) {
                val rate =
                    if (it.charge_by_percentage) it.charge_value * totalCharge / 100f else it.charge_value

                extraCharge += rate

                invoiceDetails.add(
                    InvoiceDetail(
                        null,
                        customer.invoice.customer_id,
                        0L,
                        0.0,
                        0.0,
                        1.0,
                        it.charge_value,
                        it.invoice_item_id,
                        rate,
                        it.charge_description,
                        it.charge_by_percentage
                    )
                )
            }
        }

        // Service charges go into totalCharge after band matching, and each gets its own line
        // carrying the service charge id.
        customer.customer_service_charges.forEach {
            totalCharge += it.amount

            invoiceDetails.add(
                InvoiceDetail(
                    null,
                    customer.invoice.customer_id,
                    it.customer_service_charge_id,
                    0.0,
                    0.0,
                    1.0,
                    it.amount,
                    it.invoice_item_id,
                    it.amount,
                    it.charge_description,
                    false
                )
            )
        }

        // Writes everything in one SQLite transaction: old invoice lines are deleted, new ones
        // inserted, then the customer and invoice are updated. If any step throws, endTransaction
        // in finally rolls everything back and the exception continues to the caller.
        if (save) {
            val db = _session.database

            try {
                db.beginTransaction()

                customer.invoice.invoice_details.forEach {
                    it.delete()
                }

                invoiceDetails.forEach {
                    _session.invoiceDetailDao.insert(it)
                }

                // collected_date comes from the device clock; updatePushedCustomers later compares
                // it with a cutoff time.
                val currentCalendar = Calendar.getInstance()
                val currentDatetime = currentCalendar.time

                customer.collected_date = currentDatetime
                customer.is_collected = true
                customer.bank_status = SendDataStatus.PENDING.value
                customer.ewater_status = SendDataStatus.PENDING.value

                customer.invoice.end_usage = endUsage
                customer.invoice.is_new_cycle = isNewCycle
                customer.invoice.total_usage = totalUsage
                customer.invoice.discount_usage = discountUsage
                customer.invoice.discount_usage_name = discountUsageName
                // Amount discounts are cleared on every save; only the usage discount from this
                // calculation is stored.
                customer.invoice.discount_amount = 0.0
                customer.invoice.discount_amount_name = ""
                customer.invoice.total_amount = totalCharge + extraCharge

                // By default settle_amount is the sum of the two amounts, each formatted for the
                // currency on its own. When the first extra-charge row has is_merge_invoice set,
                // the combined amount is formatted once instead. Only the first row's flag is
                // consulted.
                customer.invoice.settle_amount =
                    formatCurrency(totalCharge, customer.invoice.currency) +
                            formatCurrency(extraCharge, customer.invoice.currency)

                val extraChargeData = customer.price.price_extra_charges
                if (extraChargeData.isNotEmpty()) {
                    if (extraChargeData.first().is_merge_invoice) {
                        customer.invoice.settle_amount =
                            formatCurrency(totalCharge + extraCharge, customer.invoice.currency)
                    }
                }

                // Location and pressure are overwritten only when supplied, so a null keeps what
                // the invoice already holds.
                if (latLng != null) {
                    customer.invoice.latitude = latLng.latitude
                    customer.invoice.longitude = latLng.longitude
                }

                if (waterPressure != null) {
                    customer.invoice.water_pressure = waterPressure
                }

                // A paid bill records the full settle amount and uses the collection time as the
                // pay date. Otherwise pay_amount is zeroed and pay_date is left unchanged.
                if (isPaid) {
                    customer.invoice.pay_amount = customer.invoice.settle_amount
                    customer.invoice.pay_date = customer.collected_date
                } else {
                    customer.invoice.pay_amount = 0.0
                }

                _session.customerDao.update(customer)
                _session.invoiceDao.update(customer.invoice)

                db.setTransactionSuccessful()

            } finally {
                // Runs whether or not the save succeeded. Resetting the cached detail list and
                // refreshing both entities reloads the in-memory objects from the database, so
                // callers see the stored state, or the rolled-back state after a failure.
                db.endTransaction()

                customer.invoice.resetInvoice_details()
                customer.invoice.refresh()
                customer.refresh()
            }
        }

        // Returned even without save; it is the raw sum, not the formatted settle_amount.
        return totalCharge + extraCharge
    }

    /**
     * Persists invoice changes made by the caller, then reloads the invoice from the database.
     */
    fun updatePrint(customer: Customer) {
        _session.invoiceDao.update(customer.invoice)
        customer.invoice.refresh()
    }

    /**
     * Returns only customers whose box equals one fixed code, refreshing each invoice so it
     * reflects the stored row.
     */
    fun loadLoraCustomer(): List<Customer>? {

        val customers = _session.customerDao.queryBuilder()
            .where(CustomerDao.Properties.Box.eq("S00L026"))
            .list()

        customers.forEach {
            it.invoice.refresh()
        }

        return customers
    }

    /**
     * Matches the given value exactly against the Pole column.
     */
    fun loadCustomerByRoad(pole: String): List<Customer>? {
        return _session.customerDao.queryBuilder()
            .where(CustomerDao.Properties.Pole.eq(pole))
            .list()
    }

    /**
     * Returns every stored unblock record without filtering.
     */
    fun loadAllUnBlockCustomers(): List<UnBlockCustomer>? {

        return _session.unBlockCustomerDao.queryBuilder()
            .list()
    }

    /**
     * Returns an empty list when there is no company row or the first company has no bank payment
     * code, since that code prefixes every NEW_CODE. Otherwise it selects collected customers
     * whose bank_status is 2, the value updatePushedCustomers writes when is_pushed is false,
     * joined to their invoice and currency. TOTAL_RECORD is the constant 1 on each row.
     */
    fun getCollectedCustomers(): List<TBL_LOG_CUSTOMER>? {
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val tblLogCustomers = mutableListOf<TBL_LOG_CUSTOMER>()

        val company = _session.companyDao.queryBuilder().list()
        if (company.isNullOrEmpty()) {
            return tblLogCustomers
        }

        val companyCode = company.first().bank_payment_code
        if (companyCode.isNullOrEmpty()) {
            return tblLogCustomers
        }

        val query =
            "SELECT\n" +
                    "\tc.customer_id AS CUSTOMER_ID,\n" +
                    "\tc.customer_code AS CUSTOMER_CODE,\n" +
                    "\tc.customer_name AS CUSTOMER_NAME,\n" +
                    "\tc.meter_code AS METER_CODE,\n" +
                    "\tc.status_id STATUS_ID,\n" +
                    "\tcr.currency_code AS CURRENCY,\n" +
                    "\t1 AS TOTAL_RECORD,\n" +
                    "\ti.settle_amount AS TOTAL_AMOUNT,\n" +
                    "\tc.customer_code AS NEW_CODE,\n" +
                    "\ti.due_date AS DUE_DATE,\n" +
                    "\tc.ampere, \n" +
                    "\tc.area, \n" +
                    "\tc.box, \n" +
                    "\tc.phone AS PHONE_NO\n" +
                    "FROM tbl_customer c\n" +
                    "INNER JOIN tbl_invoice i ON c.customer_id = i.customer_id\n" +
                    "INNER JOIN tbl_currency cr ON i.currency_id = cr.currency_id\n" +
                    "WHERE c.is_collected = 1 AND c.bank_status = 2"

        // Column indices are looked up once before the loop. ampere, area and box have no alias,
        // so they are looked up by their lowercase column names.
        val data = _session.database.rawQuery(query, null)

        val customerIdIndex = data.getColumnIndex("CUSTOMER_ID")
        val customerCodeIndex = data.getColumnIndex("CUSTOMER_CODE")
        val customerNameIndex = data.getColumnIndex("CUSTOMER_NAME")
        val meterCodeIndex = data.getColumnIndex("METER_CODE")
        val statusIdIndex = data.getColumnIndex("STATUS_ID")
        val currencyIndex = data.getColumnIndex("CURRENCY")
        val totalRecordIndex = data.getColumnIndex("TOTAL_RECORD")
        val totalAmountIndex = data.getColumnIndex("TOTAL_AMOUNT")
        val newCodeIndex = data.getColumnIndex("NEW_CODE")
        val dueDateIndex = data.getColumnIndex("DUE_DATE")
        val boxIndex = data.getColumnIndex("box")
        val ampareIndex = data.getColumnIndex("ampere")
        val areaIndex = data.getColumnIndex("area")
        val phoneNoIndex = data.getColumnIndex("PHONE_NO")

        // An empty result skips the loop and returns an empty list.
        if(data.moveToFirst()) {
            do {
                val customerID = data.getInt(customerIdIndex)
                val customerCode = data.getString(customerCodeIndex)
                val customerName = data.getString(customerNameIndex)
                val meterCode = data.getString(meterCodeIndex)
                val statusID = data.getInt(statusIdIndex)
                val currency = data.getString(currencyIndex)
                val totalAmount = data.getDouble(totalAmountIndex)
                val totalRecord = data.getInt(totalRecordIndex)
                // For example, a company code "AB" and a customer code "001" give "AB-001".
                val newCode = companyCode + "-" + data.getString(newCodeIndex)
                // due_date is read as text and parsed as epoch milliseconds.
                val dueDate = Date(data.getString(dueDateIndex).toLong())
                // Packs ampere, area and box into one string of key and value fields separated by
                // '|' and '^', with PHASE always written as 1.
                val extData =
                    "{|AMPARE|:|" + data.getString(ampareIndex) + "|^ |PHASE|:|" + "1" + "|^ |AREA|:|" + data.getString(
                        areaIndex
                    ) + "|^ |BOX|:|" + data.getString(boxIndex) + "|}"
                val phoneNo = data.getString(phoneNoIndex)

                val tblLogCustomer = TBL_LOG_CUSTOMER(
                    CUSTOMER_ID = customerID,
                    CUSTOMER_CODE = customerCode,
                    CUSTOMER_NAME = customerName,
                    METER_CODE = meterCode,
                    STATUS_ID = statusID,
                    CURRENCY = currency,
                    TOTAL_RECORD = totalRecord,
                    TOTAL_AMOUNT = totalAmount,
                    NEW_CODE = newCode,
                    DUE_DATE = dueDate,
                    EXT_DATA = extData,
                    PHONE_NO = phoneNo
                )

                tblLogCustomers.add(tblLogCustomer)
            } while (data.moveToNext())
        }
        data.close()

        return tblLogCustomers
    }

    /**
     * Marks every collected customer whose collected_date is at or before the cutoff: 1 when
     * pushed, otherwise 2, which makes them eligible again for getCollectedCustomers. The cutoff
     * is written into the SQL as epoch milliseconds.
     */
    fun updatePushedCustomers(is_pushed: Boolean, date: Date) {
        val query = "UPDATE tbl_customer SET bank_status = ${
            if (is_pushed) 1 else 2
        } WHERE is_collected = 1 AND collected_date <= ${date.time}"

        _session.database.execSQL(query)
    }

    /**
     * Applies the same status switch to ewater_status, for every collected customer and with no
     * date limit.
     */
    fun updateDataSentToEWater(is_pushed: Boolean) {
        //update all collected customers
        val query = "UPDATE tbl_customer SET ewater_status = ${
            if (is_pushed) 1 else 2
        } WHERE is_collected = 1"

        _session.database.execSQL(query)
    }

    /**
     * Bills and saves every customer with a random usage of 1 to 100 units above the invoice's
     * start reading, unpaid and without location or pressure. Each customer is saved in its own
     * transaction, so a failure stops the loop and leaves earlier customers saved. The callback
     * receives msg, which is never changed, both on the empty path and after the loop.
     */
    fun setAllAsCollected(onResponse: ((msg: String) -> Unit)? = null) {
        var msg = ""

        val customers = _session.customerDao.queryBuilder().list()

        if (customers.isNullOrEmpty()) {
            onResponse?.invoke(msg)
            return
        }

        customers.forEach {
            val usage = (1..100).random()

            calculateTotalAmount(
                customer = it,
                endUsage = it.invoice.start_usage + usage,
                isNewCycle = false,
                isPaid = false,
                latLng = null,
                waterPressure = null,
                save = true
            )
        }

        onResponse?.invoke(msg)
    }
}
