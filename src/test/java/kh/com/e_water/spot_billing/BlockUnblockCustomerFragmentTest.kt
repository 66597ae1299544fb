/*
 * Opens the block/unblock screen from the navigation drawer over the imported sample. It checks
 * the list rows, the area picker, toggling a row and searching. open() returns the root view of
 * the fragment in R.id.content_main. Rows are read through row(0), so each check looks at the
 * first row only.
 */
package kh.com.e_water.spot_billing

import android.app.AlertDialog
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import kh.com.e_water.spot_billing.logics.ReportLogic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BlockUnblockCustomerFragmentTest {
    /** Imports the sample package and opens block/unblock from the drawer: block orders of area A01, road P01. */
    private fun open(): View {
        TestSupport.importSample()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_block_unblock))
        // settle(0) lets the posted fragment transaction and list binding run before the view is
        // looked up.
        TestSupport.settle(0)
        // !! fails the test if no fragment is shown in the content area.
        return activity.supportFragmentManager.findFragmentById(R.id.content_main)!!.requireView()
    }

    /**
     * The first row of the list, looked up again on each call so it reflects the current binding.
     */
    private fun row(view: View) = view.findViewById<RecyclerView>(R.id.list).row(0)

    @Test
    fun showsTheRowsOfAnAreaAndRoadWithTheirState() {
        val view = open()
        assertEquals("000101-Sok Dara", row(view).findViewById<TextView>(R.id.txtCustomer).text.toString())
        assertFalse(row(view).findViewById<CheckBox>(R.id.chkUnBlock).isChecked)
        // Unblock orders, then area A02 picked from the area list: Keo Vanna on road P03.
        view.findViewById<Button>(R.id.btnUnBlock).performClick()
        view.findViewById<Button>(R.id.btnArea).performClick()
        TestSupport.settle(0)
        // Item 1 is the second entry of the area dialog, A02 by the button text asserted next.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        TestSupport.settle(0)
        assertEquals("A02", view.findViewById<Button>(R.id.btnArea).text.toString())
        assertEquals("000103-Keo Vanna", row(view).findViewById<TextView>(R.id.txtCustomer).text.toString())
    }

    @Test
    fun markingARowBlockedSavesItAndTheReportCountsIt() {
        val row = row(open())
        // A click on the row ticks its box and saves the block, as the report read straight after
        // shows.
        row.performClick()
        assertTrue(row.findViewById<CheckBox>(R.id.chkUnBlock).isChecked)
        // single() requires exactly one summary row for area A01.
        val report = ReportLogic(App.instance.session!!).unBlockSummary("A01").single()
        assertEquals(1, report.totalBlock)
        assertEquals(1, report.totalBlocked)
    }

    @Test
    fun aSearchThatMatchesNothingShowsAnEmptyList() {
        val view = open()
        val search = view.findViewById<TextInputEditText>(R.id.txtSearch)
        search.setText("nobody")
        // The search runs on the IME search action, not while typing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(0, view.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
    }
}
