/*
 * Exports customer data on a background thread behind a progress dialog and passes the resulting
 * RootDb to the callback. An exception thrown during the export is kept in error rather than
 * escaping, and onPostExecute then shows it through App instead of calling the callback.
 */
package kh.com.e_water.spot_billing.logics

import android.content.Context
import android.os.AsyncTask

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.ProgressDialogFragment
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.models.Customer
import kh.com.e_water.spot_billing.models.RootDb

class DbExport(val context: Context, val callback: IDbResponse<RootDb>, val isUsage:Boolean) : AsyncTask<String, Int, RootDb>() {

    var error: Exception? = null
    lateinit var progress: ProgressDialogFragment

    override fun onPreExecute() {
        error = null
        progress = ProgressDialogFragment.show(context, context.getString(R.string.export_data), context.getString(R.string.processing))
    }

    // Returns null when the export failed; the error is reported in onPostExecute.
    override fun doInBackground(vararg params: String): RootDb? {
        var db: RootDb? = null
        try {
            // A missing App session throws here and is reported like any other export failure.
            val session = (context.applicationContext as App).session!!
            db = DbLogic(session, Customer::class.java).exportData(isUsage)
        } catch (ex: Exception) {
            error = ex
        }

        return db
    }

    override fun onPostExecute(result: RootDb?) {
        progress.dismiss()
        if (error != null)
            (context.applicationContext as App).showError(context, error!!)
        else callback.onDbFinish(result!!)
    }

}
