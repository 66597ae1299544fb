/*
 * Dialog for entering a customer's end meter usage, checking it against the invoice's start usage
 * and saving it. newInstance stores the customer in the companion and its id in the arguments;
 * onViewCreated fills the fields from that customer's invoice. The Save button goes through
 * onClick to save, which runs validEndUsage and on success calls calculateTotalAmount, puts the
 * customer id on the activity's intent, reports RESULT_OK to the target fragment, dismisses, and
 * pushes through BankLogic. When the new-cycle box is checked, these steps wait until the user
 * agrees in a confirmation dialog.
 */
@file:JvmName("AutoReadInputUsageDialogKt")

package kh.com.e_water.spot_billing.auto_read

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import java.util.Calendar
import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.logics.bank.BankLogic
import kh.com.e_water.spot_billing.logics.formatUsageNumber
import kh.com.e_water.spot_billing.models.Customer

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AutoReadInputUsageDialog : DialogFragment(), View.OnClickListener {

    companion object {
        const val REQUEST_CODE = 33
        /**
         * The same key names the id in the arguments bundle and the extra put on the activity's
         * intent after saving.
         */
        const val CUSTOMER_ID = "CUSTOMER_ID"
        /**
         * Held in the companion, so every instance shares it and the latest newInstance call wins.
         * Its id is also kept in the arguments, so a dialog restored after process death loads it.
         */
        private var customer : Customer? = null
        fun newInstance(customer: Customer): AutoReadInputUsageDialog {
            this.customer = customer
            return AutoReadInputUsageDialog().apply { arguments = Bundle().apply { putLong(CUSTOMER_ID, customer.id) } }
        }
    }

    override fun onClick(v: View?) {
        this.save()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.auto_read_input_usage_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looks the customer up by the id in the arguments only when the shared field is null.
        if (customer == null) customer = CustomerLogic(App.instance.session!!).find(requireArguments().getLong(CUSTOMER_ID))
        requireView().findViewById<TextView>(R.id.txtCustomerName).text = customer?.customer_name
        requireView().findViewById<TextInputEditText>(R.id.txtStartUsage).setText(customer?.invoice?.let { formatUsageNumber(it.start_usage) }.toString())
        requireView().findViewById<TextInputEditText>(R.id.txtEndUsage).setText(customer?.invoice?.let { formatUsageNumber(it.end_usage) }.toString())
        // Left unchecked when there is no customer or no invoice.
        requireView().findViewById<CheckBox>(R.id.checkNewCycle).isChecked =
            customer?.invoice?.is_new_cycle ?: false
        // Focus starts on the end usage, the only field that validEndUsage checks.
        requireView().findViewById<TextInputEditText>(R.id.txtEndUsage).requestFocus()
        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener(this)
    }


    /**
     * Passes only when validEndUsage passes.
     */
    private fun valid(): Boolean {
        return validEndUsage()
    }


    private fun validEndUsage(): Boolean {
        // Clears the previous error first, so a corrected value does not keep the old message.
        requireView().findViewById<TextInputEditText>(R.id.txtEndUsage).error = null

        // A missing value also unchecks the new-cycle box, so the next try starts in the normal
        // path.
        if (requireView().findViewById<TextInputEditText>(R.id.txtEndUsage).text.isNullOrBlank() || requireView().findViewById<TextInputEditText>(R.id.txtEndUsage).text?.length == 0) {
            requireView().findViewById<TextInputEditText>(R.id.txtEndUsage).error =
                getString(R.string.required)
            requireView().findViewById<TextInputEditText>(R.id.txtEndUsage).requestFocus()
            requireView().findViewById<CheckBox>(R.id.checkNewCycle).isChecked = false
            return false
        }

        // Text that does not parse becomes 0.0.
        val endUsage: Double =
            requireView().findViewById<TextInputEditText>(R.id.txtEndUsage).text?.toString()?.toDoubleOrNull() ?: 0.0
        val startUsage = customer?.invoice?.start_usage ?: 0.0

        // With start 120 and end 95, this fails unless new cycle is checked; a reading below the
        // start is accepted only in that case, and 120 or more always passes.
        if (endUsage < startUsage  && !requireView().findViewById<CheckBox>(R.id.checkNewCycle).isChecked) {
            requireView().findViewById<TextInputEditText>(R.id.txtEndUsage).error =
                getString(R.string.invalid_end_usage)
            requireView().findViewById<TextInputEditText>(R.id.txtEndUsage).requestFocus()
            return false
        }

        return true
    }


    fun save() {
        if (valid()) {
            val session = App.instance.session!!
            val customerLogic = CustomerLogic(session)
            if (requireView().findViewById<CheckBox>(R.id.checkNewCycle).isChecked) {
                val builder = AlertDialog.Builder(context)
                builder.setTitle(getString(R.string.warning))
                builder.setMessage(getString(R.string.is_usage_new_cycle))
                // Not cancelable, so the user must pick agree or disagree.
                builder.setCancelable(false)
                // The new-cycle path passes true as the third argument of calculateTotalAmount;
                // the unchecked path passes false and the other arguments are the same.
                builder.setPositiveButton(getString(R.string.agree)) { _, _ ->
                    customerLogic.calculateTotalAmount(customer!! , requireView().findViewById<TextInputEditText>(R.id.txtEndUsage).text?.toString()?.toDoubleOrNull() ?: 0.0 , true , false , null , null , true)
                    BankLogic().Push2B24(requireContext(), false, Calendar.getInstance().time)
                    // The receiver can read from this extra which customer was updated.
                    activity?.intent?.putExtra(CUSTOMER_ID, customer?.id)
                    this.onActivityResult(
                        this.targetRequestCode,
                        Activity.RESULT_OK,
                        activity?.intent
                    )
                    // Only reaches a fragment that the caller set as target; without one, only the
                    // call on this dialog runs.
                    targetFragment?.onActivityResult(
                        targetRequestCode,
                        Activity.RESULT_OK,
                        activity?.intent
                    );

                    this.dismiss()
                }
                // Closes only the confirmation; the input dialog stays open with the entered
                // values.
                builder.setNegativeButton(getString(R.string.disagree)) { dialog, _ ->
                    dialog.dismiss()
                }
                builder.show()
            } else {
                // Saves right away, with no confirmation, because the new-cycle box is unchecked.
                customerLogic.calculateTotalAmount(customer!! , requireView().findViewById<TextInputEditText>(R.id.txtEndUsage).text?.toString()?.toDoubleOrNull() ?: 0.0 , false , false , null , null , true)
                activity?.intent?.putExtra(CUSTOMER_ID, customer?.id)
                this.onActivityResult(
                    this.targetRequestCode,
                    Activity.RESULT_OK,
                    activity?.intent
                )
                targetFragment?.onActivityResult(
                    targetRequestCode,
                    Activity.RESULT_OK,
                    activity?.intent
                );
                // Dismisses before the push below, so the dialog closes before that push is
                // started.
                this.dismiss()

                // The usage just saved is pushed; on the new-cycle path that happens only when
                // the user agrees.
                val time = Calendar.getInstance().time
                val bankLogic = BankLogic()
                bankLogic.Push2B24(requireContext(), false,time)
            }
        }

    }

}
