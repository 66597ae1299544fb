/*
 * Shows one row per reading area with its road count and collected/total customer counts, and
 * opens the road list for the area the user taps. onViewCreated builds a ReportLogic from the app
 * session, takes its area summary and hands it to the nested adapter, with the fragment itself as
 * the click listener. A row click calls back into onItemClick, which shows AutoReadRoadFragment
 * through replaceFragment. App.instance.session must already be set when the view is created,
 * because it is unwrapped with !!.
 */
package kh.com.e_water.spot_billing.auto_read

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.logics.ReportLogic

/**
 * A simple [Fragment] subclass.
 * Use the newInstance factory method to
 * create an instance of this fragment.
 */
class AutoReadAreaFragment : Fragment() , ItemClickListener<ReportLogic.AutoReadArea> {

    companion object {
        fun newInstance() = AutoReadAreaFragment()
    }

    override fun onItemClick(item: ReportLogic.AutoReadArea) {
        replaceFragment(
            AutoReadRoadFragment.newInstance(item.area),
            getString(R.string.auto_reading)
        )
    }



    private fun replaceFragment(fragment: Fragment, title: String) {
        // The class name serves as both the back stack entry name and the fragment tag, so the
        // stack holds at most one entry per fragment class.
        val backStateName = fragment.javaClass.name

        val fragmentManager = activity!!.supportFragmentManager
        // With flag 0 this pops back to the newest entry of that name and keeps it, returning true
        // if one was found; the road fragment already there then stays, and the new fragment with
        // the new area is not shown.
        val fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0)

        val transaction = fragmentManager.beginTransaction()

        // The replace is added only when nothing was popped and no fragment has that tag;
        // otherwise an empty transaction is committed and only the title changes.
        if (!fragmentPopped && fragmentManager.findFragmentByTag(backStateName) == null) {
            transaction.replace(R.id.content_main, fragment, backStateName)
            transaction.addToBackStack(backStateName)
        }

        transaction.commit()
        (activity as AppCompatActivity).supportActionBar!!.title = title
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_auto_read_area, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val session = App.instance.session!!
        val logic = ReportLogic(session)
        val list = logic.autoReadAreaSummary()
        val adapter = AutoReadAreaAdapter(list , this)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.list)

        recyclerView.adapter = adapter

    }


    class AutoReadAreaAdapter(val items: List<ReportLogic.AutoReadArea> , val callBack: ItemClickListener<ReportLogic.AutoReadArea>) :
        RecyclerView.Adapter<AutoReadAreaAdapter.ViewHolder>() {


        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val autoReadArea = items[position]
            holder.itemView.findViewById<TextView>(R.id.txtArea).text = autoReadArea.area
            holder.itemView.findViewById<TextView>(R.id.txtTotalRoad).text =
                autoReadArea.road.toString()
            // Shows collected over total, for example 12/40.
            holder.itemView.findViewById<TextView>(R.id.txtTotalCustomer).text = "${autoReadArea.collected}/${autoReadArea.total}"

            // The listener is set on every bind, so a recycled row reports the item it currently
            // shows.
            holder.itemView.setOnClickListener {
                callBack.onItemClick(autoReadArea)
            }

        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): AutoReadAreaAdapter.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ViewHolder(inflater, parent)
        }

        override fun getItemCount() = items.size

        /**
         * Inflates the row without attaching it to the parent; onBindViewHolder looks up the row's
         * views by id on each bind.
         */
        class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(
                inflater.inflate(
                    R.layout.auto_read_item_area,
                    parent,
                    false
                )
            )
    }
}
