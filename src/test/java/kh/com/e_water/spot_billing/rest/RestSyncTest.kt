/*
 * Before each test, the device's ANDROID_ID is set, the servers are started through TestSupport,
 * and MainActivity is built; after each test the servers are stopped. Helpers drive the screens:
 * click returns the fragment then shown in content_main, and message returns the text of the next
 * alert dialog. download() activates the device, imports the BR01 package and waits for the
 * database key preference. Upload tests compare the single upload the sync server holds for BR01
 * with the app's own rows, serialized with the same Gson settings.
 */
package kh.com.e_water.spot_billing.rest

import android.app.AlertDialog
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.navigation.NavigationView
import com.google.gson.GsonBuilder
import java.net.URL
import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.MainActivity
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.ReportSummaryFragment
import kh.com.e_water.spot_billing.TestSupport
import kh.com.e_water.spot_billing.dao.CustomerDao
import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.logics.UnBlockCustomerLogic
import kh.com.e_water.spot_billing.models.RootDb
import kh.com.e_water.stubs.server.Servers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Activation, download and uploads through the app's screens against the sync server's replacement. */
@RunWith(RobolectricTestRunner::class)
class RestSyncTest {
    private lateinit var servers: Servers
    private lateinit var activity: MainActivity
    private val app get() = App.instance
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun start() {
        // Written before the servers start and the activity is built, so any later read of
        // ANDROID_ID sees this value.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "serial-6")
        servers = TestSupport.startServers()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() = servers.stop()

    private fun top(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.content_main)!!

    /**
     * Polls in 200 ms settle steps until done() holds or 60 s of wall-clock time have passed. A
     * timeout is not a failure here; the assertion that follows fails instead.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60000
        // The do-while settles at least once even when done() is already true.
        do TestSupport.settle(200) while (!done() && System.currentTimeMillis() < end)
    }

    /**
     * The 300 ms settle lets a fragment change caused by the click take effect before top() reads
     * content_main.
     */
    private fun click(view: View?): Fragment {
        view!!.performClick()
        TestSupport.settle(300)
        return top()
    }

    /** Clicks and waits for the message dialog that follows. */
    private fun message(view: View?): String {
        // Compared by identity with the dialog shown before the click, so an older dialog is never
        // taken as the answer.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        view!!.performClick()
        await { ShadowAlertDialog.getLatestAlertDialog() !== before }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    /**
     * Searches only the fragment now on top, so the same ids resolve in whichever screen the last
     * click opened; gives null when absent.
     */
    private fun find(id: Int): View? = top().requireView().findViewById(id)

    /**
     * Opens the download screen, then the activation screen, and types the key without pressing
     * activate.
     */
    private fun activate(key: String) {
        click(activity.findViewById(R.id.btnDownload))
        click(find(R.id.btnDeviceActivate))
        find(R.id.txtAccessKey).let { it as EditText }.setText(key)
    }

    /** Waits for the report screen's chart, drawn once its summary has loaded. */
    private fun report() = await { (find(R.id.pChart) as PieChart).data != null }

    /**
     * Null unless RestDownloadFragment is on top, so waiting for listOf("BR01") also waits for
     * that screen.
     */
    private fun databases() = (top() as? RestDownloadFragment)?.databases?.map { it.id }

    private fun download() {
        activate("7391-4482")
        click(find(R.id.btnActivate))
        await { databases() == listOf("BR01") }
        // The dialog text is the resource string followed directly by the imported customer count,
        // here 5.
        assertEquals(app.getString(R.string.total_import_customer) + 5, message(find(R.id.btnDownload)))
        await { prefs.getString(app.getString(R.string.pref_db_key), "") != "" }
    }

    /**
     * single() throws unless exactly one upload exists for BR01; the named section of its data
     * object is returned.
     */
    private fun stored(section: String) = servers.sync.uploads("BR01").single().getAsJsonObject("data").get(section)

    private fun rows(list: List<Any>) = GsonBuilder().setDateFormat("dd-MM-yyyy HH:mm:ss")
        .excludeFieldsWithoutExposeAnnotation().create().toJsonTree(list)

    @Test
    fun activatesWithTheRightKeyOnly() {
        activate("")
        // An empty key is rejected on the field itself, with no request made.
        find(R.id.btnActivate)!!.performClick()
        assertEquals(app.getString(R.string.required), find(R.id.txtAccessKey).let { it as EditText }.error)
        find(R.id.txtAccessKey).let { it as EditText }.setText("1111-2222")
        // A wrong key yields active_fail and leaves the activation screen in place.
        assertEquals(app.getString(R.string.active_fail), message(find(R.id.btnActivate)))
        assertEquals(RestActivateFragment::class.java, top().javaClass)
        // The right key through the scan dialog, typed as the camera is absent.
        click(find(R.id.btnScanQR))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (shadowOf(dialog).view as EditText).setText("7391-4482")
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        await { databases() == listOf("BR01") }
        assertEquals(listOf("BR01"), databases())
    }

    @Test
    fun aDeviceNotActivatedGetsNoData() {
        assertEquals(app.getString(R.string.device_not_activate), message(activity.findViewById(R.id.btnDownload)))
        assertEquals(emptyList<String>(), databases())
        val before = ShadowAlertDialog.getLatestAlertDialog()
        // Calling the download task directly with the device serial must also end in the same
        // dialog; onFinish fails the test if any result arrives.
        RestDownloadFragment.RestDownload(activity, object : IRestResponse<Map<String, RootDb>> {
            override fun onFinish(result: Map<String, RootDb>) = fail()
        }).execute(app.getSerial(activity), "BR01")
        await { ShadowAlertDialog.getLatestAlertDialog() !== before }
        assertEquals(app.getString(R.string.device_not_activate), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // Nothing was imported.
        assertEquals(0L, app.session!!.customerDao.count())
    }

    @Test
    @Config(qualifiers = "h800dp")
    fun downloadsImportsAndAcknowledgesThePackage() {
        download()
        assertEquals("BR01", prefs.getString(app.getString(R.string.pref_db_key), ""))
        // After the import the server lists nothing pending for BR01.
        assertEquals("[]", URL("http://127.0.0.1:${servers.sync.port()}/api/v1/dv/mb/1/BR01/pending-download").readText())
        val summary = click(activity.findViewById(R.id.btnReport)).childFragmentManager.fragments.first { it is ReportSummaryFragment }
        val list = summary.requireView().findViewById<RecyclerView>(R.id.list)!!
        assertEquals(listOf("A01 2", "A02 1"), (0 until list.childCount).map { list.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.txtArea)!!.text.toString() + " " + it.findViewById<TextView>(R.id.txtTotal)!!.text })
    }

    @Test
    fun uploadsTheCollectedReadingsAsStored() {
        download()
        val session = app.session!!
        val customer = session.customerDao.load(101L)
        // The end usage becomes start_usage + 12, checked as 124.0 below. The 1.5f comes back as
        // the pressure value the media server records.
        CustomerLogic(session).calculateTotalAmount(customer, customer.invoice.start_usage + 12, false, false, null, 1.5f, true)
        click(activity.findViewById(R.id.btnReport))
        report()
        assertEquals(app.getString(R.string.succeed), message(find(R.id.btnUpload)))
        val collected = session.customerDao.queryBuilder().where(CustomerDao.Properties.Is_collected.eq(true)).list()
        assertEquals(rows(collected), stored("customer"))
        assertEquals(rows(collected.map { it.invoice }), stored("invoice"))
        assertEquals(124.0, stored("invoice").asJsonArray[0].asJsonObject.get("end_usage").asDouble, 0.0)
        // Waits until a media record carries this customer's meter code, then reads the first
        // detail of the newest record.
        await { servers.media.records().any { it.get("meterCode")?.asString == customer.meter_code } }
        val pressure = servers.media.records().last().getAsJsonArray("details")[0].asJsonObject
        assertEquals(1.5, pressure.get("value").asDouble, 0.0)
    }

    @Test
    fun uploadsTheBlockUnblockRowsAsStored() {
        download()
        val session = app.session!!
        val row = session.unBlockCustomerDao.loadAll()[0]
        // The relay status is changed and saved so the row has a new value to upload.
        row.METER_RELAY_STATUS = 3
        UnBlockCustomerLogic(session).saveCustomer(row)
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.nav_report_unblock))
        report()
        assertEquals(app.getString(R.string.succeed), message(find(R.id.btnUplaod)))
        assertEquals(rows(session.unBlockCustomerDao.loadAll()), stored("block_unblock"))
    }

    @Test
    fun theDemoKeyInsertsUsage() {
        download()
        // commit() writes synchronously, so the report screen already sees the DEMO key when it
        // opens.
        prefs.edit().putString(app.getString(R.string.pref_db_key), "DEMO").commit()
        val button = click(activity.findViewById(R.id.btnReport)).requireView().findViewById<View>(R.id.btnInsertUsage)!!
        assertEquals(View.VISIBLE, button.visibility)
        click(button)
        // After insert usage, three customers are collected.
        assertEquals(3L, app.session!!.customerDao.queryBuilder().where(CustomerDao.Properties.Is_collected.eq(true)).count())
    }
}
