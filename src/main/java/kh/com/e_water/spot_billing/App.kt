/*
 * Application subclass that, at startup, opens the DAO database session and reconnects to the
 * Bluetooth printer saved in preferences. It also routes printer-driver messages to app-wide
 * observers. The companion object holds process-wide state: the App instance, its context, the
 * active printer and the last connection state. Driver messages reach ConnStateHandler, which
 * passes state changes through setConnState and forwards the other known results to the result
 * observable. The session and printer are only usable after onCreate has run.
 */
package kh.com.e_water.spot_billing

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDex
import com.melritor.driver.HsBluetoothPrintDriver
import com.rt.printerlibrary.printer.RTPrinter
import java.util.Locale
import kh.com.e_water.spot_billing.dao.DaoMaster
import kh.com.e_water.spot_billing.dao.DaoSession
import kh.com.e_water.spot_billing.models.Db
import kh.com.e_water.spot_billing.print_manager.PrinterManager
import kh.com.e_water.spot_billing.print_manager.SPPR310Printer
import kh.com.e_water.spot_billing.print_manager.Tsc3Printer
import kh.com.e_water.spot_billing.print_manager.ZplPrinter
import kh.com.e_water.spot_billing.print_manager.observable.ConnResultObservable
import kh.com.e_water.spot_billing.print_manager.observable.ConnStateObservable

class App : Application() {
    companion object {
        /**
         * Printer type codes, matched against the stored printer-code preference in initPrinter.
         */
        const val ZPL = 0
        const val TSC_03 = 1
        const val TSC_04 = 2
        const val SPP_R310 = 3
        lateinit var mContext: Context
        lateinit var instance: App
            private set
        /**
         * Set by initPrinter once a bonded device matches the saved address; it stays null until
         * then.
         */
        var printer: PrinterManager? = null
        var rtPrinter: RTPrinter<Any>? = null
        // 16 means no printer connection
        var connState = 16
    }
    private var printFinishHandler: PrintFinishHandler? = null
    /**
     * Updated by PrintFinishHandler from the status byte in its messages.
     */
    var isPrintFinish = true
    private var mConnResultObservable: ConnResultObservable? = null
    private var mConnStateObservable: ConnStateObservable? = null
    val ENCRYPTED = false
    /**
     * Only messages whose "flag" equals this value change isPrintFinish.
     */
    private val PRINTFINISHHANDLER_FLAG = 7174
    val DB_NAME = "e_water"
    val DB_NAME_ENCRYPTED = "$DB_NAME-ENCRYPTED"
    private var _daoMaster: DaoMaster? = null
    private var _session: DaoSession? = null
    val session: DaoSession?
        get() = _session
    override fun onCreate() {
        super.onCreate()
        mContext = this
        instance = this
        // With ENCRYPTED false, the plain database named DB_NAME is opened through writableDb.
        val db = Db(this, if (ENCRYPTED) DB_NAME_ENCRYPTED else DB_NAME, null)
        val database = if (ENCRYPTED) db.getEncryptedWritableDb("DB_PASSWORD_PLACEHOLDER") else db.writableDb
        _daoMaster = DaoMaster(database)
        // The session is created once here, so the session getter returns null before onCreate.
        _session = _daoMaster!!.newSession()
        // The observables are fetched before the driver handler is registered, so the first driver
        // message already finds them set.
        mConnStateObservable = ConnStateObservable.instance
        mConnResultObservable = ConnResultObservable.instance
        printFinishHandler = PrintFinishHandler()
        // The Handler is created on the thread running onCreate and uses that thread's looper, so
        // driver callbacks are handled there.
        HsBluetoothPrintDriver.getInstance().setHandler(ConnStateHandler())
        initPrinter(mContext)
    }

