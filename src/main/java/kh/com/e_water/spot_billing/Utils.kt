/*
 * Stateless helpers around system services and settings. The language helpers all read the same
 * preference, falling back to "km", so loadLanguage and toSelectedLangDate agree on the locale.
 * The location, keyboard and share helpers each get their system service, or start an activity, on
 * the context they are given.
 */
package kh.com.e_water.spot_billing

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.preference.PreferenceManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utils {
    /** Offers the location settings when neither GPS nor the network gives a position. */
    fun checkLocationServiceEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (!enabled) {
            AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.location))
                .setPositiveButton(context.getString(R.string.ok)) { _, _ ->
                    context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show()
        }
        // The result is the state before the dialog. It does not change if the user then turns
        // location on, so callers must check again.
        return enabled
    }

    /** Applies the language chosen in the settings (Khmer by default) to the context's resources. */
    fun loadLanguage(context: Context) {
        val locale = Locale(language(context))
        // Setting the JVM default also changes every later format that uses the default locale,
        // not only these resources.
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        // Strings read from these resources afterwards use the new locale, while views already
        // built keep their text.
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    /** The language chosen in the settings, Khmer by default. */
    private fun language(context: Context): String = PreferenceManager.getDefaultSharedPreferences(context)
        .getString(context.getString(R.string.pref_language), "km") ?: "km"

    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as not connected.
        return cm.activeNetworkInfo?.isConnected ?: false
    }

    fun share(context: Context, uri: Uri, type: String, text: String? = null) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType(type)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text)
        // The read-URI grant lets the chosen app open the content URI.
        context.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Null entries are dropped first: ["A", null, "B"] gives "A B".
     */
    fun joinString(items: List<String?>, separator: String = " "): String =
        items.filterNotNull().joinToString(separator)

    /** A date such as "5 January 2021", with the month's name in the language chosen in the settings. */
    fun toSelectedLangDate(context: Context, date: Date): String {
        // Uses the same preference as loadLanguage but builds its own Locale, so it does not
        // depend on the default set there.
        return SimpleDateFormat("d MMMM yyyy", Locale(language(context))).format(date)
    }

    fun showKeyboard(context: Context, view: EditText) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun closeKeyboard(context: Context, view: EditText) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
