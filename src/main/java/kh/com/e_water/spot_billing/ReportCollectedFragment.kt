/*
 * Lists customers whose collections match two send statuses, and uploads usage to a bank on
 * request. onViewCreated binds the RecyclerView, fills it through refresh() and wires the upload
 * button. refresh() queries ReportLogic over the app's DaoSession and installs a new
 * ReportAdapter. A click checks the network: offline, a snackbar asks the user to connect; online,
 * a ProgressDialogFragment is shown, BankLogic.Push2B24 runs with the current date, and its
 * callback dismisses the dialog and refreshes the list.
 */
package kh.com.e_water.spot_billing

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import java.util.Calendar

import kh.com.e_water.spot_billing.dao.DaoSession
import kh.com.e_water.spot_billing.logics.ReportLogic
import kh.com.e_water.spot_billing.logics.bank.BankLogic
import kh.com.e_water.spot_billing.models.Customer

/**
 * The two statuses come only from the constructor, defaulting to ALL and PENDING, and are not
 * saved in the arguments Bundle.
 */
class ReportCollectedFragment(private val ewaterStatus : SendDataStatus = SendDataStatus.ALL, private val bankStatus : SendDataStatus = SendDataStatus.PENDING) : Fragment(), View.OnClickListener {

    private lateinit var list:RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_report_collected, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list = view.findViewById(R.id.list)
        refresh()
        // The button is wired after the first refresh, so the list is already filled when an
        // upload can start.
        requireView().findViewById<Button>(R.id.btnUpload).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btnUpload-> {
                val connected:Boolean = Utils.isNetworkConnected(requireContext());
                if(!connected) {
                    // The snackbar is anchored to a view in the host activity, not in this
                    // fragment; the host must contain layoutSummaryBank, or the !! throws.
                    val snackbar = Snackbar.make(activity?.findViewById(R.id.layoutSummaryBank)!!, getString(R.string.please_connect_internet) , Snackbar.LENGTH_LONG)
                    val snackbarView = snackbar.view
                    // The action's text view is found by the Material library id so that its color
                    // can be set to the primary color.
                    val textViewAction: TextView = snackbarView.findViewById(R.id.snackbar_action)
                    snackbar.setAction(R.string.agree) {
                        snackbar.dismiss()
                    }
                    textViewAction.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                    snackbar.show()
                }
                else sendUsageToBank()
            }
        }
    }

    private fun sendUsageToBank() {
        // The dialog is shown before the push starts, and the context must be an Activity for the
        // cast in show().
        val progressDialogFragment = ProgressDialogFragment.show(requireContext(), requireContext().getString(R.string.send_usage_to_bank), requireContext().getString(R.string.processing))
        val now = Calendar.getInstance()
        val date = now.time
        val bankLogic = BankLogic()
        // The dialog is dismissed only inside this callback, so it stays on screen until Push2B24
        // calls back.
        bankLogic.Push2B24(requireContext(), false, date, {
            progressDialogFragment.dismiss()
            // refresh after push data to bank, unless the screen was left meanwhile
            if (context != null) refresh()
        })
    }

    private fun refresh() {
        // The application context must be App with a non-null session, or the !! throws.
        val ses: DaoSession = (context?.applicationContext as App).session!!
        // Filters the customers by both statuses given at construction.
        val customers: List<Customer> = ReportLogic(ses).customerCollected(ewaterStatus, bankStatus)
        // Each refresh builds a new adapter rather than changing the old one's list.
        val adapter = ReportAdapter(customers)
        list.tag = "listCollected"
        // The divider is added once; a later refresh keeps it.
        if (list.itemDecorationCount == 0) list.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        list.adapter = adapter
    }

    class ReportAdapter(var customers: List<Customer>) : RecyclerView.Adapter<ViewHolder>() {
        /**
         * Usage is printed with no decimals and rounded, so 12.5 shows as "13". The customer line
         * joins code and name with a hyphen, and the amount due is followed by a space and the
         * currency code.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val customer = customers.get(position)
            holder.txtArea.text =  customer.box
            holder.txtCustomer.text =  "${customer.customer_code}-${customer.customer_name}"
            holder.txtMeterCode.text =  customer.meter_code
            holder.txtTotalUsage.text =  String.format("%.0f",customer.invoice.total_usage)
            holder.txtTotalDue.text =  "${customer.invoice.settle_amount} ${customer.invoice.currency.currency_code}"
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ViewHolder(inflater, parent)
        }

        override fun getItemCount(): Int {
            return customers.size
        }
    }

    /**
     * The row layout is inflated without attaching it to the parent, because RecyclerView attaches
     * rows itself.
     */
    class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.customer_collected, parent, false)) {
        /**
         * Each row view is looked up once per holder, so binding a recycled row only sets the
         * text.
         */
        var txtCustomer = itemView.findViewById<TextView>(R.id.txtCustomer) as TextView
        var txtArea = itemView.findViewById<TextView>(R.id.txtArea) as TextView
        var txtMeterCode = itemView.findViewById<TextView>(R.id.txtMeterCode) as TextView
        var txtTotalUsage = itemView.findViewById<TextView>(R.id.txtTotalUsage) as TextView
        var txtTotalDue = itemView.findViewById<TextView>(R.id.txtTotalDue) as TextView
    }

    companion object {
        /**
         * Passes both statuses straight to the constructor.
         */
        fun newInstance(ewaterStatus: SendDataStatus, bankStatus: SendDataStatus) =

            ReportCollectedFragment(ewaterStatus, bankStatus)
    }
}
