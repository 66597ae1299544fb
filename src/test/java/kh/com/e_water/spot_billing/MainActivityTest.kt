/*
 * Checks MainActivity's navigation: the home screen, every drawer item and home button, the exit
 * prompt on Back, the language setting and the water-quality download prompt. The home screen is
 * the state with no fragment in R.id.content_main, where screen() returns null. The controller is
 * built per test instance but set up inside each test. The activity property reads
 * controller.get() on each use, so after recreate() it gives the new activity.
 */
package kh.com.e_water.spot_billing

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.android.material.navigation.NavigationView
import kh.com.e_water.spot_billing.auto_read.AutoReadAreaFragment
import kh.com.e_water.spot_billing.rest.RestDownloadFragment
import kh.com.e_water.spot_billing.rest.RestUploadSummaryFragment
import kh.com.e_water.spot_billing.rest.RestUploadUnBlockSummaryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private val activity get() = controller.get()

    private fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.content_main)

    /**
     * performIdentifierAction runs the item as a tap would; settle(300) lets the queued work
     * finish before checking.
     */
    private fun drawer(item: Int) {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        TestSupport.settle(300)
    }

    /**
     * Null when the latest dialog is not an appcompat AlertDialog or has no message view.
     */
    private fun latestDialogText(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun startsToTheHomeScreenWithTheVersion() {
        controller.setup()
        // The version is read from the home screen, which has no fragment in the content area.
        assertEquals("Version:1.0", activity.findViewById<TextView>(R.id.txtVersion).text.toString())
        assertNull(screen())
    }

    @Test
    fun eachDrawerItemAndHomeButtonOpensItsScreenWithItsTitle() {
        controller.setup()
        // Pairs each drawer item with the fragment class it must show and the title string it must
        // set.
        val items = listOf(
            Triple(R.id.nav_bill, BillCollectionFragment::class.java, R.string.bill_collection),
            Triple(R.id.nav_block_unblock, BlockUnblockCustomerFragment::class.java, R.string.customer_block_unblock),
            Triple(R.id.nav_auto_reading, AutoReadAreaFragment::class.java, R.string.auto_reading),
            Triple(R.id.nav_report, RestUploadSummaryFragment::class.java, R.string.report_usage),
            Triple(R.id.nav_send_usage_to_bank, ReportCollectedFragment::class.java, R.string.send_usage_to_bank),
            Triple(R.id.nav_report_unblock, RestUploadUnBlockSummaryFragment::class.java, R.string.report_unblock),
            Triple(R.id.nav_maps, MapsCollected::class.java, R.string.maps),
            Triple(R.id.nav_download, RestDownloadFragment::class.java, R.string.download),
            Triple(R.id.nav_setting, SettingFragment::class.java, R.string.setting))
        for ((item, screen, title) in items) {
            drawer(item)
            assertEquals(screen, screen()?.javaClass)
            assertEquals(activity.getString(title), activity.supportActionBar!!.title)
            // The tapped item must also be checked in the menu.
            assertTrue(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item).isChecked)
            // About leads back home, where the content area is empty and the title is the app name
            // again, so each item starts from home.
            drawer(R.id.nav_about)
            assertNull(screen())
            assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)
        }
        val buttons = listOf(
            R.id.btnBillCollection to BillCollectionFragment::class.java,
            R.id.btnAutoReading to AutoReadAreaFragment::class.java,
            R.id.btnReport to RestUploadSummaryFragment::class.java,
            R.id.btnDownload to RestDownloadFragment::class.java)
        // Each home button opens its screen, and Back returns to home.
        for ((button, screen) in buttons) {
            activity.findViewById<android.view.View>(button).performClick()
            TestSupport.settle(300)
            assertEquals(screen, screen()?.javaClass)
            activity.onBackPressed()
            TestSupport.settle(300)
            assertNull(screen())
        }
    }

    @Test
    fun backAtHomeAsksToExit() {
        controller.setup()
        // Back with no screen open asks before leaving; the positive button finishes the activity.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.are_you_exit), latestDialogText())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.settle(100)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun languageChangeRestartsInTheNewLocale() {
        controller.setup()
        drawer(R.id.nav_setting)
        val setting = screen() as SettingFragment
        setting.findPreference<androidx.preference.ListPreference>(activity.getString(R.string.pref_language))!!.let {
            // Calls the change listener with "en" as a user's pick would, then stores the value.
            it.callChangeListener("en") && true
            it.value = "en"
        }
        // recreate() builds a new activity, which the activity property now returns.
        controller.recreate()
        TestSupport.settle(300)
        assertEquals("en", activity.resources.configuration.locales[0].language)
    }

    @Test
    fun waterQualityWithoutDownloadedDataOffersTheDownload() {
        controller.setup()
        // With no db key the water-quality button offers the download instead; its positive button
        // opens RestDownloadFragment.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove(activity.getString(R.string.pref_db_key)).commit()
        activity.findViewById<android.view.View>(R.id.btnWaterQuality).performClick()
        assertEquals(activity.getString(R.string.download_data_message), latestDialogText())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.settle(300)
        assertEquals(RestDownloadFragment::class.java, screen()?.javaClass)
    }
}
