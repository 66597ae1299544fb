/*
 * Activates the device against a REST service using a database access key that the user types or
 * scans. onViewCreated reads the device serial from App and wires the two buttons. Scanning opens
 * ScanQRFragment with this fragment as target; the scanned text fills the key field and starts
 * activate(). activate() validates the field and runs the nested RestActivate task. That task
 * shows a progress dialog, sends the key, device model and serial on a background thread, then
 * shows a failure message or calls onFinish, which pops the back stack.
 */
package kh.com.e_water.spot_billing.rest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.utils.Utils
import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.ProgressDialogFragment
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.ScanQRFragment

class RestActivateFragment : Fragment(), View.OnClickListener,
    IRestResponse<ResponseActivate?> {
    /**
     * Request code given to ScanQRFragment and checked in onActivityResult to recognise the scan
     * result.
     */
    private val SCAN_QR = 11
    var serial: String? = null
    lateinit var txtAccessKey: EditText

    /**
     * RestActivate calls this only when no error was recorded; the result itself is not read, the
     * screen is simply closed.
     */
    override fun onFinish(result: ResponseActivate?) {
        val fragmentManager = activity?.supportFragmentManager
        fragmentManager?.popBackStack()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnActivate -> this.activate()
            R.id.btnScanQR -> {
                ScanQRFragment.newInstance().let { fragment ->
                    fragment.setTargetFragment(this, SCAN_QR)
                    fragment.show(
                        (activity as AppCompatActivity).supportFragmentManager,
                        ScanQRFragment::class.java.name
                    )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rest_activate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the application class to be App; the serial is read once here and
        // reused for every activation attempt.
        val app: App = context?.applicationContext as App
        serial = app.getSerial(context as Activity)
        view.findViewById<Button>(R.id.btnActivate).setOnClickListener(this)
        txtAccessKey = view.findViewById(R.id.txtAccessKey)
        requireView().findViewById<ImageButton>(R.id.btnScanQR).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SCAN_QR && resultCode == Activity.RESULT_OK) {
            // If the "SCAN_QR" extra is missing, the field is cleared, so activate() stops with
            // the required error instead of sending a request.
            txtAccessKey.setText(data?.getStringExtra("SCAN_QR"))
            activate()
        }
    }

    fun activate() {
        txtAccessKey.error = null
        // Whitespace-only input counts as empty, so no request is sent for it.
        if (txtAccessKey.text.isNullOrBlank()) {
            txtAccessKey.error = requireContext().getString(R.string.required)
            txtAccessKey.requestFocus()
            return
        }
        RestActivate(context = requireContext(), callback = this).execute(
            txtAccessKey.text.toString(), serial
        )
    }

    class RestActivate(
        var context: Context,
        var callback: IRestResponse<ResponseActivate?>
    ) : AsyncTask<String, Utils, ResponseActivate>() {
        /**
         * Written in doInBackground and read in onPostExecute; a non-null value means the
         * activation failed.
         */
        var error: String? = null
        lateinit var progress: ProgressDialogFragment

        override fun onPreExecute() {
            error = null
            progress = ProgressDialogFragment.show(
                context, context.getString(R.string.activate_device_database),
                context.getString(R.string.processing)
            )
        }

        override fun doInBackground(vararg params: String?): ResponseActivate? {
            // Missing parameters become empty strings, so the request is always built.
            val key = params[0] ?: ""
            val serial = params[1] ?: ""
            val client = IRestClient.newInstance()
            val request = RequestActivate(
                database_access_key = key, device_name = Build.MODEL, device_serial = serial
            )
            val call = client.create(IRestClient::class.java)
                .activate(request, IRestClient.APP_ID)
            var response: ResponseActivate? = null
            try {
                val data = call.execute()
                // Only HTTP 200 counts as success; any other status or an exception maps to the
                // same active_fail text. A 200 with an empty body passes null to onFinish.
                if (data.code() == 200) response = data.body()
                else throw Exception(data.message())
            } catch (e: Exception) {
                error = context.getString(R.string.active_fail)
            }
            return response
        }

        override fun onPostExecute(result: ResponseActivate?) {
            // The dialog is dismissed before either the message or the callback, so it never stays
            // over the next screen.
            progress.dismiss()
            if (error != null) (context.applicationContext as App).showMessage(
                context, context.getString(R.string.activate_device_database), error!!
            )
            else callback.onFinish(result)
        }
    }

    companion object {
        fun newInstance() = RestActivateFragment()
    }
}
