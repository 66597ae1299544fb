/*
 * Shows water-quality records in a list with one row per distinct waterQualityId, and lets a
 * tapped row open the detail screen. Data enters through onFinish with isBind true, which keeps
 * the full list and binds a deduplicated copy. A row tap sends a one-item callModel with isBind
 * false back through the same onFinish, which gathers every kept record with that id, saves them
 * through WaterQualityLogic and opens WaterQualityFragment for the record's meter code.
 * onViewCreated must run before onClick, because the search dialog's date spinner reads arrayDate
 * loaded there, and every screen change goes through replaceFragment.
 */
package kh.com.e_water.spot_billing

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter
import java.util.Calendar
import kh.com.e_water.spot_billing.auto_read.ItemClickListener
import kh.com.e_water.spot_billing.logics.WaterQualityLogic
import kh.com.e_water.spot_billing.models.WaterQuality
import kh.com.e_water.spot_billing.rest.IRestResponse

/** A fragment representing a list of Items. */
class WaterQualityListFragment : Fragment(), View.OnClickListener,
        IRestResponse<WaterQualityListFragment.callModel>, ItemClickListener<WaterQualityChartFragment.Company> {

    /**
     * Full list from the last bind, duplicates included; onFinish filters it by id, so a row click
     * finds matches only after bind has stored the same data the rows came from.
     */
    private var waterQuality: List<WaterQuality> = mutableListOf()
    private var adapter: WaterQualityListAdapter? = null
    /**
     * Set in onViewCreated, so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var waterQualityLogic: WaterQualityLogic
    /**
     * Date choices for the search dialog's spinner, loaded in onViewCreated.
     */
    private lateinit var arrayDate: Array<String>

    /**
     * isBind true means list replaces what is shown; false means a row was tapped and list holds
     * just that row's record.
     */
    class callModel(
        var list: List<WaterQuality>,
        var isBind: Boolean,
    )

    /**
     * Draws one row per item and reports taps to callback rather than acting on them itself.
     */
    class WaterQualityListAdapter(
        val items: MutableList<WaterQuality>,
        val callback: IRestResponse<callModel>
    ) : RecyclerView.Adapter<WaterQualityListAdapter.ViewHolder>() {

        val dateFormat = "dd-MM-yyyy"
        // One formatter shared by all rows, using the default locale, with a two-digit day,
        // two-digit month and four-digit year.
        val sdf = SimpleDateFormat(dateFormat)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]

            holder.itemView.findViewById<TextView>(R.id.txtDate).text = sdf.format(item.rowDate)
            holder.itemView.findViewById<TextView>(R.id.txtType).text = item.waterType
            holder.itemView.findViewById<TextView>(R.id.txtMeterCode).text = item.meterCode
            // Wraps the tapped record in a one-element list so onFinish can look up every record
            // with its waterQualityId.
            holder.itemView.setOnClickListener {

                val list = mutableListOf<WaterQuality>()
                list.add(item)
                callback.onFinish(callModel(list, false))
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(
            inflater.inflate(R.layout.waterquality_list_item, parent, false)
        )
    }

    companion object {

        fun newInstance(): WaterQualityListFragment {
            return WaterQualityListFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_water_quality_list, container, false)
    }

    /**
     * java.time.DateTimeFormatter, used below, needs API 26.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The session must already exist; the !! throws a NullPointerException otherwise.
        waterQualityLogic = WaterQualityLogic(App.instance.session!!)

        // Loaded here, once the fragment is attached, so that setupSpinner can use it on every
        // search tap.
        arrayDate = waterQualityLogic.getParamSearchDate(context!!)

        requireView().findViewById<ImageButton>(R.id.btnSearch).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnPrevious).setOnClickListener(this)

        val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("d-MMM-yyyy")
        val sdf = SimpleDateFormat("dd-MMM-yyyy")


        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.MILLISECOND, 999)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.HOUR, 11)
        calendar.set(Calendar.AM_PM, Calendar.PM)
        var endDate = calendar.getTime()

        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.add(Calendar.DATE, -7)
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.HOUR, 0)
        calendar.set(Calendar.AM_PM, Calendar.AM)

        var startDate = calendar.getTime()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSearch -> {

                // A new dialog and layout are built on each tap, so no filter state carries over
                // between taps.
                val builder = AlertDialog.Builder(context!!)
                val dialogLayout = layoutInflater.inflate(R.layout.fragment_search_filter, null)

                setupSpinner(dialogLayout)
                builder.setView(dialogLayout)
                val dialog = builder.create()

                // The title bar can be removed only before show.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()

                // Only the date spinner is used here, so the parameter spinner is hidden.
                dialogLayout.findViewById<Spinner>(R.id.txtParameter).visibility = View.GONE

                val cardCompany = dialogLayout.findViewById<CardView>(R.id.cardCompany)
                val recyclerViewC = dialogLayout.findViewById<RecyclerView>(R.id.recyclerViewC)
                val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                // A missing preference comes back as an empty string, which the check below treats
                // like null.
                val dbKey = preferences.getString(getString(R.string.pref_db_key), "")

                // The company list gets one entry, the stored key, passed with true, and this
                // fragment as its click listener.
                if (dbKey != null && dbKey != "") {
                    recyclerViewC.adapter =
                        WaterQualityChartFragment.CompanyAdapter(mutableListOf(WaterQualityChartFragment.Company(dbKey, true)), this)
                }


                // With no stored key no adapter is set, so the whole company card is hidden.
                if (recyclerViewC.adapter == null) {
                    cardCompany.visibility = View.GONE
                }
            }


            R.id.btnPrevious -> {
                // Goes back to the water-quality screen with an empty meter code.
                replaceFragment(WaterQualityFragment.newInstance(""), getString(R.string.water_quality))
            }
        }


    }


    private fun setupSpinner(view: View) {

        val adapter = ArrayAdapter(
            context!!, android.R.layout.simple_spinner_item,
            arrayDate
        )

        // Starts on the first entry of arrayDate.
        with(view.findViewById<Spinner>(R.id.txtDate)) {
            this.adapter = adapter
            this.setSelection(0)
        }
    }


    override fun onItemClick(item: WaterQualityChartFragment.Company) {
        TODO("Not yet implemented")
    }

    override fun onFinish(result: callModel) {
        if (result.isBind) {
            bind(result.list)
        } else {

            // Collects every stored record sharing the tapped id, e.g. stored ids [5, 5, 7] and a
            // tap on 5 give two records.
            val list = mutableListOf<WaterQuality>()
            list.addAll(
                waterQuality
                    .filter { it.waterQualityId == result.list[0].waterQualityId }
            )
            // Saved before navigating, so the next screen can read them for this meter code.
            waterQualityLogic.insertWaterQualities(list)
            val meterCode = list.first().meterCode
            replaceFragment(WaterQualityFragment.newInstance(meterCode), "")
        }
    }

    fun bind(data: List<WaterQuality>) {
        waterQuality = data
        // distinctBy keeps the first record of each id in order: ids [5, 5, 7] give rows [5, 7].
        var groupMeter = data.distinctBy { it.waterQualityId }.toMutableList()
        adapter = null
        // A new adapter on each bind, so the RecyclerView redraws all rows from groupMeter.
        adapter = WaterQualityListAdapter(groupMeter, this)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
    }


    fun replaceFragment(fragment: Fragment, title: String) {
        // The fragment's class name serves as both the back-stack name and the fragment tag.
        val backStateName = fragment.javaClass.name
        val manager = activity?.supportFragmentManager!!
        // With flag 0 this pops entries above a back-stack entry of that name and leaves that
        // entry showing; it returns true if one was found.
        val fragmentPopped = manager.popBackStackImmediate(backStateName, 0)
        val fragmentTransaction: FragmentTransaction = manager.beginTransaction()
        // Replaces the content only if no entry was popped and no fragment has that tag; otherwise
        // the commit below carries an empty transaction.
        if (!fragmentPopped && manager.findFragmentByTag(backStateName) == null) {
            fragmentTransaction.replace(R.id.content_main, fragment, backStateName)
            fragmentTransaction.addToBackStack(backStateName)
        }
        fragmentTransaction.commit()

    }
}
