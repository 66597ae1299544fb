package kh.com.e_water.spot_billing

import android.app.Dialog
import android.widget.ImageButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.google.android.material.navigation.NavigationView
import kh.com.e_water.spot_billing.logics.CustomerLogic
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MapsCollectedTest {
    private val servers = TestSupport.startServers()
    private val activity = run {
        val app = App.instance
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_db_key), "BR01").commit()
        TestSupport.importSample()
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
            it.onNavigationItemSelected(it.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_maps))
            TestSupport.settle(200)
        }
    }

    @After
    fun stop() = servers.stop()

    private fun search(code: String): Dialog? {
        activity.findViewById<EditText>(R.id.txtSearch).setText(code)
        activity.findViewById<ImageButton>(R.id.btnSearch).performClick()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun allCustomersComeFromTheServerForTheBranch() {
        activity.findViewById<ImageButton>(R.id.btnFilter).performClick()
        val filter = ShadowDialog.getLatestDialog() as AlertDialog
        filter.listView.performItemClick(null, 1, 1)
        TestSupport.settle()
        // 000104 is known to the server only, 000201 belongs to another branch.
        assertFalse(search("104")!!.isShowing)
        assertEquals(activity.getString(R.string.msg_not_found), search("201")!!.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun searchForAnUnknownCodeSaysNotFound() {
        val dialog = search("X9999")!!
        assertEquals(activity.getString(R.string.msg_not_found), dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun collectedMarkersAndRouteComeFromTheDatabaseInCollectionOrder() {
        val logic = CustomerLogic(App.instance.session!!)
        listOf(102L, 101L).forEach {
            val c = logic.findByCustomerId(it)
            logic.calculateTotalAmount(c, c.invoice.start_usage + 12, false, false, null, null, true)
            Thread.sleep(5)
        }
        val task = MapsCollected.MarkCollectedCustomer(activity, null, mutableListOf())
        task.execute()
        TestSupport.settle()
        assertNull(task.error)
        val marks = task.get()
        assertEquals(3, marks.size)
        assertEquals(listOf("000102-Chan Sophea", "000101-Sok Dara"), marks.filter { it.isCollectedCustomer() }.map { it.title })
    }
}
