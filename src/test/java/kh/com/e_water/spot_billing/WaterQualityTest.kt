/*
 * Robolectric tests of the water-quality screens against the sample servers: the record list, the
 * entry form, the chart, CSV sharing, the older per-meter fragment and the local daily averages.
 * Servers start and branch BR01 is set before each test. Most tests open the list through the home
 * screen's water-quality button, then pick a custom range from 1 Dec 2026 to today. The form is
 * started from the list's recorded intent, and finish() hands its result back to main. values()
 * and records() read what the media server stored. The tall-screen qualifier gives the lists room
 * to lay out all their rows.
 */
package kh.com.e_water.spot_billing

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.interfaces.datasets.IDataSet
import com.google.android.material.datepicker.MaterialDatePicker
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import kh.com.e_water.spot_billing.logics.WaterQualityLogic
import kh.com.e_water.spot_billing.models.WaterQuality
import kh.com.e_water.stubs.server.Servers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class WaterQualityTest {
    /**
     * Both are set per test, the servers in setUp and main by whichever helper or test builds the
     * activity.
     */
    private lateinit var servers: Servers
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        servers = TestSupport.startServers()
        setDbKey("BR01")
    }

    @After
    fun tearDown() = servers.stop()

    private fun setDbKey(key: String) {
        val app = App.instance
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_db_key), key).commit()
    }

    /**
     * A new MainActivity replaces main on each call; the result is whatever fragment now fills
     * content_main, or null.
     */
    private fun openWaterQuality(): Fragment? {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btnWaterQuality).performClick()
        TestSupport.settle()
        return main.supportFragmentManager.findFragmentById(R.id.content_main)
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Builds the real row view for the index and clicks it with that position and id.
     */
    private fun choose(index: Int) = dialog().listView.let { it.performItemClick(it.adapter.getView(index, null, it), index, index.toLong()) }

    /**
     * idle() then runs what the click posted.
     */
    private fun ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Custom range from 1 Dec 2026 to today, through the date dialog and the range picker. */
    private fun pickRange(f: Fragment, card: Int) {
        // Writes the declared startDate field directly, whatever its visibility, so the range
        // starts on 1 Dec 2026.
        f.javaClass.getDeclaredField("startDate").apply { isAccessible = true }.set(f, SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2026-12-01"))
        f.requireView().findViewById<View>(card).performClick()
        // Choice 4 of the date dialog is the custom range, which opens the range picker.
        choose(4)
        TestSupport.settle(200)
        // The last MaterialDatePicker is the one just opened.
        val picker = main.supportFragmentManager.fragments.filterIsInstance<MaterialDatePicker<*>>().last()
        picker.requireView().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        TestSupport.settle()
    }

    private fun openList(): WaterQualityListFragment2 = (openWaterQuality() as WaterQualityListFragment2).also { pickRange(it, R.id.filterCard) }

    /**
     * Runs the main looper and moves the simulated clock on by 100 ms.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The dates the list shows, newest first. */
    private fun listed(f: Fragment) = f.requireView().findViewById<RecyclerView>(R.id.list).let { l ->
        idle()
        (0 until l.adapter!!.itemCount).map { l.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txtDate).text.toString() }
    }

    /** Starts the form the list asked for; returns it with the intent to answer later. */
    private fun startedForm(): Pair<WaterQualityFormActivity, Intent> {
        // Takes the start the list recorded and builds the form with that same intent.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        val form = Robolectric.buildActivity(WaterQualityFormActivity::class.java, intent).setup().get()
        TestSupport.settle()
        return form to intent
    }

    private fun row(form: Activity, i: Int) = form.findViewById<RecyclerView>(R.id.substanceList).also { idle() }.findViewHolderForAdapterPosition(i)!!.itemView

    private fun type(form: Activity, i: Int, text: String) = row(form, i).findViewById<EditText>(R.id.txtValues).setText(text)

    /**
     * Clicking a row's name takes that parameter out of the record.
     */
    private fun uncheck(form: Activity, i: Int) = row(form, i).findViewById<View>(R.id.txtName).performClick()

    private fun finish(form: Activity, intent: Intent) {
        TestSupport.settle()
        // The form must have ended with RESULT_OK, and its result is then delivered to main as if
        // the form had returned.
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, Intent())
        TestSupport.settle()
    }

    /**
     * Maps each detail's parameterId to its value for the server record with this id.
     */
    private fun values(id: Long) = servers.media.records().first { it["id"].asLong == id }.getAsJsonArray("details")
        .associate { it.asJsonObject["parameterId"].asLong to it.asJsonObject["value"].asDouble }

    @Test
    fun listShowsTheServersRecordsForTheRange() {
        val list = openList()
        assertEquals("Sample Water Branch", list.requireView().findViewById<TextView>(R.id.txtStation).text.toString())
        // Four server records in the range, newest first.
        assertEquals(listOf("05-12-2026 8:00 AM", "03-12-2026 10:00 AM", "01-12-2026 9:30 AM", "01-12-2026 9:00 AM"), listed(list))
    }

    @Test
    @Config(shadows = [LocationServicesOnDevice::class, LocationServicesOnDevice.Availability::class, LocationServicesOnDevice.Clients::class])
    fun aNewRecordFromTheFormIsStoredAndListed() {
        // The location permission and the GPS position come before the list opens, and the saved
        // record must carry 13.37, 103.86.
        shadowOf(App.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TestSupport.placeDevice(13.37, 103.86)
        val list = openList()
        list.requireView().findViewById<View>(R.id.btnAdd).performClick()
        val (form, intent) = startedForm()
        // Choosing the station card makes the record a station one.
        form.findViewById<View>(R.id.atStationCard).performClick()
        form.findViewById<View>(R.id.btnAddMore).performClick()
        // Parameters 0 and 1 are chosen from the add-more dialog, after which the add-more button
        // is gone.
        choose(0)
        choose(1)
        ok()
        assertEquals(View.GONE, form.findViewById<View>(R.id.btnAddMore).visibility)
        type(form, 0, "7.4")
        type(form, 1, "6")
        uncheck(form, 2)
        uncheck(form, 3)
        type(form, 4, "350")
        type(form, 5, "0.5")
        // Only rows 1 and 5 warn, for the values 6 and 0.5.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE),
            (0..5).map { row(form, it).findViewById<View>(R.id.txtWarning).visibility })
        shadowOf(form).clickMenuItem(R.id.action_done)
        finish(form, intent)
        val saved = servers.media.records().last()
        assertEquals(true, saved["isStation"].asBoolean)
        assertEquals(listOf(13.37, 103.86), listOf(saved["latitude"].asDouble, saved["longitude"].asDouble))
        // The unchecked rows 2 and 3 are missing; rows 0, 1, 4 and 5 are stored under parameter
        // ids 1, 2, 4 and 5.
        assertEquals(mapOf(1L to 7.4, 2L to 6.0, 4L to 350.0, 5L to 0.5), values(saved["id"].asLong))
        // The four sample records plus the new one.
        assertEquals(5, listed(list).size)
    }

    @Test
    fun aRecycledRowWritesOnlyToTheItemItShows() {
        // odour stays inactive, pH has a value outside 6.5-8.5, and pressure has a value with no
        // standard range.
        val odour = WaterQuality().apply { waterType = "" }
        val ph = WaterQuality().apply { waterType = ""; active = true; value = 9.0; standardValueDisplay = "6.5-8.5"; minStandardValue = 6.5; maxStandardValue = 8.5 }
        val pressure = WaterQuality().apply { waterType = ""; active = true; value = 2.0 }
        val adapter = SubstanceListAdapter(App.instance, mutableListOf(odour, ph, pressure))
        // As the list scrolls, one row view shows each item in turn.
        val holder = adapter.createViewHolder(FrameLayout(App.instance), 0)
        (0..2).forEach { adapter.bindViewHolder(holder, it) }
        // The holder last showed pressure, which has no range, so no warning.
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.txtWarning).visibility)
        // Typing "." in the recycled row must change only pressure, to 0.0, leaving pH at 9.0 and
        // odour inactive.
        holder.itemView.findViewById<EditText>(R.id.txtValues).setText(".")
        assertEquals(listOf(false to 0.0, true to 9.0, true to 0.0), listOf(odour, ph, pressure).map { it.active to it.value })
    }

    @Test
    fun theFormWorksWithNoParametersDownloaded() {
        // Built with no intent and with no parameters imported.
        val form = Robolectric.buildActivity(WaterQualityFormActivity::class.java).setup().get()
        TestSupport.settle()
        form.findViewById<View>(R.id.rawWaterCard).performClick()
        shadowOf(form).clickMenuItem(R.id.action_done)
        // A record with no parameter is refused with the input_one_pcc message.
        assertEquals(form.getString(R.string.input_one_pcc), dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun backOnTheRangePickerKeepsTheEarlierChoice() {
        val list = openWaterQuality() as WaterQualityListFragment2
        list.requireView().findViewById<View>(R.id.filterCard).performClick()
        choose(4)
        TestSupport.settle(200)
        // Cancelling the range picker must keep index 2, not the custom range's 4.
        main.supportFragmentManager.fragments.filterIsInstance<MaterialDatePicker<*>>().last().dialog!!.cancel()
        idle()
        assertEquals(2, list.dateSelectIndex)
    }

    @Test
    @Config(shadows = [LocationServicesOnDevice::class, LocationServicesOnDevice.Availability::class, LocationServicesOnDevice.Clients::class])
    fun theOldFormsRowTakesTheTypedValueTheMeterCodeAndThePosition() {
        shadowOf(App.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TestSupport.placeDevice(13.37, 103.86)
        TestSupport.importSample()
        TestSupport.importParameters()
        WaterQualityLogic(App.instance.session!!).insertDefault()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The meter code 61249 is shown padded to twelve digits, 000000061249.
        val f = WaterQualityFragment.newInstance("61249")
        main.supportFragmentManager.beginTransaction().replace(R.id.content_main, f).commitNow()
        TestSupport.settle()
        val v = f.requireView()
        v.findViewById<Spinner>(R.id.btnWaterType).setSelection(0)
        idle()
        v.findViewById<View>(R.id.chkIsStation).performClick()
        // The search action on the meter code field looks the meter up.
        v.findViewById<EditText>(R.id.txtMeterCode).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = v.findViewById<RecyclerView>(R.id.list).also { idle() }
        // The row object is kept so that Save's changes to it can be read afterwards.
        val row = (list.adapter as WaterQualityFragment.WaterQualityAdapter).items!![0]
        // The field is focused before the text is set, as when the user types.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.txtValues).apply { requestFocus(); setText("7.4") }
        v.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(listOf(7.4, "000000061249", 13.37), listOf(row.value, row.meterCode, row.latitude))
    }

    @Test
    fun readAveragesEachParameterPerDay() {
        val logic = WaterQualityLogic(App.instance.session!!)
        val at = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2026-12-03 10:00")
        // Two values, 7.0 and 8.0, on the same day average to 7.5.
        logic.insertWaterQualities(listOf(7.0, 8.0).map { v -> WaterQuality().apply { rowDate = at; value = v; parameterId = 1; waterType = "" } })
        assertEquals(listOf("2026-12-03" to 7.5f), logic.read().map { it.dates to it.avgValue })
    }

    @Test
    fun editAndDeleteGoToTheServer() {
        val list = openList()
        // Position 1, newest first, is the 03-12-2026 record, whose id is 3.
        val record3 = { list.requireView().findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(1)!!.itemView.performClick() }
        record3()
        // var, so the second opening of the record can reuse these names.
        var (form, intent) = startedForm()
        assertEquals("000000061249", form.findViewById<TextView>(R.id.meterCodeEditText).text.toString())
        assertEquals("7", row(form, 0).findViewById<TextView>(R.id.txtValues).text.toString())
        type(form, 0, "7.6")
        shadowOf(form).clickMenuItem(R.id.action_done)
        finish(form, intent)
        // Only parameter 1 changed; parameter 3 keeps 0.1.
        assertEquals(mapOf(1L to 7.6, 3L to 0.1), values(3))
        record3()
        startedForm().let { form = it.first; intent = it.second }
        shadowOf(form).clickMenuItem(R.id.action_delete)
        ok()
        finish(form, intent)
        // Deleting sets the server record inactive, and the list then drops 03-12-2026.
        assertFalse(servers.media.records().first { it["id"].asLong == 3L }["active"].asBoolean)
        assertEquals(listOf("05-12-2026 8:00 AM", "01-12-2026 9:30 AM", "01-12-2026 9:00 AM"), listed(list))
    }

    private fun openChart(): WaterQualityChartFragment2 {
        openList().requireView().findViewById<View>(R.id.btnGraph).performClick()
        TestSupport.settle()
        // The chart's range card is dateSelection, not the list's filterCard.
        return (main.supportFragmentManager.findFragmentById(R.id.content_main) as WaterQualityChartFragment2).also { pickRange(it, R.id.dateSelection) }
    }

    private fun ys(set: IDataSet) = (0 until set.entryCount).map { set.getEntryForIndex(it).y }

    @Test
    fun theChartHoldsTheServersValuesForAParameter() {
        val f = openChart()
        val chart = f.requireView().findViewById<CombinedChart>(R.id.Chart)
        // One bar per record for the parameter in range: 7.2, then 7.0.
        assertEquals(listOf(7.2f, 7.0f), ys(chart.data.barData.dataSets[0]))
        f.requireView().findViewById<CheckBox>(R.id.chkRawWater).isChecked = true
        // Ticking raw water fills the line data, 6.9 then 0.
        assertEquals(listOf(6.9f, 0f), ys(chart.data.lineData.dataSets[0]))
    }

    private fun shareSheet(f: Fragment, item: Int) {
        f.requireView().findViewById<View>(R.id.btnShare).performClick()
        TestSupport.settle(200)
        // The last options sheet is the one the share button just opened.
        main.supportFragmentManager.fragments.filterIsInstance<OptionsBottomSheetFragment>().last().requireView().findViewById<View>(item).performClick()
        TestSupport.settle()
    }

    private fun sharedCsv(): List<String> {
        // The share chooser wraps the real intent, whose stream Uri names a file under the cache's
        // images folder.
        val uri = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        return File(File(main.cacheDir, "images"), uri.lastPathSegment!!).readLines()
    }

    @Test
    fun theCsvHoldsTheServersValues() {
        val f = openChart()
        shareSheet(f, R.id.txtShareCSV)
        assertEquals(listOf("No,Date,Zone,pH (6.5-8.5)", "1,01-Dec-2026 09:00 AM,Station,7.2", "2,03-Dec-2026 10:00 AM,A01,7.0"), sharedCsv())
        shareSheet(f, R.id.txtShareCSVAllParam)
        // Sharing all parameters first asks for confirmation.
        ok()
        TestSupport.settle()
        val all = sharedCsv()
        assertEquals("No,Date,Zone,pH (6.5-8.5),Turbidity (<5NTU),Residual Chlorine (0.2-0.5mg/L),Water Pressure (1-5bar)", all[0])
        // A parameter with no value leaves a blank cell after ", ".
        assertEquals("2,01-Dec-2026 09:30 AM,Station,6.9, 25.0, , ", all[2])
        // A header line plus the four records.
        assertEquals(5, all.size)
    }

    @Test
    fun asksToDownloadFirstAndSaysWhenOffline() {
        // With no branch key, the screen asks for a download first.
        setDbKey("")
        openWaterQuality()
        assertEquals(main.getString(R.string.download_data_message), dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        setDbKey("BR01")
        // With no active network, the button reports no internet and the list never opens.
        shadowOf(main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        main.findViewById<View>(R.id.btnWaterQuality).performClick()
        assertEquals(main.getString(R.string.no_internet_message), dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(main.supportFragmentManager.findFragmentById(R.id.content_main) is WaterQualityListFragment2)
    }
}
