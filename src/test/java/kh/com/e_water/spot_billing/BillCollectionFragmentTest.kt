/*
 * Drives the bill-collection screen of MainActivity under Robolectric against the imported sample
 * data. Each test opens the screen and finds customers by meter code or steps through them. It
 * then types readings and checks both the fields shown and what the customer DAO holds afterwards.
 * Servers start when the test instance is built and stop after each test. The sample and
 * parameters are imported before each test, but opening the screen is left to the test, so
 * preferences, permissions or history rows can be set first. Work posted to the main looper runs
 * only when a helper idles it, so every click or key press is followed by idle().
 */
package kh.com.e_water.spot_billing

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.KeyEvent
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import java.time.Duration
import kh.com.e_water.spot_billing.models.HistoryUsage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class BillCollectionFragmentTest {
    /**
     * The application object and its database session are shared by all tests; session!! fails at
     * construction if the app has no session.
     */
    private val app = App.instance
    private val session = app.session!!
    private lateinit var activity: MainActivity
    private val servers = TestSupport.startServers()

    @Before
    fun importAndOpen() {
        TestSupport.importSample()
        TestSupport.importParameters()
    }

    @After
    fun stop() = servers.stop()

    /**
     * Builds and resumes a new MainActivity, presses the bill-collection home button and idles the
     * main looper, so the fragment's views exist before any findViewById.
     */
    private fun open() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnBillCollection).performClick()
        idle()
    }

    /**
     * commit() writes at once, so a screen opened afterwards reads print_invoice as false and
     * Print saves without going through a printer.
     */
    private fun noPrinting() = PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_print_invoice), false).commit()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun type(id: Int, s: String) = activity.findViewById<TextView>(id).setText(s)
    private fun click(id: Int) { activity.findViewById<View>(id).performClick(); idle() }
    /** The hardware Enter key: its down, then its up. */
    private fun enter(id: Int) {
        val field = activity.findViewById<TextView>(id)
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        idle()
    }
    /**
     * Typing alone does not look the customer up; the Enter key on the code field does.
     */
    private fun search(code: String) {
        type(R.id.txtMeterCode, code)
        enter(R.id.txtMeterCode)
    }
    /**
     * single() throws unless exactly one HistoryFragment is attached after the History button, so
     * a second sheet left open fails the test here.
     */
    private fun historyChart(code: String): LineChart {
        search(code)
        click(R.id.btnHistory)
        return activity.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().single()
            .requireView().findViewById(R.id.lChart)
    }

    @Test
    fun findsACustomerByMeterCode() {
        open()
        search("61249")
        assertEquals("000102-Chan Sophea", text(R.id.txtCustomer))
        assertEquals("254", text(R.id.txtStart))
    }

    @Test
    @Config(shadows = [LocationServicesOnDevice::class, LocationServicesOnDevice.Availability::class, LocationServicesOnDevice.Clients::class])
    fun locationButtonPutsTheDevicesPositionIntoTheFields() {
        // Granted before open() so the screen finds the permission when it starts; the @Config
        // shadows answer the location calls with the position placed here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TestSupport.placeDevice(13.37, 103.86)
        open()
        // After Next the latitude shows the customer's saved 13.3633, which the Location button
        // must then replace with the device's 13.37.
        click(R.id.btnNext)
        assertEquals("13.3633", text(R.id.txtLatitude))
        click(R.id.btnLocation)
        assertEquals("13.37", text(R.id.txtLatitude))
        assertEquals("103.86", text(R.id.txtLongitude))
    }

    @Test
    fun movesToNextAndPreviousCustomer() {
        open()
        click(R.id.btnNext)
        assertEquals("000101-Sok Dara", text(R.id.txtCustomer))
        click(R.id.btnNext)
        assertEquals("000102-Chan Sophea", text(R.id.txtCustomer))
        click(R.id.btnPrevious)
        assertEquals("000101-Sok Dara", text(R.id.txtCustomer))
    }

    @Test
    fun unknownOrEmptyCodeFindsNobody() {
        open()
        // An unknown code and an empty one both clear the customer field and show the not-exists
        // snackbar.
        for (code in listOf("999", "")) {
            search(code)
            assertEquals("", text(R.id.txtCustomer))
            assertEquals(app.getString(R.string.msg_customer_not_exists), text(R.id.snackbar_text))
        }
    }

    @Test
    fun amountWhileTypingEqualsSavedAmount() {
        noPrinting()
        open()
        search("61249")
        type(R.id.txtEnd, "270")
        val shown = text(R.id.btnInvoice)
        // Usage is end minus start: 270 − 254 = 16 m³.
        assertEquals("16 m³", text(R.id.txtUsage))
        click(R.id.btnPrint)
        val saved = session.customerDao.load(102L).invoice
        // The total the DAO holds after Print must equal the amount shown on the invoice button
        // while typing, which was read before the click.
        assertEquals(31500.0, saved.total_amount, 0.0)
        assertEquals("KHR 31,500", shown)
    }

    @Test
    fun savesAndPrintsTheInvoiceThenMovesOn() {
        // The db key, printer address and printer code "3" are written before initPrinter, so it
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_db_key), "BR01")
            .putString(app.getString(R.string.pref_printer_address), ADDRESS).putString(app.getString(R.string.pref_printer_code), "3").commit()
        // The returned buffer collects the bytes the app sends to the printer paired at ADDRESS.
        val printed = TestSupport.pairPrinter(ADDRESS)
        app.initPrinter(app)
        open()
        search("61232")
        type(R.id.txtEnd, "125")
        click(R.id.btnPrint)
        // The invoice sheet prints a second after it opens, then closes and moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Polls in 200 ms steps, for at most 30 s of wall time, until the invoice sheet has
        // closed; the assertions below run either way.
        val end = System.currentTimeMillis() + 30000
        while (activity.supportFragmentManager.fragments.any { it is InvoiceFragment } && System.currentTimeMillis() < end) TestSupport.settle(200)
        // refresh() reloads the entity from the database so the fields written by the print path
        // are seen.
        val customer = session.customerDao.load(101L).apply { refresh() }
        assertTrue(customer.is_collected)
        assertEquals(125.0, customer.invoice.end_usage, 0.0)
        assertEquals(1, customer.invoice.print_count)
        // 125 − 112 = 13 m³: 10 m³ at 1500 gives 15000, 3 m³ at 2000 gives 6000, then the 500 fee.
        assertEquals(listOf(15000.0, 6000.0, 500.0), customer.invoice.invoice_details.map { it.amount })
        // The buffer is locked while it is copied, as the app may still be writing to it; only the
        // first seven bytes are checked.
        val sent = synchronized(printed) { printed.toByteArray() }.take(7)
        assertEquals(listOf(0x1D, 'L'.code, 1, 0, 0x1D, 'v'.code, '0'.code), sent.map { it.toInt() })
        // Exactly one push reached the media server, for customer 101.
        assertEquals(listOf("101"), servers.media.pushes().map { it.get("CUSTOMER_ID").asString })
        // After printing, the screen has moved on to the next customer, 102.
        assertEquals("000102-Chan Sophea", text(R.id.txtCustomer))
    }

    @Test
    fun enterOnEndUsageSavesOnlyThatCustomer() {
        noPrinting()
        open()
        search("61232")
        type(R.id.txtEnd, "125")
        // Enter on the end reading moves on to customer 102; the check is that this does not mark
        // 102 as collected.
        enter(R.id.txtEnd)
        assertEquals("000102-Chan Sophea", text(R.id.txtCustomer))
        assertFalse(session.customerDao.load(102L).is_collected)
    }

    @Test
    fun showsTheUsageHistoryChart() {
        open()
        val chart = historyChart("61232")
        val set = chart.data.dataSets.single() as LineDataSet
        // Two history points for customer 101, 12 then 10.
        assertEquals(listOf(12f, 10f), set.values.map { it.y })
        // Index 1 on the x axis is labelled with its month.
        assertEquals("2026-09", chart.xAxis.valueFormatter.getFormattedValue(1f, chart.xAxis))
        // The list holds one color, used for every circle.
        assertEquals(listOf(ContextCompat.getColor(app, R.color.colorPrimaryDark)), set.circleColors)
    }

    @Test
    fun aOneMonthHistoryChartLabelsOnlyThatMonth() {
        // Writes one history row for customer 101 before the screen opens; the chart is then
        // checked for a single labelled point.
        session.historyUsageDao.insertOrReplace(HistoryUsage(101L, "2026-10-31,100,112,12,1.5"))
        open()
        val chart = historyChart("61232")
        // The chart's x axis runs from -1 to 1 around the single point.
        assertEquals(listOf("", "2026-10", ""), listOf(-1f, 0f, 1f).map { chart.xAxis.valueFormatter.getFormattedValue(it, chart.xAxis) })
    }

    @Test
    fun warnsWhenWaterPressureIsOutOfRange() {
        open()
        search("61232")
        // A lone "." is typed first, so the field's listener must get through text that is not a
        // number before the real value arrives.
        type(R.id.txtWaterPressure, ".")
        type(R.id.txtWaterPressure, "0.5")
        // 0.5 lies below the range 1 to 5, so the warning shows with that range; 3 lies inside it
        // and hides the warning again.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txtWarning).visibility)
        assertEquals(activity.getString(R.string.standard_value) + " (1-5)", text(R.id.txtWarning))
        type(R.id.txtWaterPressure, "3")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.txtWarning).visibility)
    }

    @Test
    fun locationWithoutPlayServicesSavesTheShownPosition() {
        noPrinting()
        // Unlike the location test above, no @Config shadows are set for this test, so the
        // Location button runs on Robolectric's plain Play services classes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        open()
        search("61232")
        click(R.id.btnLocation)
        type(R.id.txtEnd, "120")
        click(R.id.btnPrint)
        // The saved latitude is the record's 13.3633 that the screen showed.
        assertEquals(13.3633, session.customerDao.load(101L).invoice.latitude, 0.0)
    }

    companion object {
        /**
         * The printer address written to preferences and paired in the same test.
         */
        const val ADDRESS = "00:11:22:33:44:55"
    }
}
