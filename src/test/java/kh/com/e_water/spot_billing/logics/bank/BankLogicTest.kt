/*
 * Pushes collected customers to the bank endpoint of the TestSupport servers. Before each test,
 * collectTwo stores a db key and a Bluetooth name, imports the sample, and saves readings of 12
 * units for the first two customers. push runs Push2B24, lets the app settle, and reports whether
 * the callback was called. bankStatus reloads each customer to read the status that was written.
 */
package kh.com.e_water.spot_billing.logics.bank

import android.bluetooth.BluetoothAdapter
import androidx.preference.PreferenceManager
import java.util.Date
import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.TestSupport
import kh.com.e_water.spot_billing.logics.CustomerLogic
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BankLogicTest {
    /**
     * Started as the test object is built. JUnit builds a new object for each test, and stop()
     * ends these servers afterwards.
     */
    private val servers = TestSupport.startServers()
    private val session get() = App.instance.session!!

    @Before
    fun collectTwo() {
        val app = App.instance
        // The key BR01 and the adapter name SPOT-7 come back as branchCode and device in the
        // pushed rows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_db_key), "BR01").commit()
        BluetoothAdapter.getDefaultAdapter().setName("SPOT-7")
        TestSupport.importSample()
        val logic = CustomerLogic(session)
        session.customerDao.loadAll().take(2).forEach {
            // Each of the two customers gets its start reading + 12, saved, which leaves it
            // pending for the bank.
            logic.calculateTotalAmount(it, it.invoice.start_usage + 12, false, false, null, null, true)
        }
    }

    @After
    fun stop() = servers.stop()

    private fun push(): Boolean {
        var answered = false
        BankLogic().Push2B24(App.instance, false, Date()) { answered = true }
        TestSupport.settle()
        return answered
    }

    /**
     * refresh reloads each cached entity, so the status is the one the push wrote, not the one
     * held in memory.
     */
    private fun bankStatus() = session.customerDao.loadAll().onEach { it.refresh() }.map { it.bank_status }

    @Test
    fun pushReachesTheServerAndMarksTheCustomersPushed() {
        assertEquals(true, push())
        val rows = servers.media.pushes()
        assertEquals(listOf("000101", "000102"), rows.map { it.get("CUSTOMER_CODE").asString }.sorted())
        assertEquals(setOf("BR01|SPOT-7"), rows.map { it.get("branchCode").asString + "|" + it.get("device").asString }.toSet())
        assertEquals("SWU-000101", rows.first { it.get("CUSTOMER_CODE").asString == "000101" }.get("NEW_CODE").asString)
        // The two pushed customers reach status 1. The third was never collected and stays at 0.
        assertEquals(listOf(1L, 1L, 0L), bankStatus())
    }

    @Test
    fun failedPushLeavesThemPending() {
        // An error status first (the sync server has no bank push), then no server at all.
        val sync = "http://127.0.0.1:${servers.sync.port()}/"
        TestSupport.pointAt(sync, sync)
        assertEquals(true, push())
        // After an error response, the callback still runs and both customers get status 2.
        assertEquals(listOf(2L, 2L, 0L), bankStatus())
        servers.stop()
        assertEquals(true, push())
        // With no server at all, the callback runs too and the statuses stay at 2.
        assertEquals(listOf(2L, 2L, 0L), bankStatus())
    }
}
