/*
 * Robolectric tests of the settings screen: choosing a Bluetooth printer and its type, and storing
 * the print count. Each test builds one MainActivity through a kept controller. openSettings()
 * selects the settings menu item, runs the main looper, and returns the only SettingFragment.
 * After each change the tests read the stored preference, the preference summary and App.printer.
 */
package kh.com.e_water.spot_billing

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import kh.com.e_water.spot_billing.print_manager.Tsc3Printer
import kh.com.e_water.spot_billing.print_manager.ZplPrinter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {
    /**
     * The controller is kept so that recreate() can replace the activity.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * A getter, so that after recreate() the new activity is returned, not the one first built.
     */
    private val activity get() = controller.get()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(activity)

    private fun openSettings(): SettingFragment {
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_setting))
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().single()
    }

    @Test
    fun picksAPrinterAndItsTypeAndRebuildsThePrinter() {
        // BLUETOOTH_CONNECT is granted before the bonded devices are set up and the picker lists
        // them.
        shadowOf(activity.application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName("RPP300")
        shadowOf(adapter).setBondedDevices(setOf(device))
        // Clearing App.printer first means the later assertions can only pass if choosing a
        // printer built a new one.
        App.printer = null
        val settings = openSettings()

        settings.findPreference<Preference>(activity.getString(R.string.pref_printer))!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<SelectPrinterFragment>().single()
        // Row 0 is the only bonded device, the one named RPP300.
        picker.requireView().findViewById<RecyclerView>(R.id.list).getChildAt(0).performClick()
        assertEquals("00:11:22:33:44:55", prefs.getString(activity.getString(R.string.pref_printer_address), null))
        assertEquals("RPP300", settings.findPreference<Preference>(activity.getString(R.string.pref_printer))!!.summary)
        // no printer type chosen yet: the 3-inch TSC
        assertEquals(Tsc3Printer::class.java, App.printer!!.javaClass)

        // Setting the list value to "0" must at once rebuild App.printer as a ZplPrinter for the
        // same device.
        settings.findPreference<ListPreference>(activity.getString(R.string.pref_printer_code))!!.value = "0"
        assertEquals(ZplPrinter::class.java, App.printer!!.javaClass)
        assertEquals(device, App.printer!!.bluetoothDevice)
    }

    @Test
    fun thePickerRecreatedByTheSystemStillRebuildsThePrinter() {
        TestSupport.pairPrinter("00:11:22:33:44:55")
        App.printer = null
        openSettings().findPreference<Preference>(activity.getString(R.string.pref_printer))!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The picker is open when the activity is recreated; the fragment manager restores it, and
        // a click in it must still set App.printer.
        controller.recreate()
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<SelectPrinterFragment>().single()
        picker.requireView().findViewById<RecyclerView>(R.id.list).getChildAt(0).performClick()
        assertEquals("00:11:22:33:44:55", App.printer!!.bluetoothDevice.address)
    }

    @Test
    fun storesAPrintCountAbove10As10AndAClearedOneAs0() {
        val printCount = openSettings().findPreference<EditTextPreference>(activity.getString(R.string.pref_print_count))!!
        // 25 and 99999999999, which is beyond the Int range, are both stored as "10"; an empty
        // entry is stored as "0"; the summary shows the stored value.
        for ((typed, stored) in listOf("25" to "10", "99999999999" to "10", "" to "0")) {
            printCount.text = typed
            assertEquals(stored, prefs.getString(activity.getString(R.string.pref_print_count), null))
            assertEquals(stored, printCount.summary)
        }
    }
}
