/*
 * Lets the user choose a server database, download its pending records, import them into the local
 * store, and then report each downloaded item back to the server. On view creation the device
 * serial and the saved database key are read, and refresh runs RestDatabases to fill the picker.
 * The download button runs RestDownload; its result flows into onFinish, which keeps the item keys
 * in pendingDownload and runs DbImport. DbImport's count returns through onDbFinish, which runs
 * RestSuccess, and only then is dbKey written to preferences. A partial wake lock is held from
 * onStart to onStop.
 */
package kh.com.e_water.spot_billing.rest

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.PowerManager
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.ProgressDialogFragment
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.Utils
import kh.com.e_water.spot_billing.logics.DbImport
import kh.com.e_water.spot_billing.logics.IDbResponse
import kh.com.e_water.spot_billing.logics.WaterQualityLogic
import kh.com.e_water.spot_billing.models.RootDb

/**
 * Acts as the callback for two tasks: onFinish takes the map that RestDownload builds, and
 * onDbFinish takes the count that DbImport returns.
 */
class RestDownloadFragment : Fragment(), View.OnClickListener, IRestResponse<Map<String, RootDb>>,
    IDbResponse<Int> {
    /**
     * Assigned in onViewCreated before refresh runs, so the RestDatabases callback always finds it
     * set.
     */
    lateinit var picker: NumberPicker
    var serial: String? = null
    var wakeLock: PowerManager.WakeLock? = null
    /**
     * Replaced as a whole by each refresh. The picker labels are built from this list in the same
     * order, so a picker value is an index into it.
     */
    var databases: List<ResponseDatabase> = ArrayList()
    /**
     * Starts as the saved preference (empty if none). A download click overwrites it, but it is
     * saved again only after RestSuccess finishes.
     */
    var dbKey: String = ""
    /**
     * Item keys of the last download, in the map's insertion order. RestSuccess reports each of
     * them to the server.
     */
    var pendingDownload: List<String> = ArrayList()
    companion object {
        fun newInstance(): RestDownloadFragment {
            return RestDownloadFragment()
        }
    }

    /**
     * The dialog appears for every result. Server confirmation runs only when result is above
     * zero, so an import of 0 leaves the items pending on the server and the key unsaved.
     */
    override fun onDbFinish(result: Int) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.succeed))
        builder.setMessage(getString(R.string.total_import_customer) + result)
        builder.setCancelable(false)
        builder.setPositiveButton(
            getString(R.string.agree)
        ) { it, _ -> it.dismiss() }
        builder.show()

        if (result > 0) {
            RestSuccess(
                requireContext(),
                pendingDownload,
                object : IRestResponse<String> {
                // The result is always the empty string from RestSuccess. Only the fact that this
                // ran without error matters here.
                override fun onFinish(result: String) {
                    // remember the downloaded database key
                    PreferenceManager.getDefaultSharedPreferences(context)
                        .edit().putString(
                            getString(R.string.pref_db_key), dbKey
                        ).commit()
                }
            }).execute(serial, dbKey)
        }
    }

    /**
     * Called only when RestDownload recorded no error, so the map holds every pending item. If
     * nothing was pending, an empty list is imported.
     */
    override fun onFinish(result: Map<String, RootDb>) {
        pendingDownload = result.keys.toMutableList()
        // import db
        DbImport(
            requireContext(),
            this
        ).execute(result.values.toMutableList())
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so the click does nothing.
        when (v?.id) {
            R.id.btnDeviceActivate -> {
                replaceFragment(
                    RestActivateFragment.newInstance(),
                    getString(R.string.activate_device_database)
                )
            }
            R.id.btnDownload -> {
                // Connectivity is checked before the list, so an offline user sees the network
                // message even when no databases are loaded.
                if (!Utils.isNetworkConnected(requireContext())) {
                    val snackbar = Snackbar.make(
                        activity?.findViewById<View>(R.id.layout_rest_download)!!,
                        getString(R.string.please_connect_internet),
                        Snackbar.LENGTH_LONG
                    )
                    val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_action)
                    snackbar.setAction(
                        R.string.agree
                    ) { snackbar.dismiss() }
                    textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorError))
                    snackbar.show()
                } else if (databases.isEmpty()) {
                    val snackbar = Snackbar.make(
                        activity?.findViewById<View>(R.id.layout_rest_download)!!,
                        getString(R.string.select_database_download),
                        Snackbar.LENGTH_LONG
                    )
                    val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_action)
                    snackbar.setAction(
                        R.string.agree
                    ) { snackbar.dismiss() }
                    textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorError))
                    snackbar.show()
                } else {
                    // Reads the picker straight from the view. Example: three databases give a
                    // range of 0..2, so a picker value of 2 selects databases[2].id.
                    dbKey = databases[requireView().findViewById<NumberPicker>(R.id.pickerDatabase).value].id
                    RestDownload(
                        requireContext(),
                        this
                    ).execute(serial, dbKey)

                    // sync water quality
                    WaterQualityLogic.MediaParameter(requireContext()).execute()
                }
            }
            R.id.btnRefresh -> {
                refresh()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rest_download, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The serial comes from the App instance; this needs the fragment's context to be an
        // Activity.
        serial = (context?.applicationContext as App).getSerial(context as Activity)
        // The default is "", so the result is never null here and the !! cannot fail on a missing
        // key.
        dbKey = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(getString(R.string.pref_db_key), "")!!

        view.findViewById<Button>(R.id.btnDownload)?.setOnClickListener(this)
        view.findViewById<Button>(R.id.btnDeviceActivate)?.setOnClickListener(this)
        view.findViewById<FloatingActionButton>(R.id.btnRefresh)?.setOnClickListener(this)

        picker = view.findViewById<NumberPicker>(R.id.pickerDatabase)!!
        // Stops the picker's inner text field from taking focus, so values change only by
        // scrolling.
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

        refresh()
    }

    override fun onStart() {
        // The screen flag keeps the display on, and the partial wake lock keeps the CPU running
        // while tasks work. A new lock is created and acquired on each start.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val powerManager = activity?.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            RestDownloadFragment::class.java.name
        )
        wakeLock?.acquire()
        super.onStart()
    }

    override fun onStop() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The lock is acquired without a timeout, so this release in onStop is what pairs with
        // each acquire.
        if (wakeLock != null) wakeLock?.release()
        super.onStop()
    }

    /**
     * Makes two chained calls: it looks up the serial's info, then lists the databases for that
     * serial's id, showing a progress dialog meanwhile.
     */
    @SuppressLint("StaticFieldLeak")
    class RestDatabases(var context: Context, var callback: IRestResponse<List<ResponseDatabase>?>):
        AsyncTask<String, com.github.mikephil.charting.utils.Utils, List<ResponseDatabase>>() {

        lateinit var progress: ProgressDialogFragment
        /**
         * Set by any failed step. onPostExecute uses it to choose between showing the error and
         * calling back.
         */
        var error: Exception? = null

        override fun onPreExecute() {
            error = null
            progress = ProgressDialogFragment.show(context ,
                context.getString(R.string.connect_database),
                context.getString(R.string.processing))
        }

        override fun doInBackground(vararg params: String?): List<ResponseDatabase>? {
            val service = IRestClient.newInstance().create(IRestClient::class.java)
            var result: List<ResponseDatabase>? = null

            try {
                // A non-200 status throws with the HTTP message. A 200 with no body is treated as
                // a device that is not activated.
                val res = service.serialInfo(IRestClient.APP_ID, params[0] ?: "").execute()
                if (res.code() != 200) throw Exception(res.message())
                val serialInfo = res.body() ?: throw Exception(
                    context.getString(R.string.device_not_activate))

                val resDatabase = service.database(IRestClient.APP_ID, serialInfo.id).execute()
                if (resDatabase.code() != 200) throw Exception(resDatabase.message())
                result = resDatabase.body()
            } catch (e: Exception) { error = e }

            return result
        }

        /**
         * Runs on the main thread, and the dialog is dismissed on both the error and success
         * paths.
         */
        override fun onPostExecute(result: List<ResponseDatabase>?) {
            progress.dismiss()
            if (error != null) {
                (context.applicationContext as App).showError(context, error!!)
            }
            else { callback.onFinish(result) }
        }
    }

    /**
     * Finds the serial's id, asks for the list of pending item keys in the chosen database, then
     * downloads each item and stores it under its key.
     */
    @SuppressLint("StaticFieldLeak")
    class RestDownload(val context: Context, val callback: IRestResponse<Map<String, RootDb>>):
        AsyncTask<String, String, Map<String, RootDb>>() {

        var error: Exception? = null
        lateinit var progress: ProgressDialogFragment

        override fun onPreExecute() {
            error = null
            progress = ProgressDialogFragment.show(context ,
                context.getString(R.string.download),
                context.getString(R.string.processing))
        }

        override fun doInBackground(vararg params: String?): Map<String, RootDb> {
            val serial = params[0] ?: ""
            val databaseId = params[1] ?: ""

            var rootDb: RootDb
            val service = IRestClient.newInstance().create(IRestClient::class.java)
            // A LinkedHashMap keeps server order, so the keys and values lists taken later in
            // onFinish stay aligned.
            val result: MutableMap<String, RootDb> = LinkedHashMap()
            try {
                val res = service.serialInfo(IRestClient.APP_ID, serial).execute()
                if (res.code() != 200) throw Exception(res.message())
                val serialInfo = res.body() ?: throw Exception(context.getString(R.string.device_not_activate))

                val resPending = service.pendingDownload(IRestClient.APP_ID, serialInfo.id, databaseId).execute()
                if (resPending.code() != 200) throw Exception(resPending.message())
                val pendingDownload = resPending.body()
                // The first non-200 download aborts the loop. The partial map is still returned,
                // but with error set the callback is skipped.
                for (item in pendingDownload!!) {

                    val resDownload = service.download(IRestClient.APP_ID, serialInfo.id, item).execute()
                    if (resDownload.code() != 200) throw Exception(resDownload.message())
                    rootDb = resDownload.body()!!

                    result[item] = rootDb
                }
            } catch (e: Exception) { error = e }

            return result
        }

        override fun onPostExecute(result: Map<String, RootDb>) {
            progress.dismiss()
            if (error != null) {
                (context.applicationContext as App).showError(context, error!!)
            }
            else {
                callback.onFinish(result)
            }
        }
    }

    /**
     * Looks up the serial's id, then reports every key in pendingDownload to the server's success
     * endpoint in turn.
     */
    @SuppressLint("StaticFieldLeak")
    class RestSuccess(
        val context: Context,
        val pendingDownload: List<String>,
        val callback: IRestResponse<String>
    ):
        AsyncTask<String, String, String>() {

        var error: Exception? = null
        lateinit var progress: ProgressDialogFragment

        /**
         * Unlike the other tasks, error is not reset here; an AsyncTask instance can run only
         * once, so it starts as null.
         */
        override fun onPreExecute() {
            progress = ProgressDialogFragment.show(context ,
                context.getString(R.string.validating),
                context.getString(R.string.processing))
        }

        override fun doInBackground(vararg params: String?): String {
            try {
                val serial = params[0] ?: ""
                val dbKey = params[1]
                val service = IRestClient.newInstance().create(IRestClient::class.java)
                val res = service.serialInfo(IRestClient.APP_ID, serial).execute()
                if (res.code() != 200) throw Exception(res.message())
                val serialInfo = res.body() ?: throw Exception(context.getString(R.string.device_not_activate))

                // Stops at the first failed report; items reported before it stay reported on the
                // server.
                for (item in pendingDownload) {
                    val resSuccess = service.success(IRestClient.APP_ID, serialInfo.id, item).execute()
                    if (resSuccess.code() != 200) throw Exception(resSuccess.message())
                }
            } catch (e: Exception) { error = e }

            // Always returns "". Success or failure is carried only by error.
            return ""
        }

        override fun onPostExecute(result: String) {
            progress.dismiss()
            if (error != null) {
                (context.applicationContext as App).showError(context, error!!)
            }
            else {
                callback.onFinish(result)
            }
        }
    }

    /**
     * When offline, only the snackbar is shown and the current picker contents stay as they are.
     * When online, the database list is fetched again for the serial.
     */
    private fun refresh() {
        if (!Utils.isNetworkConnected(requireContext())) {
            val snackbar = Snackbar.make(
                activity?.findViewById<View>(R.id.layout_rest_download)!!,
                getString(R.string.please_connect_internet),
                Snackbar.LENGTH_LONG
            )
            val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_action)
            snackbar.setAction(
                R.string.agree
            ) { snackbar.dismiss() }
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorError))
            snackbar.show()
        } else {
            RestDatabases(
                requireContext(),
                object : IRestResponse<List<ResponseDatabase>?> {

                    // An empty list leaves the picker range and labels unchanged, though databases
                    // becomes empty and download is then refused.
                    override fun onFinish(result: List<ResponseDatabase>?) {
                        databases = result!!
                        val displayedValues = databases.map { it.name }.toTypedArray()

                        if (displayedValues.isNotEmpty()) {
                            // The range is set with no labels, and the labels after it, so the
                            // picker never reads a list by the other list's range.
                            picker.displayedValues = null
                            picker.maxValue = displayedValues.size - 1
                            picker.minValue = 0
                            picker.displayedValues = displayedValues

                            // select the saved database
                            if (dbKey.isNotEmpty()) {
                                // Matches by id, then searches by name. If two databases share a
                                // name, indexOf returns the first one with that name.
                                picker.value = displayedValues.indexOf(databases
                                    .firstOrNull { it.id == dbKey }?.name)
                            }
                        }
                    }
                }).execute(serial)
        }
    }

    /**
     * If an entry named after the fragment's class is on the back stack, it is popped back to that
     * entry. Otherwise the fragment replaces content_main and is pushed under that name.
     */
    private fun replaceFragment(fragment: Fragment, title: String) {
        val name: String = fragment.javaClass.name
        val fragmentManager = activity?.supportFragmentManager!!
        val isFragmentPop = fragmentManager.popBackStackImmediate(name, 0)
        val fragmentTransaction = fragmentManager.beginTransaction()
        // When a pop succeeded or a fragment with that tag already exists, the transaction commits
        // empty; the title is still set.
        if (!isFragmentPop && fragmentManager.findFragmentByTag(name) == null) {
            fragmentTransaction.replace(R.id.content_main, fragment, name)
            fragmentTransaction.addToBackStack(name)
        }
        fragmentTransaction.commit()
        (activity as AppCompatActivity).supportActionBar!!.title = title
    }
}
