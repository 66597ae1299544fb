/*
 * Shows a bottom sheet with one customer's meter readings. newInstance stores the customer in a
 * companion field that every instance shares, then returns a new dialog. onCreateView inflates the
 * layout, and onViewCreated copies each meter field into its TextView. newInstance must therefore
 * run before the dialog's view is created, and the last customer passed is the one shown.
 */
package kh.com.e_water.spot_billing.auto_read

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.models.Customer

class AutoReadMeterInfoDialog : BottomSheetDialogFragment() {


    companion object {
        /**
         * The customer is held statically, not in fragment arguments, so each time the view is
         * created it reads whatever was stored here last.
         */
        private var customer: Customer?=null

        fun newInstance(customer: Customer): AutoReadMeterInfoDialog {
            AutoReadMeterInfoDialog.customer = customer
            return AutoReadMeterInfoDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.auto_read_meter_info_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Values go through string templates or toString, so a null customer or meter shows the
        // text null, with any unit suffix still appended.
        requireView().findViewById<TextView>(R.id.Meter_Code).text = customer?.loraMeter?.address
        // Units are added here and on flow and voltage. realTime, settlementDay, status, flowUnit
        // and flowRate are shown without any unit.
        requireView().findViewById<TextView>(R.id.txtAccumulative).text = "${customer?.loraMeter?.accumulative}m³"
        requireView().findViewById<TextView>(R.id.txtLastMonth).text = "${customer?.loraMeter?.lastMonth}m³"
        requireView().findViewById<TextView>(R.id.txtRealTime).text = customer?.loraMeter?.realTime.toString()
        requireView().findViewById<TextView>(R.id.txtInstantaneousFlow).text = "${customer?.loraMeter?.instantaneousFlow}(L/h)"
        requireView().findViewById<TextView>(R.id.txtSettlementDay).text = customer?.loraMeter?.settlementDay.toString()
        requireView().findViewById<TextView>(R.id.txtBatteryVoltage).text = "${customer?.loraMeter?.batteryVoltage}V"
        requireView().findViewById<TextView>(R.id.txtStatus).text = customer?.loraMeter?.status.toString()
        requireView().findViewById<TextView>(R.id.txtFlowUnit).text = customer?.loraMeter?.flowUnit.toString()
        requireView().findViewById<TextView>(R.id.txtFlowRate).text = customer?.loraMeter?.flowRate.toString()
    }
}
