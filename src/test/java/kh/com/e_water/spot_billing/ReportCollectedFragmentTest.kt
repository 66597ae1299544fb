/*
 * Robolectric tests of the screen that uploads collected usage to the bank. Before the activity is
 * built, every sample customer is collected with a reading of start usage plus 12, and the first
 * one is marked SENT, so the list starts with the rest as pending. Uploading pushes each pending
 * customer to the media server, then the list empties.
 */
package kh.com.e_water.spot_billing

import android.bluetooth.BluetoothAdapter
import android.widget.Button
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import kh.com.e_water.spot_billing.logics.CustomerLogic
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportCollectedFragmentTest {
    private val servers = TestSupport.startServers()
    private val activity = run {
        val app = App.instance
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_db_key), "BR01").commit()
        BluetoothAdapter.getDefaultAdapter().setName("SPOT-7")
        TestSupport.importSample()
        val session = app.session!!
        val logic = CustomerLogic(session)
        // Every customer gets the same reading, start usage plus 12, which makes each one
        // collected.
        session.customerDao.loadAll().forEach { logic.calculateTotalAmount(it, it.invoice.start_usage + 12, false, false, null, null, true) }
        // One collected customer was already pushed to the bank.
        session.customerDao.loadAll().first().let { it.bank_status = SendDataStatus.SENT.value; session.customerDao.update(it) }

        Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
            it.onNavigationItemSelected(it.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_send_usage_to_bank))
            TestSupport.settle(200)
        }
    }

    @After
    fun stop() = servers.stop()

    @Test
    fun listsThePendingCustomersAndEmptiesAfterUpload() {
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Two rows, because the first customer, already SENT, is left out.
        assertEquals(2, list.adapter!!.itemCount)

        activity.findViewById<Button>(R.id.btnUpload).performClick()
        TestSupport.settle()
        // The pushes are sorted because their order is not checked, only that 000102 and 000103
        // were sent.
        assertEquals(listOf("000102", "000103"), servers.media.pushes().map { it.get("CUSTOMER_CODE").asString }.sorted())
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun anUploadEndingAfterTheUserWentBackIsStillSent() {
        // Back is pressed straight after the click, while the upload is still in progress.
        activity.findViewById<Button>(R.id.btnUpload).performClick()
        activity.onBackPressed()
        TestSupport.settle()
        assertEquals(2, servers.media.pushes().size)
    }
}
