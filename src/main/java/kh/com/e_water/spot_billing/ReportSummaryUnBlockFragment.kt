/*
 * Lists per-area block and unblock counts from ReportLogic.unBlockSummary, one row per
 * ReportUnBlock. onViewCreated builds ReportLogic from the application's session, loads the list
 * once and gives it to ReportAdapter, which serves both the row count and binding from it. The
 * ViewHolder holds no view references, so every bind looks up its four text views in
 * report_unblock_item again. Three columns are shown as pairs, and the last one adds the two other
 * pairs together.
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

class ReportSummaryUnBlockFragment : Fragment(){
    companion object {
        fun newInstance(): ReportSummaryUnBlockFragment = ReportSummaryUnBlockFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.unblock_summary_report,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires the application object to be App with a non-null session, or the cast or !!
        // throws.
        val session = (this.context?.applicationContext as App).session!!
        val logic = ReportLogic(session)
        val rvReport = view.findViewById<RecyclerView>(R.id.list)
        val areas = logic.unBlockSummary()
        val adapter = ReportAdapter(areas)
        rvReport.addItemDecoration(DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL))
        rvReport.adapter=adapter
    }

    class ReportAdapter(var areas: List<ReportLogic.ReportUnBlock>): RecyclerView.Adapter<ViewHolder>(){
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val area = areas[position]
            val txtArea = holder.itemView.findViewById<TextView>(R.id.txtArea)
            txtArea.text = area.areaCode
            val txtBlock = holder.itemView.findViewById<TextView>(R.id.txtBlocked)
            // Each pair column is formatted as first/second, e.g. totalBlocked 3 and totalBlock 5
            // give 3/5.
            txtBlock.text = "${area.totalBlocked}/${area.totalBlock}"
            val txtUnBlock = holder.itemView.findViewById<TextView>(R.id.txtUnblocked)
            txtUnBlock.text = "${area.totalUnblocked}/${area.totalUnblock}"
            val txtTotal = holder.itemView.findViewById<TextView>(R.id.txtTotal)
            // Sums the two pairs part by part: with 3/5 and 2/4 in the previous columns this shows
            // 5/9.
            txtTotal.text = "${area.totalUnblocked+area.totalBlocked}/${area.totalBlock+area.totalUnblock}"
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
     * Only inflates report_unblock_item unattached to parent; the lookups happen in
     * onBindViewHolder.
     */
    class ViewHolder(inflater: LayoutInflater,parent: ViewGroup): RecyclerView.ViewHolder(inflater.inflate(R.layout.report_unblock_item,parent,false)){
    }

}
