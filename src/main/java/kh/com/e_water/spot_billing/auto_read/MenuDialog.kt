/*
 * Shows a bottom sheet of actions for one customer: enter usage, view meter details, or show the
 * invoice. newInstance stores the customer in a companion field that all instances share, and sets
 * the listener on the new dialog. onViewCreated wires the three buttons to onClick, which branches
 * on the view id. Only the usage action reports back to the caller and closes the sheet. The other
 * two open further dialogs and leave the sheet open.
 */
package kh.com.e_water.spot_billing.auto_read

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.logics.showLoraMeter
import kh.com.e_water.spot_billing.logics.showPrintDialog
import kh.com.e_water.spot_billing.models.Customer

class MenuDialog : BottomSheetDialogFragment(), View.OnClickListener {
    var callbacks: ItemClickListener<in Customer>? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnInputUsage -> {
                // This assumes newInstance has set customer. The listener receives the customer
                // before the sheet is dismissed.
                callbacks?.onItemClick(customer!!)
                dismiss()
            }
            R.id.btnMeterInformation -> {
                // Without meter data, a message is shown instead. The customer is passed as both
                // of showLoraMeter's first two arguments.
                if (customer?.loraMeter == null) {
                    App.instance.showMessage(context!!, getString(R.string.auto_reading), getString(R.string.customer_no_read_auto))
                    return
                }
                customer?.let {
                    showLoraMeter(it, it, context!!)
                }
            }
            R.id.btnShowInvoice -> {
                // The invoice is blocked only for a known customer who is not collected. With no
                // customer, the check is skipped and the let below does nothing.
                if (customer != null && !customer?.is_collected!!) {
                    App.instance.showMessage(context!!, getString(R.string.auto_reading), getString(R.string.msg_customer_no_usage))
                    return
                }
                customer?.let {
                    showPrintDialog(it, context!!)
                }
            }

        }
    }

    companion object {
        private var customer: Customer? = null

        fun newInstance(customer: Customer, callbacks: ItemClickListener<Customer>): MenuDialog {
            this.customer = customer
            return MenuDialog().apply {
                this.callbacks = callbacks
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.auto_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.btnMeterInformation).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnShowInvoice).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnInputUsage).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        data?.getLongExtra("CUSTOMER_ID", 0)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
