/*
 * Prints invoices for a batch of customers as a background task and reports progress to a
 * PrintingCallback. onPreExecute switches Bluetooth on if it is off and shows a progress dialog.
 * doInBackground renders each customer with printLayout and the company from CustomerLogic, then
 * sends the image to App.printer. After each print it raises and saves the invoice print count and
 * calls onPrintedUpdate. The first failure stops the loop and is stored in error, which
 * onPostExecute shows in an alert; otherwise onPrinted receives the list.
 */
package kh.com.e_water.spot_billing.print_manager

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.ProgressDialogFragment
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.logics.printLayout
import kh.com.e_water.spot_billing.models.Customer

class PrintBackgroundManager(var context: Context, var callBack: PrintingCallback<Customer>?)
    : AsyncTask<Customer, Void, List<Customer>>() {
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

    override fun doInBackground(vararg params: Customer): List<Customer> {
        val session = App.instance.session!!
        val customerLogic = CustomerLogic(session)
        val company = customerLogic.company()
        // If the third of five customers fails, the first two stay printed and counted, and the
        // last three are not touched.
        try {
            for(customer in params) {
                (App.printer ?: throw Exception("Printer not connect!")).printImage(printLayout(customer, context, company))
                // The count is raised only after printImage returns, so a failed print is not
                // counted.
                customer.invoice.print_count += 1
                customerLogic.updatePrint(customer)
                callBack?.onPrintedUpdate(customer)
            }
        } catch (e: Exception) {
            error = e
        }

        // Every input customer is returned, printed or not; onPostExecute passes the list on only
        // when no error was recorded.
        return params.toMutableList()
    }

    override fun onPostExecute(result: List<Customer>) {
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
            callBack?.onPrinted(result)
        }
    }
}
