/*
 * Lists the roads of one area with per-road counts, and opens the customer list for a tapped road.
 * newInstance puts the area name in the arguments. onViewCreated reads it back, asks ReportLogic
 * for the road summary using the app session, and hands the rows to AutoReadRoadAdapter. The
 * adapter forwards row taps to this fragment through ItemClickListener. onItemClick then navigates
 * with replaceFragment, which also sets the action bar title.
 */
package kh.com.e_water.spot_billing.auto_read

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.logics.ReportLogic

class AutoReadRoadFragment : Fragment(), ItemClickListener<ReportLogic.AutoReadRoad> {
    override fun onItemClick(item: ReportLogic.AutoReadRoad) {
        replaceFragment(AutoReadCustomerFragment.newInstance(item.road), getString(R.string.auto_reading))
    }


    /**
     * The fragment's class name is both the back-stack name and the tag, so at most one entry per
     * fragment class is added. If one is already on the back stack, popBackStackImmediate with
     * flag 0 removes the entries above it and shows it again, and the new instance is not used.
     */
    private fun replaceFragment(fragment: Fragment, title: String) {
        val backStateName = (fragment.javaClass.name)
        val fragmentManager: FragmentManager = activity?.supportFragmentManager!!

        val isFragmentInBackStack = fragmentManager.popBackStackImmediate(backStateName, 0)
        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        if (!isFragmentInBackStack && fragmentManager.findFragmentByTag(backStateName) == null) {
            ft.replace(R.id.content_main, fragment, backStateName)
            ft.addToBackStack(backStateName)
        }
        // This commits even when nothing was added, which leaves the screen as the pop made it.
        ft.commit()
        (activity as AppCompatActivity).supportActionBar!!.title = title
    }

    companion object {
        private var ROAD: String = "road"

        fun newInstance(area: String): AutoReadRoadFragment {
            return AutoReadRoadFragment().apply {
                arguments = Bundle().apply {
                    putString(ROAD, area)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_auto_read_road, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument falls back to an empty road name.
        val road = arguments?.getString(ROAD) ?: ""
        val session = App.instance.session!!
        val data = ReportLogic(session).autoReadRoadSummary(road)
        val adapter = AutoReadRoadAdapter(data, this)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        requireView().findViewById<TextView>(R.id.txtTitle).text=  "${getString(R.string.area)} $road"
    }

    class AutoReadRoadAdapter(private val items: List<ReportLogic.AutoReadRoad>, val callback: ItemClickListener<ReportLogic.AutoReadRoad>) :
        RecyclerView.Adapter<AutoReadRoadAdapter.ViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflate = LayoutInflater.from(parent.context)
            return ViewHolder(inflate, parent)
        }

        class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.auto_read_item_road, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val road = items[position]

            with(holder.itemView) {
                findViewById<TextView>(R.id.txtRoad).text = road.road
                // Shows collected over total, for example 3/10 for collected 3 and total 10.
                findViewById<TextView>(R.id.txtTotalCustomer).text = "${road.collected}/${road.total}"
                // The listener is set again on each bind, so a recycled row calls back with the
                // item at its current position.
                holder.itemView.setOnClickListener {
                    callback.onItemClick(road)
                }
            }
        }
    }
}
