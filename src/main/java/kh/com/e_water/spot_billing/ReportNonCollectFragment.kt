/*
 * Shows the customers returned by ReportLogic.customerNonCollectUsage as a vertical list with
 * dividers. onCreateView inflates the screen layout. onViewCreated then builds a ReportLogic from
 * the application's session, fetches the list once and hands it to ReportAdapter. The adapter
 * creates a ViewHolder per row view. The holder looks up its three text views once, so each bind
 * only fills them from the customer at that position.
 */
package kh.com.e_water.spot_billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import kh.com.e_water.spot_billing.logics.ReportLogic
import kh.com.e_water.spot_billing.models.Customer

class ReportNonCollectFragment : Fragment(){
    companion object {
        fun newInstance(): ReportNonCollectFragment = ReportNonCollectFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_report_non_collect,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes the application object is App with a non-null session; otherwise the cast or the
        // !! throws before any list is shown.
        val session = (this.context?.applicationContext as App).session!!
        val logic = ReportLogic(session)
        val rvCustomer = view.findViewById<RecyclerView>(R.id.list)
        // Fetched once each time the view is created; nothing here reloads it afterwards.
        val customers = logic.customerNonCollectUsage()
        val adapter = ReportAdapter(customers)
        rvCustomer.addItemDecoration(DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL))
        rvCustomer.adapter=adapter
    }

    /**
     * Both the row count and the bound contents read customers, so a new list assigned to this var
     * is not shown until the adapter is told its data changed.
     */
    class ReportAdapter(var customers: List<Customer>): RecyclerView.Adapter<ViewHolder>(){
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val customer = customers[position]
            holder.txtArea.text = customer.box;
            // Joins code and name with a hyphen, e.g. code C1 and name N give C1-N.
            holder.txtCustomer.text = "${customer.customer_code}-${customer.customer_name}"
            holder.txtMeterCode.text = customer.meter_code
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ViewHolder(inflater,parent)
        }

        override fun getItemCount(): Int {
            return customers.size
        }

    }

    /**
     * Inflates customer_non_collect without attaching it to parent, because RecyclerView attaches
     * rows itself; the field lookups below run once per holder, not on every bind.
     */
    class ViewHolder(inflater: LayoutInflater,parent: ViewGroup): RecyclerView.ViewHolder(inflater.inflate(R.layout.customer_non_collect,parent,false)){
        var txtCustomer: TextView = itemView.findViewById(R.id.txtCustomer);
        var txtArea = itemView.findViewById<TextView>(R.id.txtArea)
        var txtMeterCode = itemView.findViewById<TextView>(R.id.txtMeterCode)
    }

}
