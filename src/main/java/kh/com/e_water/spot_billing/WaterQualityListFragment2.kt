/*
 * Lists water quality records for the branch code stored in shared preferences, filtered by a date
 * preset picked from a dialog. onViewCreated wires the buttons and the list, then calls search.
 * search turns dateSelectIndex into a date pair and hands it to loadData, which calls the media
 * API through Retrofit and either fills the adapter or shows the no-data panel. A custom range
 * goes through selectDateDialog and then the range picker, which stores startDate and endDate and
 * puts dateSelectIndex back if the picker is dismissed. Tapping a record or the add button opens
 * the form activity, and a RESULT_OK return reruns search with the same filter.
 */
package kh.com.e_water.spot_billing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kh.com.e_water.spot_billing.logics.WaterQualityLogic
import kh.com.e_water.spot_billing.logics.media.GetWaterQuality
import kh.com.e_water.spot_billing.logics.media.IMediaAPILogic
import kh.com.e_water.spot_billing.logics.media.WaterBranch
import kh.com.e_water.spot_billing.logics.media.WaterQualitySearchModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A fragment representing a list of Items.
 */
class WaterQualityListFragment2 : Fragment(), IWaterQualityItemClickListener {
    /**
     * Set from the arguments in onCreate, which newInstance fills.
     */
    private var columnCount = 1
    private lateinit var adapter: WaterQualityRecyclerViewAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Index that search maps to a range: 0 this week, 1 last week, 2 this month, 3 last month, 4
     * the stored startDate/endDate. Starting at 2 makes the first load cover the current month,
     * and any value outside 0..4 makes search load nothing.
     */
    internal var dateSelectIndex = 2
    private lateinit var waterQualityLogic: WaterQualityLogic
    /**
     * Labels for the filter dialog and the txtDateSelection text, indexed by dateSelectIndex; null
     * until init runs, and selectDateDialog shows nothing while it is null.
     */
    internal var selectionDates: Array<String>? = null
    private val calendar = Calendar.getInstance()
    /**
     * Custom range used by index 4 and as the range picker's preselection; both start as the
     * moment the fragment was created.
     */
    private var startDate: Date = calendar.time
    private var endDate: Date = calendar.time

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Utils.loadLanguage(requireContext())
        return inflater.inflate(R.layout.fragment_water_quality_list2_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init reads views through requireView, so it runs here rather than in onCreate, and it
        // runs before search so the filter label is already set.
        init()

        requireView().findViewById<CardView>(R.id.filterCard).setOnClickListener {
            selectDateDialog()
        }

        requireView().findViewById<FloatingActionButton>(R.id.btnAdd).setOnClickListener {
            val intent = Intent(requireContext(), WaterQualityFormActivity::class.java)
            // 222 is the request code that onActivityResult checks before reloading.
            startActivityForResult(intent, 222)
        }

        requireView().findViewById<ImageButton>(R.id.btnGraph).setOnClickListener {
            replaceFragment(
                WaterQualityChartFragment2.newInstance()
            )
        }


        // Here layoutManager only supplies the divider's orientation, vertical by default.
        layoutManager = LinearLayoutManager(requireContext())
        adapter = WaterQualityRecyclerViewAdapter(mutableListOf(), this)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = null
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()

        val dividerItemDecoration = DividerItemDecoration(
            requireView().findViewById<RecyclerView>(R.id.list).context,
            layoutManager.orientation
        )
        requireView().findViewById<RecyclerView>(R.id.list)
            .addItemDecoration(dividerItemDecoration)

        // The adapter must be assigned above before search, since loadData's callbacks use the
        // lateinit adapter. loadBranch runs alongside and only fills the station name.
        search()
        loadBranch()
    }

    private fun init() {
        // The !! throws when App.instance.session is null, so a session must exist before this
        // view is created.
        waterQualityLogic = WaterQualityLogic(App.instance.session!!)

        selectionDates = waterQualityLogic.getParamSearchDate(requireContext())
        requireView().findViewById<TextView>(R.id.txtDateSelection).text =
            selectionDates?.get(dateSelectIndex)
    }


    private fun formatHumanDate(date: Date): String {
        return Utils.toSelectedLangDate(requireContext(), date)
    }

