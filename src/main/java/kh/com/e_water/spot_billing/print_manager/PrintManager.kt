/*
 * Prints one customer's invoice from a given View as a background task. The task takes a customer
 * id, loads that customer through CustomerLogic with the App session, renders the View into an
 * image and sends it to App.printer. After a successful print it raises and saves the invoice
 * print count. onPreExecute switches Bluetooth on if needed and shows a progress dialog;
 * onPostExecute closes it and either shows the stored error in an alert or calls processFinish.
 */
package kh.com.e_water.spot_billing.print_manager

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.view.View

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.ProgressDialogFragment
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.logics.IAsyncResponse
import kh.com.e_water.spot_billing.logics.printLayout
import kh.com.e_water.spot_billing.models.Customer

class PrintManager(var context: Context, var printLayout: View, var callBack: IAsyncResponse? = null)
    : AsyncTask<Long, Void, Long>() {
    var error: Exception? = null
    lateinit var progress: ProgressDialogFragment

    override fun onPreExecute() {
        error = null
        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        if(!bluetooth.isEnabled) {
            bluetooth.enable()
        }
        var title = context.getString(R.string.print_invoice)
        var message = context.getString(R.string.printing)
        progress = ProgressDialogFragment.show(context, title, message)
    }

    /**
     * Only the first id is used; any later ids are ignored.
     */
    override fun doInBackground(vararg params: Long?): Long {
        val session = (context.applicationContext as App).session!!
        val customerLogic = CustomerLogic(session)
        val customer_id = params[0]!!
        val customer = customerLogic.find(customer_id)
        try {
            // Here printLayout is called with arguments, so it resolves to the imported function,
            // and the View property of the same name is passed as its layout.
            val printBitmap = printLayout(customer, printLayout, context)
            // Without a chosen printer nothing is printed, so it is reported as an error.
            (App.printer ?: throw Exception("Printer not connect!")).printImage(printBitmap)
            // Counted only once printImage has returned without throwing.
            customer.invoice.print_count += 1
            customerLogic.updatePrint(customer)
        } catch (e: Exception) {
            error = e
        }

        // The id is returned even if printing failed, but onPostExecute does not pass it to
        // processFinish.
        return customer.customer_id
    }

    override fun onPostExecute(result: Long?) {
        progress.dismiss()
        if(error != null) {
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setTitle("Error")
            alertDialog.setMessage(error?.message)
            alertDialog.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            })
            alertDialog.show()
        } else {
            callBack!!.processFinish()
        }
    }
}
