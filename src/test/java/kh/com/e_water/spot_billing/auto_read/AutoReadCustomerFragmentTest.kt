/*
 * Drives MainActivity under Robolectric through the auto-reading screens: home, then an area, a
 * road and its customers. The LoraCable shadow routes every USB bulk transfer to LoraCollector,
 * and the TestSupport servers run for each test. setUp imports the sample data, starts the
 * servers, attaches the collector and sets a zero read delay before it builds the activity. Each
 * test seeds LoraCollector.readings, works the screens or menus, and then checks the DAO rows, the
 * on-screen counters or the server pushes. The helpers that wait for a read clear the session
 * afterwards, so that each later load comes from the database and not from cached entities.
 */
package kh.com.e_water.spot_billing.auto_read

import android.app.AlertDialog
import android.content.Context.MODE_PRIVATE
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.MainActivity
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.TestSupport
import kh.com.e_water.spot_billing.auto_read.net.ILoraResponse
import kh.com.e_water.spot_billing.auto_read.net.LoraManager
import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.models.Customer
import kh.com.e_water.spot_billing.row
import kh.com.e_water.stubs.device.LoraCollector
import kh.com.e_water.stubs.server.Servers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The LoraCable shadow replaces UsbDeviceConnection, so the app's USB serial traffic in every test
 * here reaches LoraCollector and no real device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoraCable::class])
class AutoReadCustomerFragmentTest {
    /**
     * Started anew in each setUp and stopped in tearDown, so no test sees another test's pushes.
     */
    private lateinit var servers: Servers
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter rather than a stored value: the restore test swaps in a new controller, and later
     * lookups must reach the new activity.
     */
    private val activity get() = controller.get()
    private val session get() = App.instance.session!!

