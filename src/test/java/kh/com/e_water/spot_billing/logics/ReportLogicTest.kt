/*
 * Checks the ReportLogic summaries against the sample after two changes: customer 101's reading at
 * 120 is saved, and the relay status of unblock row 1 is changed. Each assertion turns the report
 * rows into short strings or compares data objects, so an area's order and counts are checked
 * together.
 */
package kh.com.e_water.spot_billing.logics

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.SendDataStatus
import kh.com.e_water.spot_billing.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Sample: A01 holds 101 and 102 (both P01), A02 holds 103 (P03); block order for 101 (A01/P01),
// unblock order for 103 (A02/P03).
@RunWith(RobolectricTestRunner::class)
class ReportLogicTest {
    @Test
    fun summariesPerAreaAndRoad() {
        val session = App.instance.session!!
        TestSupport.importSample()
        val customers = CustomerLogic(session)
        // 120 - 112 = 8 units saved for 101, so A01 has 1 of its 2 customers collected.
        customers.calculateTotalAmount(customers.findByCustomerId(101), 120.0, false, false, null, null, save = true)
        val unblock = UnBlockCustomerLogic(session)
        // After this save, A01's block order counts as done (totalBlocked 1 in the unblock
        // summary).
        unblock.saveCustomer(unblock.findByCustomerId(1)!!.apply { METER_RELAY_STATUS = 3 })
        val r = ReportLogic(session)

        // Each entry reads area, total customers and collected customers. Areas come in code
        // order.
        assertEquals(listOf("A01 2 1", "A02 1 0"), r.collectedSummary().map { "${it.areaCode} ${it.total} ${it.collected}" })
        assertEquals(listOf("A02 1 0"), r.collectedSummary("A02").map { "${it.areaCode} ${it.total} ${it.collected}" })
        // The uncollected customers are 102 and 103. Filtering on A01 leaves only 102.
        assertEquals(listOf(102L, 103L), r.customerNonCollectUsage().map { it.id })
        assertEquals(listOf(102L), r.customerNonCollectUsage("A01").map { it.id })
        assertEquals(listOf(101L), r.customerCollected(SendDataStatus.PENDING, SendDataStatus.ALL, "A01").map { it.id })
        // Nothing has been sent yet, so no customer matches SENT.
        assertEquals(0, r.customerCollected(SendDataStatus.ALL, SendDataStatus.SENT).size)

        assertEquals(listOf("A01 1 1 0 0", "A02 0 0 1 0"), r.unBlockSummary().map {
            "${it.areaCode} ${it.totalBlock} ${it.totalBlocked} ${it.totalUnblock} ${it.totalUnblocked}"
        })
        assertEquals(listOf("A01", "A02"), r.getArea())
        assertEquals(listOf("P03"), r.getRoad(2, "A02"))

        assertEquals(listOf(ReportLogic.AutoReadArea("A01", 1, 1, 2), ReportLogic.AutoReadArea("A02", 1, 0, 1)), r.autoReadAreaSummary())
        assertEquals(listOf(ReportLogic.AutoReadRoad("P01", 1, 2)), r.autoReadRoadSummary("A01"))
    }
}