    /**
     * Builds "<from> <start> <to> <end>" from the two string resources, with each date formatted
     * by Utils.toSelectedLangDate.
     */
    private fun getReadableDateRange(dateRange: Pair<Date, Date>): String {
        return "${getString(R.string.from_date)} ${formatHumanDate(dateRange.first)} ${getString(R.string.to_date)} ${
            formatHumanDate(
                dateRange.second
            )
        }"
    }

    private fun loadData(dateRange: Pair<Date, Date>) {
        // The API gets day strings, so the time of day carried in the range pairs is dropped;
        // Locale.US keeps the digits ASCII whatever the device language.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        // An unset preference gives an empty branch code, which is still sent, wrapped in a
        // one-element list.
        val branchCode = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString(getString(R.string.pref_db_key), "")

        val logic = IMediaAPILogic.newInstance().create(IMediaAPILogic::class.java)
        val params = WaterQualitySearchModel(mutableListOf(branchCode!!), dateRange.first, dateRange.second, 0)
        // The range label is set before the request, so it shows even when the call fails.
        requireView().findViewById<TextView>(R.id.txtDateRange).text =
            getReadableDateRange(dateRange)
        val progress = ProgressDialogFragment.show(
            requireContext(),
            requireContext().getString(R.string.download),
            requireContext().getString(R.string.processing)
        )

        logic.getListWaterQuality(
            params.branchCode,
            dateFormat.format(params.startDate),
            dateFormat.format(params.endDate),
            params.parameterId
        ).enqueue(object : Callback<ArrayList<GetWaterQuality>> {
            override fun onResponse(
                call: Call<ArrayList<GetWaterQuality>>,
                response: Response<ArrayList<GetWaterQuality>>
            ) {
                val resp_data = response.body()
                Log.d("WATER_QUALITY", Gson().toJson(response.body()))
                // Dismissed before the isAdded check so the progress dialog closes even if the
                // fragment has left the screen.
                progress.dismiss()

                // Responses can arrive after the fragment is detached; returning here keeps
                // requireView from being called then.
                if (!this@WaterQualityListFragment2.isAdded) return

                // A null body, which Retrofit returns for non-2xx responses, is handled like an
                // empty list.
                if (resp_data != null && resp_data.size > 0) {
                    adapter.setValues(resp_data)
                    requireView().findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.messageNoData)?.visibility =
                        View.GONE
                } else {
                    adapter.clearValues()
                    requireView().findViewById<RecyclerView>(R.id.list).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.messageNoData)?.visibility =
                        View.VISIBLE
                }
            }

            // A network or parsing failure ends in the same no-data state as an empty result.
            override fun onFailure(call: Call<ArrayList<GetWaterQuality>>, t: Throwable) {
                progress.dismiss()
                if (!this@WaterQualityListFragment2.isAdded) return

                adapter.clearValues()
                requireView().findViewById<RecyclerView>(R.id.list).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.messageNoData).visibility =
                    View.VISIBLE
            }
        })
    }


    /**
     * If an entry named after the fragment's class is on the back stack, it is popped back to;
     * otherwise content_main is replaced and a new entry pushed, so repeated graph taps do not
     * stack copies. The commit runs either way, with nothing queued when the pop succeeded.
     */
    private fun replaceFragment(fragment: Fragment) {
        val backStateName = fragment.javaClass.name
        val fragmentManager = activity?.supportFragmentManager!!
        val fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0)
        val ft = fragmentManager.beginTransaction()

        if (!fragmentPopped && fragmentManager.findFragmentByTag(backStateName) == null) {
            ft.replace(R.id.content_main, fragment, backStateName)
            ft.addToBackStack(backStateName)
        }
        ft.commit()
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            WaterQualityListFragment2().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }

    /**
     * Opens the form with the record id as extra "id" under the same request code as the add
     * button, so a saved edit also triggers a reload.
     */
    override fun onItemClickListener(data: GetWaterQuality) {
        val intent = Intent(requireContext(), WaterQualityFormActivity::class.java)
        intent.putExtra("id", data.id)
        startActivityForResult(intent, 222)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("REQUEST_CODE", requestCode.toString())
        // Only a RESULT_OK from request 222 reloads, through search with the current
        // dateSelectIndex, so the list keeps its filter.
        if (requestCode == 222 && resultCode == Activity.RESULT_OK) {
            Log.d("RESULT_OK", "Search index ${dateSelectIndex}")
            this.search()
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun selectDateRangeDialog(prevSelectIndex: Int) {
        val dateRangePicker =
            MaterialDatePicker.Builder.dateRangePicker()

        val calendar = Calendar.getInstance()
        calendar.time = startDate
        val startMillis = calendar.timeInMillis

        calendar.time = endDate
        val endMillis = calendar.timeInMillis

        dateRangePicker.setSelection(androidx.core.util.Pair(startMillis, endMillis))

        val picker = dateRangePicker.build()
        picker.show(activity?.supportFragmentManager!!, picker.toString())

        picker.addOnNegativeButtonClickListener {
            dateSelectIndex = prevSelectIndex
        }
        // Back and a tap outside cancel the picker without its cancel button; they put it back too.
        picker.addOnCancelListener { dateSelectIndex = prevSelectIndex }

        // On confirm the picked range is stored, the label updated and the range loaded directly,
        // without going through search.
        picker.addOnPositiveButtonClickListener {
            Log.d("WATER_QUALITY", "The selected date range is ${it.first} - ${it.second}")
            startDate = millisecondToDate(it.first)
            endDate = millisecondToDate(it.second)
            requireView().findViewById<TextView>(R.id.txtDateSelection).text =
                selectionDates!![dateSelectIndex]
            loadData(Pair(startDate, endDate))
        }


    }

    /**
     * A null millisecond value, such as an open-ended picker selection, falls back to the current
     * time.
     */
    private fun millisecondToDate(milliseconds: Long?): Date {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliseconds ?: Calendar.getInstance().timeInMillis
        return calendar.time
    }

    private fun selectDateDialog() {
        // Captured before any tap changes dateSelectIndex, so the range picker can revert to it.
        val prevSelection = dateSelectIndex
        val builder = AlertDialog.Builder(requireContext())

        if (selectionDates == null) return
        builder
            .setTitle(R.string.select_date)
            .setSingleChoiceItems(selectionDates, dateSelectIndex) { dialog, which ->
                Log.d("WATER_QUALITY", which.toString())
                dateSelectIndex = which

                // The last entry is the custom range and opens the picker instead of searching;
                // every other entry applies immediately.
                if (which == selectionDates!!.size - 1) {
                    // date range
                    dialog.dismiss()
                    selectDateRangeDialog(prevSelectIndex = prevSelection)
                } else {
                    dialog.dismiss()
                    requireView().findViewById<TextView>(R.id.txtDateSelection).text =
                        selectionDates!![dateSelectIndex]
                    search()
                }
            }
            .setNegativeButton(R.string.cancel) { dialog, id -> }

        builder.create().show()

    }

    /**
     * Runs from Monday of the current week, with Monday set as the week's first day, to now; both
     * ends keep the current time of day. Called on a Thursday, it covers Monday through Thursday.
     */
    private fun getThisWeek(): Pair<Date, Date> {
        val lastDateCalendar = Calendar.getInstance()
        val lastDate = lastDateCalendar.time
        lastDateCalendar.firstDayOfWeek = Calendar.MONDAY
        lastDateCalendar[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
        val firstDate = lastDateCalendar.time

        return Pair(firstDate, lastDate)
    }

    /**
     * Moving back one day from this week's Monday lands on last Sunday, the end date; setting
     * Monday again then gives that earlier week's Monday. On any weekday the result is the
     * previous full Monday-to-Sunday week.
     */
    private fun getLastWeek(): Pair<Date, Date> {
        val lastDateCalendar = Calendar.getInstance()
        lastDateCalendar.firstDayOfWeek = Calendar.MONDAY
        lastDateCalendar[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
        lastDateCalendar.add(Calendar.DATE, -1)
        val lastDate = lastDateCalendar.time

        lastDateCalendar[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
        val firstDate = lastDateCalendar.time

        return Pair(firstDate, lastDate)
    }

    /**
     * Runs from day 1 of the current month to now; called on the 15th, it covers the 1st through
     * the 15th.
     */
    private fun getThisMonth(): Pair<Date, Date> {
        val lastDateCalendar = Calendar.getInstance()
        val lastDate = lastDateCalendar.time
        lastDateCalendar.firstDayOfWeek = Calendar.MONDAY
        lastDateCalendar[Calendar.DATE] = 1
        val firstDate = lastDateCalendar.time

        return Pair(firstDate, lastDate)
    }

    /**
     * Day 1 minus one day is the last day of the previous month, and setting day 1 again gives its
     * start. In March this yields 1 to 28 or 29 February; in January add carries into December of
     * the previous year.
     */
    private fun getLastMonth(): Pair<Date, Date> {
        val lastDateCalendar = Calendar.getInstance()
        lastDateCalendar.firstDayOfWeek = Calendar.MONDAY
        lastDateCalendar[Calendar.DATE] = 1
        lastDateCalendar.add(Calendar.DAY_OF_YEAR, -1)
        val lastDate = lastDateCalendar.time

        lastDateCalendar[Calendar.DATE] = 1
        val firstDate = lastDateCalendar.time

        return Pair(firstDate, lastDate)
    }


    /**
     * Called on view creation, after a preset is chosen and after the form returns RESULT_OK;
     * index 4 reuses the last picked custom range.
     */
    internal fun search() {

        when (dateSelectIndex) {
            0 -> loadData(getThisWeek())
            1 -> loadData(getLastWeek())
            2 -> loadData(getThisMonth())
            3 -> loadData(getLastMonth())
            4 -> loadData(Pair(startDate, endDate))
        }
    }

    /**
     * Fills the station label with the branch name for the stored code; a null body or a failed
     * call leaves it blank.
     */
    private fun loadBranch() {
        val code = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString(getString(R.string.pref_db_key), "")
        val logic = IMediaAPILogic.newInstance().create(IMediaAPILogic::class.java)

        logic.getBranchByCode(code!!).enqueue(object : Callback<WaterBranch> {
            override fun onResponse(call: Call<WaterBranch>, response: Response<WaterBranch>) {
                if (!this@WaterQualityListFragment2.isAdded) return
                val data = response.body()
                requireView().findViewById<TextView>(R.id.txtStation).text = data?.branchName ?: ""
            }

            override fun onFailure(call: Call<WaterBranch>, t: Throwable) {
                if (!this@WaterQualityListFragment2.isAdded) return
                requireView().findViewById<TextView>(R.id.txtStation).text = ""

            }
        })
    }
}
