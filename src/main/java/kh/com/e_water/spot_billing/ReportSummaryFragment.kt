/*
 * Lists a per-area collection summary from ReportLogic.collectedSummary, one row per ReportArea.
 * onViewCreated builds ReportLogic from the application's session, loads the list once and passes
 * it to ReportAdapter, which uses it for both row count and binding. The ViewHolder keeps no view
 * references, so each bind looks up its four text views again inside the report_item row. Each row
 * shows the area code, the collected count, a non-collected count derived from the other two and
 * the total.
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

class ReportSummaryFragment : Fragment(){
    companion object {
        fun newInstance(): ReportSummaryFragment = ReportSummaryFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.summary_report,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires the application object to be App with a non-null session, or the cast or !!
        // throws.
        val session = (this.context?.applicationContext as App).session!!
        val logic = ReportLogic(session)
        val rvReport = view.findViewById<RecyclerView>(R.id.list)
        // Rows appear in the order the list is returned; the adapter neither sorts nor filters it.
        val areas = logic.collectedSummary()
        val adapter = ReportAdapter(areas)
        rvReport.addItemDecoration(DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL))
        rvReport.adapter=adapter
    }

    class ReportAdapter(var areas: List<ReportLogic.ReportArea>): RecyclerView.Adapter<ViewHolder>(){
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val area = areas[position]
            val txtArea = holder.itemView.findViewById<TextView>(R.id.txtArea)
            txtArea.text = area.areaCode
            val txtCollected = holder.itemView.findViewById<TextView>(R.id.txtCollected)
            txtCollected.text = area.collected.toString()
            val txtNonCollected = holder.itemView.findViewById<TextView>(R.id.txtNonCollected)
            // Non-collected is not read from the area but computed as total minus collected, e.g.
            // total 40 and collected 25 show 15; a collected above total would show a negative
            // number.
            txtNonCollected.text = (area.total - area.collected).toString()
            val txtTotal = holder.itemView.findViewById<TextView>(R.id.txtTotal)
            txtTotal.text = area.total.toString()
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                }
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ViewHolder(inflater,parent)
        }

        override fun getItemCount(): Int {
            return areas.size
        }

    }

    /**
     * Only inflates report_item unattached to parent; all view lookups for the row happen in
     * onBindViewHolder.
     */
    class ViewHolder(inflater: LayoutInflater,parent: ViewGroup): RecyclerView.ViewHolder(inflater.inflate(R.layout.report_item,parent,false)){
    }

}
