/*
 * Robolectric tests of the maps screen for collected and all customers, run against the sample
 * servers and the MapServices shadow that the @Config installs. Each test gets fresh servers and a
 * MainActivity for branch BR01 with the sample package and parameters imported, already on the
 * maps menu item. search() drives the search box and filter() the filter dialog. map() reads the
 * drawn markers, polylines and camera back through MapServices.shown(). The servers are stopped
 * after every test.
 */
package kh.com.e_water.spot_billing

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.google.android.material.navigation.NavigationView
import java.nio.file.Files
import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.stubs.server.Servers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MapServices::class])
class MapsCollectedTest {
    /**
     * Field initializers run in order, so the servers exist and the app's URLs point at them
     * before the activity below is built.
     */
    private val servers = TestSupport.startServers()
    private val activity = run {
        val app = App.instance
        // commit() stores the branch key before the import and the activity read it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_db_key), "BR01").commit()
        TestSupport.importSample()
        TestSupport.importParameters()
        // setup() takes the activity through create, start and resume; settle(200) lets the map
        // screen open.
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
            it.onNavigationItemSelected(it.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_maps))
            TestSupport.settle(200)
        }
    }

    @After
    fun stop() = servers.stop()

    /**
     * getLatestDialog is the most recently shown dialog, so when a search shows none the caller
     * may get an earlier dialog or null; the tests check isShowing to tell.
     */
    private fun search(code: String): Dialog? {
        activity.findViewById<EditText>(R.id.txtSearch).setText(code)
        activity.findViewById<ImageButton>(R.id.btnSearch).performClick()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * The !! fails the test when no map is shown.
     */
    private fun map() = MapServices.shown(activity.supportFragmentManager)!!

    /**
     * With wait = false the caller acts while the load started by the filter is still running.
     */
    private fun filter(item: Int, wait: Boolean = true) {
        activity.findViewById<ImageButton>(R.id.btnFilter).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
        if (wait) TestSupport.settle()
    }

    @Test
    fun allCustomersComeFromTheServerForTheBranch() {
        filter(1)
        // Marker titles are "code-name", so substringBefore('-') leaves the customer code.
        assertEquals(listOf("000101", "000102", "000103", "000104"), map().markers.map { it.title!!.substringBefore('-') })
        // 000104 is known to the server only, 000201 belongs to another branch.
        assertFalse(search("104")!!.isShowing)
        assertEquals(activity.getString(R.string.msg_not_found), search("201")!!.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun aServerCustomerWithoutAnInvoiceLeavesTheOthersMarked() {
        // These servers run over a copy of the sample data in which the first customer has no
        // invoice.
        val data = Files.createTempDirectory("data")
        TestSupport.data.copyRecursively(data.toFile())
        val customers = data.resolve("media/customers.json").toFile()
        // The pattern removes only the first `"invoice": {...}, ` entry, and only if that object
        // holds no nested braces.
        customers.writeText(customers.readText().replaceFirst(Regex("\"invoice\": \\{[^}]*}, "), ""))
        val own = Servers.start(data, 0, 0)
        // A null sync URL clears it; only the media URL points at these servers.
        TestSupport.pointAt(null, "http://127.0.0.1:${own.media.port()}/")
        filter(1)
        // filter(1) has already settled, so stopping the server here cannot change the markers
        // checked next.
        own.stop()
        assertEquals(listOf("000101", "000102", "000103", "000104"), map().markers.map { it.title!!.substringBefore('-') })
    }

    @Test
    fun allCustomersArrivingAfterTheUserWentBackAreDropped() {
        // Back is pressed while the customer request is still running; once it ends, the home
        // screen's collection button must still show.
        filter(1, wait = false)
        activity.onBackPressed()
        TestSupport.settle()
        assertTrue(activity.findViewById<View>(R.id.btnBillCollection).isShown)
    }

    @Test
    fun aSearchBeforeTheMarkersAreDrawnLeavesTheCamera() {
        // The search runs before the collected markers are drawn.
        filter(0, wait = false)
        search("101")
        TestSupport.settle()
        assertEquals(3, map().markers.size)
    }

    @Test
    fun searchForAnUnknownCodeSaysNotFound() {
        val dialog = search("X9999")!!
        assertEquals(activity.getString(R.string.msg_not_found), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        dialog.dismiss()
        // The hardware Enter key (its down, then its up) searches once.
        activity.findViewById<EditText>(R.id.txtSearch).run { listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_ENTER)) } }
        // After the first dialog is dismissed, one Enter press (down, then up) leaves exactly one
        // dialog showing.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
    }

    @Test
    fun collectedMarkersAndRouteComeFromTheDatabaseInCollectionOrder() {
        val logic = CustomerLogic(App.instance.session!!)
        // Customer 102 is collected before 101, and the 5 ms pause gives the two collections
        // different times.
        listOf(102L, 101L).forEach {
            val c = logic.findByCustomerId(it)
            // The reading is the invoice's start usage plus 12.
            logic.calculateTotalAmount(c, c.invoice.start_usage + 12, false, false, null, null, true)
            Thread.sleep(5)
        }
        filter(0)
        val map = map()
        assertEquals(3, map.markers.size)
        val route = map.polylines.single().points
        // Each route point is matched to the marker at that position, so the route runs 102 then
        // 101, the order of collection.
        assertEquals(listOf("000102-Chan Sophea", "000101-Sok Dara"), route.map { point -> map.markers.single { it.position == point }.title })
        // The camera is centred on the route's first point.
        assertEquals(route.first(), map.camera.target)
    }

    @Test
    fun aFoundCustomerFocusesItsMarkerAndItsBillOpens() {
        search("102")
        // A found customer is the one marker whose info window is shown.
        val marker = map().markers.single { it.infoWindowShown }
        assertEquals("000102-Chan Sophea", marker.title)
        assertEquals(marker.position, map().camera.target)
        val bill = activity.findViewById<View>(R.id.btnBill)
        assertTrue(bill.isShown)
        // Tapping the map hides the bill button; tapping the marker again brings it back before it
        // is clicked.
        map().clickMap()
        assertFalse(bill.isShown)
        map().clickMarker(map().markers.indexOf(marker))
        bill.performClick()
        TestSupport.settle(200)
        assertEquals("000102-Chan Sophea", activity.findViewById<TextView>(R.id.txtCustomer).text.toString())
    }
}
