/*
 * Settings screen built from the preferences XML, where the summaries show current values and
 * changes are handled while the screen is resumed. The change listener is added in onResume and
 * removed in onPause, so changes made while paused get no handling. Tapping the printer entry
 * opens SelectPrinterFragment with this fragment as its listener. The chosen device's name and
 * address are saved and the app's printer is set up again. A language change recreates the
 * activity, and the print count is capped at 10.
 */
package kh.com.e_water.spot_billing

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager

class SettingFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener,
    PrinterDeviceAdapter.OnListFragmentInteractionListener {
    /**
     * commit writes synchronously, so reading the name back on the summary line already sees the
     * new value.
     */
    override fun onListFragmentInteraction(item: BluetoothDevice) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        preferences.edit()
            .putString(getString(R.string.pref_printer_name), item.name)
            .putString(getString(R.string.pref_printer_address), item.address)
            .commit()
        // The summary shows the saved printer name, with the device name as the fallback if none
        // is stored.
        findPreference<Preference>(getString(R.string.pref_printer))?.summary = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(getString(R.string.pref_printer_name), item.name)
        (context?.applicationContext as App).initPrinter(context)
    }

    /**
     * Runs for every key in the default preferences; keys matching none of the resource strings
     * below are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // The activity is recreated to apply the new language, and the whole back stack is popped
        // so no stacked fragment stays behind.
        if(key == getString(R.string.pref_language)) {
            (context as Activity).recreate()
            (activity?.supportFragmentManager)?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }else if(key == getString(R.string.pref_printer)) {
            Log.d("Setting","Changed")
        }else if(key == getString(R.string.pref_printer_code)){
            // key equals a resource string in this branch, so the non-null assertion holds.
            val printerCode = findPreference<ListPreference>(key!!)
            // The summary shows the entry label instead of the stored value, and the printer is
            // then set up again with the new code.
            printerCode?.summary = printerCode?.entry
            (context?.applicationContext as App).initPrinter(context)
        }else if(key == getString(R.string.pref_invoice_template)){
            val invoiceTemplate = findPreference<ListPreference>(getString(R.string.pref_invoice_template))
            invoiceTemplate?.summary = invoiceTemplate?.entry
        }else if(key == getString(R.string.pref_print_count)){
            // Values above 10 are stored as 10, for example 25 becomes 10, and a cleared field as
            // 0. Setting text stores the preference again and re-enters this branch once. The value
            // is then at most 10, so it is left unchanged and the loop stops.
            val printCount = findPreference<EditTextPreference>(getString(R.string.pref_print_count))!!
            // A number too long for an Int is above 10 as well.
            var printCountInt = printCount.text?.toIntOrNull() ?: if (printCount.text.isNullOrEmpty()) 0 else Int.MAX_VALUE
            if(printCountInt > 10){
                printCountInt = 10
            }
            printCount.summary = printCountInt.toString()
            printCount.text = printCountInt.toString()
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)
        // The printer entry's summary comes from the separately saved printer name, which the
        // device picker writes, and not from a value of its own key.
        findPreference<Preference>(getString(R.string.pref_printer))?.summary = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(getString(R.string.pref_printer_name), "")
        val printerCode = findPreference<ListPreference>(getString(R.string.pref_printer_code))
        printerCode?.summary = printerCode?.entry
        val invoiceTemplate = findPreference<ListPreference>(getString(R.string.pref_invoice_template))
        invoiceTemplate?.summary = invoiceTemplate?.entry
        val language = findPreference<ListPreference>(getString(R.string.pref_language))
        language?.summary = language?.entry
        val printCount = findPreference<EditTextPreference>(getString(R.string.pref_print_count))
        // The numeric keyboard only limits what can be typed; the cap of 10 is applied later, in
        // onSharedPreferenceChanged.
        printCount?.setOnBindEditTextListener { editText ->
            editText.inputType = InputType.TYPE_CLASS_NUMBER
        }
        // At creation the stored text is shown as it is; the cap applies only when the value next
        // changes.
        printCount?.summary = printCount?.text

        findPreference<Preference>(getString(R.string.pref_printer))?.setOnPreferenceClickListener {
            val selectPrinterFragment =
                SelectPrinterFragment.newInstance(this)
            selectPrinterFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialog)
            // The dialog is shown under the class name of ScanQRFragment as its tag.
            selectPrinterFragment.show((activity as AppCompatActivity).supportFragmentManager, ScanQRFragment::class.java.name)
            true
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.colorBgSetting))
        return view
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so no change callback reaches this fragment
        // once it is off screen.
        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }
    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    companion object {
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }
}
