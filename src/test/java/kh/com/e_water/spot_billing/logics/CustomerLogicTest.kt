/*
 * Checks CustomerLogic against the sample tariff. The total helper calls calculateTotalAmount
 * without save, so it only computes the amount. The test of saved readings reloads after
 * session.clear to see what was written: collection flags, statuses, and rebuilt invoice details.
 * The flat-tariff test edits the sample package and imports it through DbLogic before pricing. The
 * last test checks lookup by code and navigation from one customer to the next.
 */
package kh.com.e_water.spot_billing.logics

import com.google.android.gms.maps.model.LatLng
import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.SendDataStatus
import kh.com.e_water.spot_billing.TestSupport
import kh.com.e_water.spot_billing.models.Customer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Sample tariff: 0-10 at 1500, 11 and up at 2000 (tiered), a flat extra charge of 500 for 0..1e8,
// currency with no decimals. 101 starts at 112; 102 at 254 with 3000 due and a 1000 service
// charge; 103 at 78 with a 10% usage discount.
@RunWith(RobolectricTestRunner::class)
class CustomerLogicTest {
    private val session get() = App.instance.session!!
    /**
     * A new CustomerLogic on each access; the tests rely on no state kept between calls.
     */
    private val logic get() = CustomerLogic(session)

    private fun total(id: Long, end: Double, newCycle: Boolean = false) =
        logic.calculateTotalAmount(logic.findByCustomerId(id), end, newCycle, false, null, null)

    @Test
    fun savingAReadingRewritesTheInvoice() {
        TestSupport.importSample()
        // 5 units in tier 1 = 7500, plus due 3000, extra 500 and service 1000.
        assertEquals(12000.0, logic.calculateTotalAmount(logic.findByCustomerId(102), 259.0, false, true, LatLng(11.5, 104.9), 1.5f, save = true), 0.0)
        session.clear()
        var c = logic.findByCustomerId(102)
        assertTrue(c.is_collected)
        assertEquals(SendDataStatus.PENDING.value, c.bank_status)
        assertEquals(SendDataStatus.PENDING.value, c.ewater_status)
        assertNotNull(c.collected_date)
        with(c.invoice) {
            assertEquals(259.0, end_usage, 0.0)
            assertEquals(5.0, total_usage, 0.0)
            assertEquals(12000.0, total_amount, 0.0)
            assertEquals(12000.0, settle_amount, 0.0)
            assertEquals(12000.0, pay_amount, 0.0)
            assertEquals(c.collected_date, pay_date)
            assertEquals(11.5, latitude, 0.0)
            assertEquals(1.5f, water_pressure)
            // The details come in this order: usage, extra charge, service charge.
            assertEquals(listOf(7500.0, 500.0, 1000.0), invoice_details.map { it.amount })
        }
        // 16 units: 10 x 1500 + 6 x 2000 = 27000, plus 3000 + 500 + 1000; the old rows are replaced.
        logic.calculateTotalAmount(c, 270.0, false, false, null, null, save = true)
        session.clear()
        c = logic.findByCustomerId(102)
        assertEquals(31500.0, c.invoice.total_amount, 0.0)
        assertEquals(0.0, c.invoice.pay_amount, 0.0)
        assertEquals(listOf(15000.0, 12000.0, 500.0, 1000.0), c.invoice.invoice_details.map { it.amount })
        // Four rows in the table: the earlier three were deleted, not kept beside the new ones.
        assertEquals(4, session.invoiceDetailDao.count())
    }

    @Test
    fun tieredTariffDiscountAndRollover() {
        TestSupport.importSample()
        // 127 - 112 = 15 units.
        assertEquals(25500.0, total(101, 127.0), 0.0)  // 10 x 1500 + 5 x 2000 + 500
        assertEquals(31500.0, total(103, 98.0), 0.0)   // 20 - 2 discount: 15000 + 8 x 2000 + 500
        // Rollover from 112 at 5: 999 - 112 + 5 + 1 = 893 units.
        assertEquals(15000.0 + 883 * 2000.0 + 500, total(101, 5.0, true), 0.0)
        assertEquals(112.0, logic.findByCustomerId(101).invoice.end_usage, 0.0)  // save=false writes nothing
    }

    @Test
    fun flatTariffFixedAmountAndPercentageExtraCharge() {
        val pkg = TestSupport.samplePackage().apply {
            price[0].is_standard_rating = false
            price_detail[0].is_allow_fixed_amount = true
            price_detail[0].fixed_amount = 5000.0
            extra_charge[0].charge_by_percentage = true
            extra_charge[0].charge_value = 10.0
            extra_charge[0].charge_before = 20000.0
            invoice[0].last_service_due_amount = 700.0
        }
        // importData replaces the sample tables with the edited package.
        DbLogic(session, Customer::class.java).importData(listOf(pkg))
        // 120 - 112 = 8 units. The 10% is taken on the fixed 5000, which gives 500.
        assertEquals(6200.0, total(101, 120.0), 0.0)   // fixed 5000 + 10% + last service due 700
        // 127 - 112 = 15 units. A flat rate bills all 15 at 2000, which gives 30000, plus 700. The
        // percentage charge is dropped because 30000 exceeds charge_before 20000.
        assertEquals(30700.0, total(101, 127.0), 0.0)  // 15 x 2000, above the extra-charge band
        // 88 - 78 = 10 units, less the 10% discount, leaves 9. At 1500 that is 13500, plus 10% of
        // it (1350), which gives 14850.
        assertEquals(14850.0, total(103, 88.0), 0.0)   // 10 - 1 discount: no fixed amount, 9 x 1500 + 10%
        // 259 - 254 = 5 units. The 10% is taken on 8000, which gives 800, so the total is 8000 +
        // 800 + 1000.
        assertEquals(9800.0, total(102, 259.0), 0.0)   // (3000 + 5000) + 10% + service 1000
    }

    @Test
    fun findPreviousAndNextCustomer() {
        TestSupport.importSample()
        assertEquals(102L, logic.findCustomer("102")!!.id)
        // findCustomer also finds customer 103 by one of its codes, not only by id.
        assertEquals(103L, logic.findCustomer("61256")!!.id)
        assertNull(logic.findCustomer("999"))
        // A null current customer means start at an end: next gives the first customer and
        // previous gives the last.
        assertEquals(101L, logic.nextCustomer(null)!!.id)
        assertEquals(102L, logic.nextCustomer(logic.find(101))!!.id)
        assertEquals(103L, logic.previousCustomer(null)!!.id)
        assertEquals(101L, logic.previousCustomer(logic.find(102))!!.id)
        // Past the last customer, nextCustomer returns null; it does not wrap around.
        assertNull(logic.nextCustomer(logic.find(103)))
    }
}
