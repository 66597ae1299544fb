/*
 * Imports records on a background thread behind a progress dialog and reports the affected row
 * count to the callback. An exception thrown during the import is stored in error, and
 * onPostExecute then shows it through App instead of calling the callback.
 */
package kh.com.e_water.spot_billing.logics

import android.content.Context
import android.os.AsyncTask

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.ProgressDialogFragment
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.models.Customer
import kh.com.e_water.spot_billing.models.RootDb

class DbImport(val context: Context, val callback: IDbResponse<Int>) : AsyncTask<List<RootDb>, Int, Int>() {

    var error: Exception? = null
    lateinit var progress: ProgressDialogFragment

    override fun onPreExecute() {
        error = null
        progress = ProgressDialogFragment.show(context, context.getString(R.string.db_importing), context.getString(R.string.processing))
    }

    override fun doInBackground(vararg params: List<RootDb>): Int {
        var effectedRow = 0
        try {
            val session = (context.applicationContext as App).session!!
            // Only params[0] is imported; any further lists passed to execute are ignored.
            effectedRow = DbLogic(session, Customer::class.java).importData(params[0])
        } catch (ex: Exception) {
            error = ex
        }

        // Stays 0 when the import threw, though the callback is skipped in that case.
        return effectedRow
    }

    override fun onPostExecute(result: Int?) {
        progress.dismiss()
        if (error != null)
            (context.applicationContext as App).showError(context, error!!)
        else {
            progress.dismiss()
            callback.onDbFinish(result ?: 0 )
        }
    }

}