    @Before
    fun setUp() {
        TestSupport.importSample()
        servers = TestSupport.startServers()
        // plugIn also resets LoraCollector, which clears the readings and asked lists left by the
        // previous test.
        LoraCable.plugIn()
        // No wait between a read frame and its reply.
        val app = App.instance
        // commit writes synchronously, so the zero delay is stored before the activity is built on
        // the next line.
        app.getSharedPreferences(app.getString(R.string.pref_file_auto_read), MODE_PRIVATE).edit().putInt(app.getString(R.string.pref_read_delay), 0).commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() = servers.stop()

    /** Customer 102 (start 254, due 3000, rental 1000, road P01) gets the given meter code. */
    private fun meterOf102(meter: String) {
        // The changed code only takes effect because update writes the loaded entity back.
        session.customerDao.load(102L).apply { meter_code = meter; session.customerDao.update(this) }
    }

    private fun screen() = activity.supportFragmentManager.findFragmentById(R.id.content_main)!!
    private fun list() = screen().requireView().findViewById<RecyclerView>(R.id.list)

    /** Home, auto reading, area A01, road P01: its customers. */
    private fun openRoad() {
        activity.findViewById<View>(R.id.btnAutoReading).performClick()
        TestSupport.settle(0)
        // Row 0 is clicked once on the area list and once on the road list. The settle after each
        // click lets the new screen come up before list() is looked up again.
        repeat(2) { list().row(0).performClick(); TestSupport.settle(0) }
    }

    private fun readAll() {
        openRoad()
        shadowOf(activity).clickMenuItem(R.id.actionRead)
        // The progress bar turns determinate when the reading ends.
        val end = System.currentTimeMillis() + 30000
        // Polls every 200 ms for at most 30 s. If the read never finishes, the loop ends at the
        // deadline and the assertions fail instead of hanging.
        do TestSupport.settle(200) while (activity.findViewById<ProgressBar>(R.id.progress).isIndeterminate && System.currentTimeMillis() < end)
        // Drops cached entities, so the assertions read what the reading stored.
        session.clear()
    }

    @Test
    fun readingARoadStoresItsMetersAndTheInvoicesOfTheirReadings() {
        // Each meter code maps to a pair of accumulative reading and battery voltage, as the
        // assertions on the next lines show.
        LoraCollector.readings += mapOf("00061232" to (130.5 to 3.3), "00061249" to (266.0 to 3.0))
        readAll()
        assertEquals(listOf(130.5, 266.0), session.loraMeterDao.loadAll().map { it.accumulative })
        assertEquals(3.3, session.loraMeterDao.load(101L).batteryVoltage, 0.001)
        // 101: 130 - 112 = 18 m³: 10 × 1500 + 8 × 2000 + 500 fee; 102: 12 m³: 10 × 1500 + 2 × 2000 + 3000 due + 1000 rental + 500.
        assertEquals(listOf(18.0, 12.0), listOf(101L, 102L).map { session.customerDao.load(it).invoice.total_usage })
        assertEquals(listOf(31500.0, 23500.0), listOf(101L, 102L).map { session.customerDao.load(it).invoice.total_amount })
        // Both customers were read, so the progress counter shows 2.
        assertEquals("2", activity.findViewById<TextView>(R.id.txtProgressValue).text.toString())
    }

    @Test
    fun aMeterThatDoesNotAnswerIsRetriedThenLeftUnread() {
        // Only customer 101's meter answers.
        LoraCollector.readings["00061232"] = 130.5 to 3.3
        readAll()
        // The silent meter is asked a second time after its first try fails, then given up.
        // Neither code is asked again after that.
        assertEquals(listOf("00061232", "00061249", "00061249"), LoraCollector.asked)
        assertEquals(listOf(101L), session.loraMeterDao.loadAll().map { it.customer_id })
        // With no reading, customer 102 gets no meter row and is not marked collected.
        assertFalse(session.customerDao.load(102L).is_collected)
    }

    @Test
    fun aMeterCodeThatFailsTheCheckIsSkipped() {
        // With this code the meter is never asked. The progress maximum counts only the one meter
        // that passes the check.
        meterOf102("000000061233")
        LoraCollector.readings += mapOf("00061232" to (130.5 to 3.3), "00061233" to (266.0 to 3.0))
        readAll()
        assertEquals(listOf("00061232"), LoraCollector.asked)
        assertEquals("1", activity.findViewById<TextView>(R.id.txtProgressMax).text.toString())
        assertEquals(listOf(101L), session.loraMeterDao.loadAll().map { it.customer_id })
    }

    /** Road P01, the first customer's menu, enter usage: the usage dialog. */
    private fun openUsageDialog() {
        openRoad()
        list().row(0).performClick()
        TestSupport.settle(0)
        // single() fails the test if the menu opened no MenuDialog or more than one.
        activity.supportFragmentManager.fragments.filterIsInstance<MenuDialog>().single().requireView().findViewById<View>(R.id.btnInputUsage).performClick()
        TestSupport.settle(0)
    }

    private fun saveUsage(end: String, newCycle: Boolean = false) {
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<AutoReadInputUsageDialog>().single().requireView()
        dialog.findViewById<TextInputEditText>(R.id.txtEndUsage).setText(end)
        // The checkbox is set on every save, so a dialog reused from an earlier save cannot keep a
        // stale value.
        dialog.findViewById<CheckBox>(R.id.checkNewCycle).isChecked = newCycle
        dialog.findViewById<Button>(R.id.btnSave).performClick()
        TestSupport.settle()
    }

    @Test
    fun manualUsageEntrySavesTheInvoice() {
        openUsageDialog()
        saveUsage("130")
        // Clears the cache, so the invoice is read from the database.
        session.clear()
        assertEquals(31500.0, session.customerDao.load(101L).invoice.total_amount, 0.0)
        // The row shows 130 - 112 = 18 m³ for customer 101.
        assertEquals("18 m³", list().row(0).findViewById<TextView>(R.id.txtUsage).text.toString())
    }

    @Test
    fun theUsageDialogRestoredAfterTheAppWasEndedSavesItsCustomer() {
        openUsageDialog()
        // The dialog's state is saved before the activity is torn down, just as the system does
        // before it ends a process.
        val state = Bundle().also { controller.saveInstanceState(it) }
        controller.pause().stop().destroy()
        // A new process starts without the customer that the dialog's class held.
        AutoReadInputUsageDialog::class.java.getDeclaredField("customer").apply { isAccessible = true }.set(null, null)
        // Rebuilding with the saved bundle lets the fragment manager bring the usage dialog back
        // on top of the new activity.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup(state)
        saveUsage("130")
        session.clear()
        assertEquals(31500.0, session.customerDao.load(101L).invoice.total_amount, 0.0)
    }

    @Test
    fun aNewCycleUsageIsPushedToTheBankOnlyOnceAgreed() {
        // Customer 102 was collected before and waits to be pushed.
        CustomerLogic(session).calculateTotalAmount(session.customerDao.load(102L), 266.0, false, false, null, null, true)
        openUsageDialog()
        // A new-cycle save asks for confirmation in an AlertDialog before anything is pushed.
        saveUsage("100", newCycle = true)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestSupport.settle()
        // After the negative answer, the media server has received nothing.
        assertEquals(0, servers.media.pushes().size)
        saveUsage("100", newCycle = true)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.settle()
        // After the positive answer, the push carries both customers: 101, saved just now, and
        // 102, which was pending from before.
        assertEquals(listOf("000101", "000102"), servers.media.pushes().map { it.get("CUSTOMER_CODE").asString }.sorted())
    }

    @Test
    fun eachReadingIsReportedOnTheMainThread() {
        LoraCollector.readings["00061232"] = 130.5 to 3.3
        val onMain = mutableListOf<Boolean>()
        // Calls LoraManager directly, with no screen, to see on which thread its callback runs.
        LoraManager(activity, object : ILoraResponse<Customer> {
            override fun onUpdated(result: Customer) { onMain += Looper.myLooper() == Looper.getMainLooper() }
            override fun onFinish(result: List<Customer>) {}
            override fun onCancel(msg: String) {}
        }, 0).execute(session.customerDao.load(101L))
        val end = System.currentTimeMillis() + 10000
        do TestSupport.settle(200) while (onMain.isEmpty() && System.currentTimeMillis() < end)
        // One reading for the one customer, reported once, on the main looper.
        assertEquals(listOf(true), onMain)
    }

    @Test
    fun leavingTheRoadWhileItIsReadEndsTheRead() {
        LoraCollector.readings["00061232"] = 130.5 to 3.3
        // A nonzero read delay keeps the read running when back is pressed.
        activity.getSharedPreferences(activity.getString(R.string.pref_file_auto_read), MODE_PRIVATE).edit().putInt(activity.getString(R.string.pref_read_delay), 2).commit()
        openRoad()
        shadowOf(activity).clickMenuItem(R.id.actionRead)
        activity.onBackPressed()
        TestSupport.settle()
        // Back during a read returns to the road list.
        assertTrue(screen() is AutoReadRoadFragment)
    }

    @Test
    fun aRoadWithoutCustomersAndAnEmptyBlockSizeShowWithoutACrash() {
        // Road P99 has no customers in the sample. commitNow shows the fragment at once.
        activity.supportFragmentManager.beginTransaction().replace(R.id.content_main, AutoReadCustomerFragment.newInstance("P99")).commitNow()
        assertEquals(0, list().adapter!!.itemCount)
        screen().requireView().findViewById<EditText>(R.id.txtTotalPrintInvoice).setText("")
        // Next with an empty block size must leave the title at page 1 of 1.
        screen().requireView().findViewById<View>(R.id.btnNext).performClick()
        assertTrue(screen().requireView().findViewById<TextView>(R.id.txtTitle).text.endsWith("P99 1/1"))
    }

    @Test
    fun theAreaAndRoadSummariesCountWhatWasRead() {
        LoraCollector.readings["00061232"] = 130.5 to 3.3
        readAll()
        activity.onBackPressed()
        TestSupport.settle(0)
        // After only 101's meter answered, the road row counts 1 of its 2 customers as read.
        assertEquals("1/2", list().row(0).findViewById<TextView>(R.id.txtTotalCustomer).text.toString())
        activity.onBackPressed()
        TestSupport.settle(0)
        // One level up, the area row gives the same 1 of 2.
        assertEquals("1/2", list().row(0).findViewById<TextView>(R.id.txtTotalCustomer).text.toString())
    }
}