    fun initPrinter(context: Context?){
        // An empty address means no printer was chosen, and the method returns early.
        val printerAddress =PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_printer_address),"") ?: ""
        // Defaults to "1", which selects TSC_03 below.
        val printerCode =PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_printer_code),1.toString())

        if (printerAddress.isEmpty())
            return
        // Only bonded devices are searched, by exact address; with no match, printer keeps its
        // previous value.
        val device = BluetoothAdapter.getDefaultAdapter().bondedDevices.firstOrNull { x -> x.address == printerAddress }

        if (device != null) {

            // A null code falls to else, and a non-numeric string makes toInt throw. For example,
            // "3" gives SPPR310Printer, and "7" falls back to Tsc3Printer(device, true).
            printer = when(printerCode?.toInt()){
                ZPL -> ZplPrinter(device)
                TSC_03 -> Tsc3Printer(device,true)
                TSC_04 -> Tsc3Printer(device,false)
                SPP_R310 -> SPPR310Printer(device)
                else -> Tsc3Printer(device,true)
            }

            printer!!.connect(context)
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installs multidex support after the base context is attached.
        MultiDex.install(this);

    }

    fun getSerial(activity: Activity): String? {
        var serial: String? = ""
        // On API 26 and up, the permission request (code 20) is asynchronous, so the value below
        // is read in the same call whatever the user answers. API 29 and up returns ANDROID_ID, 26
        // to 28 uses Build.getSerial, and older releases use Build.SERIAL.
        if(Build.VERSION.SDK_INT >= 26){
            val perm = Manifest.permission.READ_PHONE_STATE
            if(ContextCompat.checkSelfPermission(this,perm) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity,arrayOf(perm),20)
            }
            if(Build.VERSION.SDK_INT >= 29)
                serial = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            else
                serial = Build.getSerial()
        }else{
            serial = Build.SERIAL
        }
        return serial
    }

    fun showError(context: Context, error: Exception?) {
        // A null error shows nothing. Otherwise a non-cancelable dialog shows the message until
        // the button is pressed.
        if (error == null) return
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.error))
        builder.setMessage(error.message)
        builder.setCancelable(false)
        builder.setPositiveButton(context.getString(R.string.agree)) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    /**
     * The title defaults to a string resource, so callers may pass only context and message.
     */
    fun showMessage(context: Context, title: String = getString(R.string.infromation), message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(context.getString(R.string.agree)) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    private fun restartInLocale(locale: Locale, recreate: Boolean) {
        // Sets the JVM default locale and pushes a configuration carrying it into the app
        // resources before the optional recreate.
        Locale.setDefault(locale)
        // Update configuration
        val config = Configuration()
        config.locale = locale
        resources.updateConfiguration(config, resources.displayMetrics)
        // Relaunch activity
        if (recreate)
            (applicationContext as Activity).recreate()
    }

    /**
     * These cached label fields are used only by getConnStateString.
     */
    private var connectedStr: String? = null
    private var unConnectedStr: String? = null
    private var connectedColorSpan: ForegroundColorSpan? = null
    private var unConnectedColorSpan: ForegroundColorSpan? = null
    private var connStateConnectedString: SpannableString? = null
    private var connStateUnConnectedString: SpannableString? = null

    private fun setConnState(connectState: Int) {
        // Repeated states are ignored. For example, 16 followed by 16 notifies once at most, while
        // 16 followed by any other value notifies.
        if (connState != connectState) {
            connState = connectState
            // setChanged is called before notifyObservers each time, and the observers receive the
            // label string.
            mConnStateObservable?.setChanged()
            mConnStateObservable?.notifyObservers(getConnStateString())
        }
    }

    private fun getConnStateString(): String {
        // 16 yields "Disconnect", and any other state yields "Connect". The returned value is the
        // toString of the spannable.
        return if (connState == 16) {
            unConnectedStr = "Disconnect"
            connStateUnConnectedString = SpannableString(unConnectedStr)

            if (unConnectedColorSpan == null)
                // The color span is built once and reused on later calls.
                unConnectedColorSpan = ForegroundColorSpan(0xffff0000.toInt())
            if (connStateUnConnectedString != null)
                connStateUnConnectedString!!.setSpan(
                    unConnectedColorSpan,
                    0,
                    unConnectedStr!!.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            connStateUnConnectedString.toString()
        } else {
            connectedStr = "Connect"
            connStateConnectedString = SpannableString(connectedStr)

            if (connectedColorSpan == null)
                connectedColorSpan = ForegroundColorSpan(0xff00ff00.toInt())
            if (connStateConnectedString != null)
                connStateConnectedString!!.setSpan(
                    connectedColorSpan,
                    0,
                    connectedStr!!.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            connStateConnectedString.toString()
        }
    }

    private inner class ConnStateHandler : Handler() {
        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)
            val data = msg.data
            // A message with no "flag" key reads 0, matches no branch and is ignored.
            when (data.getInt("flag")) {
                // Only this branch changes connState, taking the new value from the "state" key.
                32 -> {
                    val connectState = data.getInt("state")
                    setConnState(connectState)
                }
                33 -> {
                    // 33 and 34 are forwarded as their own integer to result observers, and
                    // connState is left unchanged.
                    mConnResultObservable?.setChanged()
                    mConnResultObservable?.notifyObservers(33)
                }
                34 -> {
                    mConnResultObservable?.setChanged()
                    mConnResultObservable?.notifyObservers(34)
                }
            }
        }
    }

    private inner class PrintFinishHandler : Handler() {
        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)
            val data = msg.data
            if (data.getInt("flag") == PRINTFINISHHANDLER_FLAG) {
                // Keeps the low 8 bits, so 0x180 becomes 0x80 and sets isPrintFinish true, while
                // 0x81 or a missing "state" (read as 0) sets it false.
                val status = data.getInt("state", 0) and 0xFF
                Log.d("inquiry_status------", "" + status)
                isPrintFinish = status == 0x80
            }
        }
    }

}
