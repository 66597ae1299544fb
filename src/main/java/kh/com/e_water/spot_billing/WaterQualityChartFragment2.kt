/*
 * Shows a water quality chart for one parameter at the branch whose code is stored in shared
 * preferences, and shares that data as a PNG image or a CSV file. On each resume, init wires the
 * views and styles the CombinedChart, and resolves selectedParamIndex to selectedParameterId. Then
 * search turns dateSelectIndex into a date range and loadData fetches the graph over Retrofit. Its
 * callback fills datasource, which reDrawChart draws as clean-water bars with an optional
 * raw-water line. The chosen index, range and parameter id are shared fields saved to and restored
 * from the instance-state bundle, and the CSV and image exports read the same fields.
 */
package kh.com.e_water.spot_billing

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceManager
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kh.com.e_water.spot_billing.logics.MyValueFormater
import kh.com.e_water.spot_billing.logics.WaterQualityLogic
import kh.com.e_water.spot_billing.logics.media.GraphItem
import kh.com.e_water.spot_billing.logics.media.IMediaAPILogic
import kh.com.e_water.spot_billing.logics.media.WaterBranch
import kh.com.e_water.spot_billing.logics.media.WaterQualityGraph
import kh.com.e_water.spot_billing.logics.media.WaterQualityGraphDetails
import kh.com.e_water.spot_billing.logics.media.WaterQualityGraphQuery
import kh.com.e_water.spot_billing.models.Parameter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the bottom sheet's ItemClickListener, so the share options sheet opened from btnShare
 * reports the chosen export back through onItemClick.
 */
class WaterQualityChartFragment2 : Fragment(), OptionsBottomSheetFragment.ItemClickListener {

    companion object {
        private const val SELECT_PCC = 0

        fun newInstance(): WaterQualityChartFragment2 = WaterQualityChartFragment2()
    }


    private lateinit var chart: CombinedChart
    /**
     * Filled in init from the same getParamSearchDate call as selectionDates.
     */
    private var arrayDate: Array<String>? = null

    /**
     * Position in the name list from getParameters. Both init and the parameter dialog turn it
     * into selectedParameterId by looking the name up, so the two must stay consistent.
     */
    private var selectedParamIndex: Int = 0
    /**
     * Labels for the date-choice dialog, indexed by dateSelectIndex. The last label opens the
     * custom range picker.
     */
    var selectionDates: Array<String>? = null
    private lateinit var  waterQualityLogic:WaterQualityLogic
    /**
     * search maps indices 0 to 4 to this week, last week, this month, last month and the custom
     * range, so the default of 2 loads the current month.
     */
    var dateSelectIndex: Int = 2


    private val calendar: Calendar = Calendar.getInstance()

    /**
     * startDate and endDate hold only the custom range from the date picker, used by search index
     * 4. They start at the current time.
     */
    private var startDate: Date = calendar.time
    private var endDate:Date= calendar.time
    /**
     * Range most recently passed to loadData. The CSV query and export file names read it, so they
     * follow whatever was last loaded.
     */
    private var selectedDateRange: Pair<Date, Date> = Pair(startDate, endDate)

    /**
     * Detail rows of the first graph returned by the server. Row i is plotted at x = i by both
     * data generators and labelled by getDays()[i].
     */
    private var datasource: List<GraphItem> = ArrayList()

    private var selectedParameterId: Long = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears any fixed orientation, so the screen may rotate. The fields below survive that
        // recreation through onSaveInstanceState and onViewStateRestored.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Dates are stored as epoch milliseconds because Bundle has no Date type. The Calendar round
     * trip yields the same value as Date.time.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val calendar = Calendar.getInstance()
        calendar.time=startDate
        outState.putLong("startDate", calendar.timeInMillis)
        calendar.time=endDate
        outState.putLong("endDate", calendar.timeInMillis)
        outState.putInt("dateSelectIndex", dateSelectIndex)

        outState.putInt("selectedParamIndex", selectedParamIndex)

        calendar.time=selectedDateRange.first
        outState.putLong("startDateRange", calendar.timeInMillis)
        calendar.time=selectedDateRange.second
        outState.putLong("endDateRange", calendar.timeInMillis)
        outState.putLong("selectedParameterId", selectedParameterId)
        outState.putBoolean("isDirty", true)
    }

    /**
     * Runs before onResume, so init and search already see the restored index, parameter and
     * ranges. The defaults match the field initialisers: dateSelectIndex 2, parameter index 0,
     * parameter id 1 and the current time for dates.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        val calendar = Calendar.getInstance()
        if (savedInstanceState != null) {
            startDate=millisecondToDate(savedInstanceState.getLong("startDate", calendar.timeInMillis))
            endDate=millisecondToDate(savedInstanceState.getLong("endDate", calendar.timeInMillis))
            dateSelectIndex = savedInstanceState.getInt("dateSelectIndex", 2)

            selectedParamIndex = savedInstanceState.getInt("selectedParamIndex", 0)
            val startDateRange=millisecondToDate(savedInstanceState.getLong("startDateRange", calendar.timeInMillis))
            val endDateRange = millisecondToDate(savedInstanceState.getLong("endDateRange", calendar.timeInMillis))
            selectedDateRange=Pair(startDateRange,endDateRange)
            selectedParameterId = savedInstanceState.getLong("selectedParameterId", 1)
        }
    }

    /**
     * Runs init, search and loadBranch on every resume, so listeners are rebound and data is
     * fetched again each time. Both loadData's and loadBranch's callbacks write txtStation, and
     * whichever answers last wins.
     */
    override fun onResume() {
        super.onResume()
        init()
        search()
        loadBranch()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Uses the host activity of the top-level fragment, so the title is set even when this
        // fragment is nested.
        val activity = this.getMyActivity()
        activity?.supportActionBar?.title = getString(R.string.water_quality)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Utils.loadLanguage(requireContext())
        return inflater.inflate(R.layout.fragment_water_quality_chart2, container, false)
    }


    /**
     * Must run before any method that touches chart or waterQualityLogic, which is why onResume
     * calls it first. It requires App.instance.session to be non-null. It throws if
     * selectedParamIndex is outside the parameter list, including when the list is empty.
     */
    private fun init() {
        waterQualityLogic=WaterQualityLogic(App.instance.session!!)
        selectionDates=waterQualityLogic.getParamSearchDate(requireContext())
        val parameters= getParameters()
        val selectParamName=parameters[selectedParamIndex]
        selectedParameterId=waterQualityLogic.findParameterName(selectParamName).id

        requireView().findViewById<ImageButton>(R.id.btnFilterParam).setOnClickListener {
            showSubstanceDialog()
        }

        // Toggling raw water redraws from the current datasource without another request.
        requireView().findViewById<CheckBox>(R.id.chkRawWater).setOnCheckedChangeListener { _, _ ->
            reDrawChart()

        }

        requireView().findViewById<FloatingActionButton>(R.id.btnShare).setOnClickListener {
            // The sheet's selection comes back through onItemClick below.
            val bottomSheetFragment = OptionsBottomSheetFragment.newInstance(Bundle())
            bottomSheetFragment.setListener(this@WaterQualityChartFragment2)
            bottomSheetFragment.show(requireActivity().supportFragmentManager, bottomSheetFragment.tag)

        }

        requireView().findViewById<CardView>(R.id.dateSelection).setOnClickListener {
            selectDateDialog()
        }
        requireView().findViewById<ImageButton>(R.id.btnList).setOnClickListener {
            // replaceFragment reuses an existing list fragment from the back stack when one is
            // there.
            replaceFragment(WaterQualityListFragment2.newInstance(1))
        }

        arrayDate = waterQualityLogic.getParamSearchDate(requireContext())
        chart = requireView().findViewById(R.id.Chart)

        // no description text
        chart.description.isEnabled = false

        chart.setBackgroundColor(Color.WHITE)

        chart.setDrawGridBackground(false)
        chart.setDrawBarShadow(false)

        // Off, so touching a bar highlights the single value rather than the whole stack.
        chart.setHighlightFullBarEnabled(false)

        // draw bars behind lines
        chart.drawOrder = arrayOf(
            CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        )
        val legend: Legend = chart.getLegend()
        legend.setWordWrapEnabled(true)
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false)

        // Called once per init, after the legend setup, to configure both Y axes.
        setYAxisStartValue(0f)

    }

    /**
     * Hides the right axis; both data sets use AxisDependency.LEFT, so nothing is lost. The value
     * argument does not affect the axes.
     */
    private fun setYAxisStartValue(value: Float = 0f) {
        val rightYAxis = chart.axisRight
        rightYAxis.isEnabled = false
        val leftYAxis = chart.axisLeft

        rightYAxis.setDrawGridLines(true)
        leftYAxis.setDrawGridLines(true)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Plots each row's rawWater at x = row index, the same x as its clean-water bar, so each point
     * sits over its bar. Values use MyValueFormater, like the bars.
     */
    private fun generateLineData(): LineData {
        val entries1 = ArrayList<Entry>()

        val size = datasource.size

        for (i in 0 until size) {
            entries1.add(

                Entry(
                    i.toFloat(), (datasource[i].rawWater)
                        .toFloat()
                )
            )
        }

        val set1 = LineDataSet(entries1, getString(R.string.raw_water))
        set1.color = Color.BLACK
        set1.lineWidth = 2f
        set1.circleColor = Color.rgb(0, 0, 0)
        set1.circleRadius = 5f
        set1.fillColor =
            Color.rgb(0, 0, 0)
        set1.mode = LineDataSet.Mode.CUBIC_BEZIER
        set1.setDrawValues(true)
        set1.valueTextSize = 13f
        set1.valueTextColor = Color.BLACK
        set1.axisDependency = YAxis.AxisDependency.LEFT
        set1.valueFormatter = MyValueFormater()

        val sets = ArrayList<ILineDataSet>()
        sets.add(set1)

        return LineData(sets)
    }

    /**
     * Plots each row's cleanWater at x = row index. Rows are 1 unit apart and bars 0.45 wide,
     * which leaves a gap between bars. reDrawChart pads the axis by 0.5 on each side so the first
     * and last bars are not cut off.
     */
    private fun generateBarData(): BarData {
        val entries = ArrayList<BarEntry>()

        val size = datasource.size

        for (i in 0 until size) {
            entries.add(
                BarEntry(
                    i.toFloat(), (datasource[i].cleanWater)
                        .toFloat()
                )
            )
        }

        val set1 = BarDataSet(entries, getString(R.string.clean_water))
        set1.color = Color.rgb(33, 150, 243)
        set1.valueTextColor = Color.rgb(33, 150, 243)
        set1.valueTextSize = 13f
        set1.axisDependency = YAxis.AxisDependency.LEFT
        set1.valueFormatter = MyValueFormater()

        val sets = ArrayList<IBarDataSet>()
        sets.add(set1)
        val barData = BarData(sets)
        barData.barWidth = 0.45f
        return barData
    }


    /**
     * One label per datasource row in row order, so label i matches x = i.
     */
    private fun getDays(): List<String> {
        return datasource.map { formatHumanDate(it.rowDate) }
    }

    /**
     * A null argument falls back to the current time.
     */
    private fun millisecondToDate(milliseconds: Long?): Date {
        val calendar = Calendar.getInstance()
        val value=milliseconds?:Calendar.getInstance().timeInMillis
        calendar.timeInMillis=value
        return calendar.time
    }

    private fun getReadableDateRange(
        dateRange:Pair<Date,Date>
    ): String {
                // Gives the localized from/to words around two dates formatted by
                // Utils.toSelectedLangDate, as shown in txtDateRange.
                return getString(R.string.from_date)+" " +
                        formatHumanDate(dateRange.first) +
                        " "+ getString(R.string.to_date)+" "+
                        formatHumanDate(dateRange.second)

    }

    private fun getFileNameDateRange(
        dateRange:Pair<Date,Date>
    ): String {
        // Formats both ends as yyyyMMdd joined by a hyphen, giving two eight-digit stamps for file
        // names. Locale.US keeps the digits ASCII whatever the app language.
        val formatter = SimpleDateFormat("yyyyMMdd",Locale.US)
        return formatter.format(dateRange.first)+"-" +
                formatter.format(dateRange.second)

    }

    /**
     * Records the range first, so exports use it even if the request fails. It then updates the
     * header labels and requests the graph. The result is drawn only if the first returned graph
     * has detail rows; otherwise the chart is cleared and hidden and the no-data message is shown.
     * The branch code falls back to an empty string when unset.
     */
    @SuppressLint("SetTextI18n")
    private fun loadData(dateRange:Pair<Date,Date>) {
        selectedDateRange= dateRange
        val dateFormat="yyyy-MM-dd"
        val formatter = SimpleDateFormat(dateFormat,Locale.US)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val branchCode = sharedPref.getString(
            getString(R.string.pref_db_key),
            ""
        )!!

        // Throws if dateSelectIndex is beyond the selection labels. It leaves the text unchanged
        // when selectionDates is null.
        requireView().findViewById<TextView>(R.id.txtDateSelection).text = selectionDates?.get(dateSelectIndex)
        requireView().findViewById<TextView>(R.id.txtDateRange).text = getReadableDateRange(dateRange)

        val selectedParameter =getSelectedParameter()
        if (selectedParameter != null) {
            requireView().findViewById<TextView>(R.id.txtSelectedParam).text = Utils.joinString(
                arrayListOf(selectedParameter.name,selectedParameter.unit,"("+selectedParameter.standardValueDisplay+")")
            )
        }
        // The raw-water checkbox is hidden whenever isWaterPressure is true, including when no
        // parameter matches the id.
        requireView().findViewById<CheckBox>(R.id.chkRawWater).visibility = if (isWaterPressure()) View.GONE else View.VISIBLE


        val logic = IMediaAPILogic.newInstance().create(IMediaAPILogic::class.java)
        val query = WaterQualityGraphQuery(branchCode,selectedParameterId,dateRange.first, dateRange.second)
        Log.d("QUERY", Gson().toJson(query))

        val pro = ProgressDialogFragment.show(requireContext(), requireContext().getString(R.string.download),
            requireContext().getString(R.string.processing))
        // Sends both dates as yyyy-MM-dd, so the time of day in the range is dropped.
        logic.getWaterQualityGraphList(query.branchCode,query.parameterId, formatter.format(query.startDate), formatter.format(query.endDate))
            .enqueue(object :
                Callback<ArrayList<WaterQualityGraph>> {
                override fun onResponse(
                    call: Call<ArrayList<WaterQualityGraph>>,
                    response: Response<ArrayList<WaterQualityGraph>>
                ) {
                    Log.d("GRAPH_LIST", Gson().toJson(response.body()))
                    // The progress dialog is dismissed before the isAdded check, so it closes even
                    // when the fragment has been detached.
                    pro.dismiss()
                    // The callback can arrive after the fragment has left its activity. Without
                    // this check, requireView would throw.
                    if (!isAdded) {
                        return
                    }
                    // Only the first element of the response is used. For example, a body of two
                    // graphs plots only graph 0's detail list.
                    if (response.body() != null&&(response.body()!!.size>0)&&
                        (response.body()!![0].detail!=null)&&(response.body()!![0].detail!!.size>0)) {
                        datasource = response.body()!![0].detail!!
                        requireView().findViewById<TextView>(R.id.txtStation).text = response.body()!![0].branchName

                        reDrawChart(true)
                        chart.visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.messageNoData).visibility=View.GONE
                    } else {
                        datasource= ArrayList()
                        chart.clear()
                        chart.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.messageNoData).visibility=View.VISIBLE
                    }
                }

                override fun onFailure(
                    call: Call<ArrayList<WaterQualityGraph>>,
                    t: Throwable
                ) {
                    pro.dismiss()
                    if (!isAdded) {
                        return
                    }
                    datasource=ArrayList()
                    chart.clear()
                    chart.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.messageNoData).visibility=View.VISIBLE
                }
            })


    }

    private fun getParameters():List<String> {
        // Returns an empty list when the logic has no parameter list. The order of names defines
        // what selectedParamIndex means.
        val parms=waterQualityLogic.getDefaultPCCtype()?:return ArrayList()
       return parms.map { it.name }.toMutableList()
    }

    /**
     * Offers the parameter names with the current index preselected. Picking one stores its index,
     * resolves its id by name and then refetches through search. Cancel changes nothing.
     */
    private fun showSubstanceDialog() {
        val builder = AlertDialog.Builder(requireContext())
        with(builder) {
            val parms= getParameters()
            setTitle(R.string.choose_a_parameter)
            setSingleChoiceItems(parms.toTypedArray(), selectedParamIndex) { dialog, which ->
                selectedParamIndex= which
                val selectParamName=parms[which]
                val selectedParameter=waterQualityLogic.findParameterName(selectParamName)
                selectedParameterId=selectedParameter.id

                // Only enables or disables the checkbox here. The following search runs loadData,
                // which sets its visibility for the new parameter.
                requireView().findViewById<CheckBox>(R.id.chkRawWater).isEnabled=!isWaterPressure()
                dialog.dismiss()
                search()
            }

            setNegativeButton(R.string.cancel) { dialog, _ ->
                // User cancelled the dialog
            }

        }
        // Create the AlertDialog
        builder.create().show()
    }

    /**
     * Returns true when no parameter matches selectedParameterId: the null name makes the left
     * side null, and null != -1. Otherwise it returns true only when the name contains the exact,
     * case-sensitive text Water Pressure. For example, a parameter named Water Pressure Outlet
     * returns true, and pH returns false.
     */
    fun isWaterPressure(): Boolean{
        val selectedParameter =getSelectedParameter()
        return selectedParameter?.name?.indexOf("Water Pressure")!=-1||selectedParameter==null
    }

    /**
     * Rebuilds the chart from datasource alone, so it can run after a fetch or after a checkbox
     * toggle. It clears first, so an empty datasource leaves a blank chart. Animation is requested
     * only after a fresh load.
     */
    private fun reDrawChart(isAnimated: Boolean=false){
        chart.clear()
        if (datasource.isEmpty()) {
            return
        }

        val xAxis: XAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // With three rows at x 0, 1 and 2, the axis runs from -0.5 to 2.5, so each bar gets a full
        // one-unit slot. Granularity 1 puts labels only on whole rows.
        xAxis.axisMinimum = -0.5f
        xAxis.granularity = 1f
        xAxis.setDrawGridLines(false)  // no vertical grid lines
        xAxis.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                // value.toInt() truncates toward zero, so -0.5 maps to label 0. The modulo keeps
                // any value past the last row inside the label list.
                return getDays()[value.toInt() % getDays().size]
            }

        }

        val data = CombinedData()

        val checkBox = requireView().findViewById<CheckBox>(R.id.chkRawWater)
        // The raw-water line is added only when the box is checked and the parameter is not water
        // pressure. The bars are always added.
        if (checkBox.isChecked && !isWaterPressure()) {
            data.setData(generateLineData())

        }

        data.setData(generateBarData())

        // xMax comes from the data sets just added, here the last row index.
        xAxis.axisMaximum = data.xMax + 0.5f

        chart.data = data

        chart.invalidate()
        if(isAnimated) chart.animateY(700)
    }

    /**
     * Returns null when the logic has no parameter with that id. Callers either check for null or
     * use !!.
     */
    private fun getSelectedParameter(): Parameter?{
        return waterQualityLogic.findParameterById(selectedParameterId)

    }

    /**
     * Draws the whole graphContainer, including the header labels, at its measured size.
     * Bitmap.createBitmap throws when either size is zero, so the view must already be laid out.
     */
    private fun loadChartBitmap() : Bitmap {
        val view = requireView().findViewById<LinearLayout>(R.id.graphContainer)
        val returnedBitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)
        return returnedBitmap
    }

    /**
     * Builds station_start-end_parameter, with the station read from the on-screen label and the
     * dates from getFileNameDateRange. When isAllParameter is false, it throws if no parameter is
     * selected.
     */
    private fun createFileName(isAllParameter:Boolean=false): String{
        val stationName = requireView().findViewById<TextView>(R.id.txtStation).text.toString()
        val selectedParameter=getSelectedParameter()
        return "${stationName}_${getFileNameDateRange(selectedDateRange)}_${if (isAllParameter) "all_parameter" else selectedParameter!!.name}"
    }

    /**
     * Refuses to share an empty chart. Otherwise it writes the PNG into the cache images folder,
     * replacing any file of the same name, and shares it as a content URI from the
     * packageName.fileprovider authority. Any exception is only printed, so the user sees nothing.
     */
    private fun shareImage() {
        if (datasource.size<=0){
            infoDialog(getString(R.string.no_chart_data))
            return
        }
        val bitmap = loadChartBitmap()

        if (bitmap != null) {
            try {
                val downloadOption = createFileName()
                val cachePath = File(requireContext().getCacheDir(), "images")
                cachePath.mkdirs() // don't forget to make the directory
                val imagePath = cachePath.toString() + '/' + "$downloadOption.png"
                val stream = FileOutputStream(imagePath) // overwrites this image every time
                // PNG is lossless, so Android ignores the quality value 85 here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, stream)
                stream.close()

                val newFile = File(cachePath, "$downloadOption.png")
                val fileUri: Uri = FileProvider.getUriForFile(requireContext(), requireContext().applicationContext.packageName + ".fileprovider", newFile)

                Utils.share(requireContext(), fileUri, "image/png")

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Every message uses the error title and warning icon, whatever the message.
     */
    private fun infoDialog(message:String){
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.error)
        builder.setMessage(message)
        builder.setPositiveButton(R.string.ok) { _, _ ->

        }
        val dialog = builder.create()
        dialog.setIcon(R.drawable.ic_warning_18)
        dialog.show()
    }

    /**
     * Matches the exact strings sent by the options sheet; any other string does nothing. The
     * single CSV uses the chart's current parameter and checkbox state, and needs loaded chart
     * data.
     */
    override fun onItemClick(item: String) {
        when (item) {
            "Image" -> {
                shareImage()
            }
            "CSV" -> {
                if (datasource.size<=0){
                    infoDialog(getString(R.string.no_chart_data))
                    return
                }
                val selectedParam= mutableListOf(getSelectedParameter()!!)
                queryAndShareCSV(selectedParam,requireView().findViewById<CheckBox>(R.id.chkRawWater).isChecked)

            }
            "CSV_ALL_PARAM" -> {
                selectMultiParamForShare()
            }
        }
    }

    /**
     * Fills only the station label. A null body or a failed request leaves it blank.
     */
    private fun loadBranch(){
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val branchCode = sharedPref.getString(
            getString(R.string.pref_db_key),
            ""
        )!!
        val logic = IMediaAPILogic.newInstance().create(IMediaAPILogic::class.java)
        logic.getBranchByCode(branchCode).enqueue(object :
            Callback<WaterBranch> {
                override fun onResponse(
                    call: Call<WaterBranch>,
                    response: Response<WaterBranch>
                ) {
                    if (!isAdded) {
                        return
                    }
                    val body=response.body()
                    requireView().findViewById<TextView>(R.id.txtStation).text = body?.branchName?:""

                }

                override fun onFailure(
                    call: Call<WaterBranch>,
                    t: Throwable
                ) {
                    if (!isAdded) {
                        return
                    }
                    requireView().findViewById<TextView>(R.id.txtStation).text = ""
                }
            })

    }

    /**
     * Walks up the parentFragment chain to the top-level fragment and returns its activity. It
     * returns null only when the receiver is null. The non-safe cast throws if the host is absent
     * or is not an AppCompatActivity.
     */
    private fun Fragment?.getMyActivity(): AppCompatActivity? {
        var parent = this
        while (parent?.parentFragment != null) parent = parent.parentFragment
        // walk up to the top-level fragment and use its host activity
        if (parent == null) return null
        return parent.activity as AppCompatActivity
    }


    /**
     * Lists every parameter name, plus a raw-water entry appended last, all checked at first.
     * selectedItems starts with every parameter index, and isRawWater starts true. With three
     * parameters, index 3 is raw water and only flips isRawWater. OK does nothing when no
     * parameter stays checked.
     */
    private fun selectMultiParamForShare() {
        val selectedItems = ArrayList<Int>() // Where we track the selected items
        val builder = AlertDialog.Builder(requireContext())
        // Throws if the logic has no parameter list.
        val parms= waterQualityLogic.getDefaultPCCtype()!!
        val allName=parms.map { it.name }
        val names=allName+ getString(R.string.raw_water)
        val checkedItems= BooleanArray(names.size) {true}

        selectedItems.addAll(parms.indices)
        Log.d("CheckedItem: ",checkedItems.toString())
        Log.d("selectedItem: ",selectedItems.toString())
        var isRawWater = true
        with(builder) {
            setTitle(R.string.choose_a_parameter)
            // the last item toggles raw water, the others are parameters
            setMultiChoiceItems(names.toTypedArray(), checkedItems) { dialog, which, isChecked ->
                if (which==names.size-1) {
                    isRawWater=isChecked
                    return@setMultiChoiceItems
                }
                // Items are appended in the order they are checked, so filteredParam may come out
                // in a different order from the list shown.
                if (isChecked) {
                    // If the user checked the item, add it to the selected items
                    selectedItems.add(which)
                } else if (selectedItems.contains(which)) {
                    // Else, if the item is already in the array, remove it
                    selectedItems.remove(which)
                }
            }
            // Set the positive/yes button click listener
            setPositiveButton(R.string.ok) { dialog, which ->
                Log.d("SELECTED_ITEM",Gson().toJson(selectedItems))
                if (selectedItems.isNotEmpty()) {
                    val filteredParam=ArrayList<Parameter>()
                    selectedItems.forEach {
                        // Indices refer to parms, which has no raw-water entry, so the last dialog
                        // index never reaches this lookup.
                        filteredParam.add(parms[it])
                    }
                    queryAndShareCSV(filteredParam,isRawWater)
                }
            }

            // Set the negative/cancel button click listener
            setNegativeButton(R.string.cancel) { dialog, which ->
            }

        }



        builder.create().show()
    }

    fun queryAndShareCSV(params:List<Parameter>,isRawWater:Boolean){
        // Collects the parameter ids in the order given; wrapping in listOf and then flatten
        // returns that same list.
        val parameterIds = listOf(params.map { it.id }).flatten()
        Log.d("PARAM_ID",Gson().toJson(parameterIds))
        Log.d("IS_RAW_WATER",isRawWater.toString())
        shareGraphDetails(params,isRawWater)
    }



    /**
     * Queries the details for selectedDateRange, the range last loaded, not a range chosen here.
     * More than one parameter marks the CSV as all parameters. With exactly one parameter,
     * createFileName names the file after getSelectedParameter. A failed request only closes the
     * progress dialog.
     */
    private fun shareGraphDetails(params:List<Parameter>,isRawWater:Boolean){
        val parameterIds = listOf(params.map { it.id }).flatten()
        val formatter = SimpleDateFormat("yyyy-MM-dd",Locale.US)

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val branchCode = sharedPref.getString(
            getString(R.string.pref_db_key),
            ""
        )!!

        val logic = IMediaAPILogic.newInstance().create(IMediaAPILogic::class.java)

        val pro = ProgressDialogFragment.show(requireContext(), requireContext().getString(R.string.download),
            requireContext().getString(R.string.processing))
        logic.getWaterQualityGraphDetails(branchCode,parameterIds,formatter.format(selectedDateRange.first),formatter.format(selectedDateRange.second),isRawWater).enqueue(object :
            Callback<ArrayList<WaterQualityGraphDetails>> {
            override fun onResponse(
                call: Call<ArrayList<WaterQualityGraphDetails>>,
                response: Response<ArrayList<WaterQualityGraphDetails>>
            ) {
                Log.d("GRAPH_DETAILS_LIST",Gson().toJson(response.body()))
                pro.dismiss()
                if (!isAdded) {
                    return
                }
                if (response.body() != null&&(response.body()!!.size>0)) {
                    makeCSV(response.body()!!,isRawWater,params.size>1)
                } else {
                    infoDialog(getString(R.string.no_chart_data))

                }
            }

            override fun onFailure(
                call: Call<ArrayList<WaterQualityGraphDetails>>,
                t: Throwable
            ) {
                pro.dismiss()
            }
        })
    }

    /**
     * Builds the header from the first row's parameter details and writes each row's values in its
     * own detail order, so columns line up only if every row lists parameters in the same order.
     * Returns early when the first row has no parameters; callers ensure data itself is non-empty.
     */
    private fun makeCSV(data:ArrayList<WaterQualityGraphDetails>,isRawWater: Boolean, isAllParameter:Boolean=false) {
        if (data[0].waterQualityParameterDetails.size<=0) {
            infoDialog(getString(R.string.no_chart_data))
            return
        }

        val paramNames = ArrayList<String>()
        data[0].waterQualityParameterDetails.forEach {
            // Each header cell is the English name followed by the standard value and unit in
            // parentheses.
            paramNames.add("${it.nameEng}"+" ("+ it.standardValueDisplay+it.unit+")")
        }
        val headerList= arrayListOf("No","Date","Zone")
        headerList.addAll(paramNames)
        val header = Utils.joinString(headerList, ",")
        val cachePath = File(requireContext().cacheDir,"images")
        cachePath.mkdirs() // don't forget to make the directory
        val fileName = "${createFileName(isAllParameter=isAllParameter)}.csv"
        val csvFile = File(cachePath,fileName)
        // false truncates any existing file of the same name rather than appending to it.
        val writer = FileWriter(csvFile, false)
        writer.append(header)
        writer.appendLine()
        // Row timestamps use a 12-hour clock with an AM/PM marker and US month abbreviations.
        val format= SimpleDateFormat("dd-MMM-yyyy hh:mm a",Locale.US)
        try {
            data.forEachIndexed { index, row ->
                writer.append((index+1).toString())
                writer.append(',')
                writer.append(format.format(row.rowDate))
                writer.append(',')
                writer.append(row.area?:"")
                writer.append(',')
                // 0.0 means no value, 0.0001 stands for a real zero
                val cells = mutableListOf<String>()
                row.waterQualityParameterDetails.forEach {
                    if (it.value==0.0)
                        cells.add("")
                    else if (it.value==0.0001)
                        cells.add("0")
                    else
                        cells.add(it.value.toString())
                }
                // joinToString's default separator is a comma and a space, so parameter cells
                // after the first begin with a space.
                writer.write(cells.joinToString { it })
                writer.appendLine()
            }
        } catch (_:Error){

        }

        writer.close()
        val uri =FileProvider.getUriForFile(requireContext(),
            requireContext().applicationContext.packageName + ".fileprovider",
            csvFile
        )
        Utils.share(requireContext(),uri,"text/*")
    }

    /**
     * replace fragment
     */

    private fun replaceFragment(fragment: Fragment) {
        // Uses the class name as both tag and back stack name. If an entry with that name is on
        // the back stack, popBackStackImmediate with flag 0 pops back to it and leaves it showing.
        // Otherwise the fragment replaces content_main and is added to the back stack, unless a
        // fragment with that tag already exists.
        val name = fragment.javaClass.name

        val manager = activity?.supportFragmentManager!!
        val fragmentPopped = manager.popBackStackImmediate(name, 0)
        val ft: FragmentTransaction = manager.beginTransaction()

        if (!fragmentPopped && manager.findFragmentByTag(name) == null) { //fragment not in back stack, create it.
            ft.replace(R.id.content_main, fragment, name)
            ft.addToBackStack(name)
        }
        ft.commit()
    }

    /**
     * Preselects the stored custom range. Cancel puts dateSelectIndex back to prevSelectIndex, the
     * choice made before the date dialog opened. Confirming stores the picked ends in startDate
     * and endDate and loads that range directly.
     */
    @SuppressLint("SetTextI18n")
    fun selectDateRangeDialog(prevSelectIndex:Int) {
        val builder = MaterialDatePicker.Builder.dateRangePicker()
        val calendar = Calendar.getInstance()
        calendar.time=startDate
        val startMillis = calendar.timeInMillis
        calendar.time=endDate
        val endMillis = calendar.timeInMillis
        builder.setSelection(androidx.core.util.Pair(startMillis, endMillis))

        val picker = builder.build()
        picker.show(activity!!.supportFragmentManager, picker.toString())
        picker.addOnNegativeButtonClickListener { dateSelectIndex=prevSelectIndex }
        picker.addOnPositiveButtonClickListener { selection ->
            Log.d(
                "WATER_QUALITY",
                "The selected date range is ${selection.first} - ${selection.second}"
            )


            startDate = millisecondToDate(selection.first)
            endDate = millisecondToDate(selection.second)

            val dateText = requireView().findViewById<TextView>(R.id.txtDateSelection)
            dateText.text = selectionDates!![dateSelectIndex]
            loadData(Pair(startDate,endDate))


        }
    }

    /**
     * prevSelection is captured before the choice changes, so the range picker can revert on
     * cancel. dateSelectIndex is updated on every tap. The last choice opens the range picker; any
     * other choice updates the label and refetches through search. Does nothing while
     * selectionDates is null.
     */
    private fun selectDateDialog() {
        val prevSelection=dateSelectIndex
        val builder = AlertDialog.Builder(requireContext())

        val dateChoices =
            selectionDates ?: return
        val dialog = with(builder) {
            setTitle(R.string.select_date)
            // the last choice opens the custom range picker
            setSingleChoiceItems(dateChoices, dateSelectIndex) { dialog, which ->
                Log.d("WATER_QUALITY", which.toString())
                dateSelectIndex = which
                if (which == dateChoices.size - 1) {
                    dialog.dismiss()
                    selectDateRangeDialog(prevSelection)
                } else {
                    val dateText = requireView().findViewById<TextView>(R.id.txtDateSelection)
                    dateText.text = dateChoices[dateSelectIndex]
                    dialog.dismiss()
                    search()
                }


            }

            setNegativeButton(R.string.cancel) { dialog, _ ->
                // User cancelled the dialog
            }

        }
        // Create the AlertDialog

        dialog.create().show()
    }

    /**
     * Runs from Monday of the current week, at the current time of day, up to now. With weeks
     * starting on Monday, running on a Sunday moves back six days to that week's Monday.
     */
    private fun getThisWeek(): Pair<Date, Date>{
        val cal = Calendar.getInstance()
        val rangeEnd = cal.time
        cal.firstDayOfWeek = Calendar.MONDAY
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) // Move to first day of this week
        val rangeStart = cal.time
        return Pair(rangeStart,rangeEnd)

    }

    /**
     * Monday of this week minus one day is the previous Sunday. Setting Monday again then lands on
     * that Sunday's week start, so the range is the previous Monday to Sunday.
     */
    private fun getLastWeek(): Pair<Date, Date>{
        val cal = Calendar.getInstance()
        cal.firstDayOfWeek = Calendar.MONDAY
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) // Move to first day of this week
        cal.add(Calendar.DAY_OF_MONTH, -1) // Move to last day of previous week
        val rangeEnd = cal.time
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) // Move to first day of the previous week
        val rangeStart = cal.time
        return Pair(rangeStart,rangeEnd)
    }

    /**
     * Runs from the first day of the current month, at the current time of day, up to now. Setting
     * the day twice gives the same result as once.
     */
    private fun getThisMonth(): Pair<Date, Date> {
        val cal = Calendar.getInstance()
        val rangeEnd = cal.time
        cal.firstDayOfWeek = Calendar.MONDAY
        cal.set(Calendar.DAY_OF_MONTH, 1) // First day of the month
        cal.set(Calendar.DAY_OF_MONTH, 1)
        val rangeStart = cal.time
        return Pair(rangeStart, rangeEnd)
    }

    /**
     * The first day of this month minus one day is the last day of the previous month. Setting day
     * 1 then gives that month's start; for a 31-day month the range is day 1 to day 31.
     */
    private fun getLastMonth(): Pair<Date, Date> {
        val cal = Calendar.getInstance()
        cal.firstDayOfWeek = Calendar.MONDAY
        cal.set(Calendar.DAY_OF_MONTH, 1) // First day of the month
        cal.add(Calendar.DAY_OF_YEAR, -1) // Last day of the previous month
        val rangeEnd = cal.time
        cal.set(Calendar.DAY_OF_MONTH, 1) // First day of the previous month
        val rangeStart = cal.time
        return Pair(rangeStart, rangeEnd)
    }

    @SuppressLint("SetTextI18n")
    fun search(){
        when (dateSelectIndex) {
            0 -> loadData(getThisWeek())
            1 -> loadData(getLastWeek())
            2 -> loadData(getThisMonth())
            3 -> loadData(getLastMonth())
            4 -> loadData(Pair(startDate, endDate))

        }
    }

    /**
     * Every chart label and range text goes through this, so all dates follow
     * Utils.toSelectedLangDate's formatting.
     */
    private fun formatHumanDate(date:Date): String{
        return Utils.toSelectedLangDate(requireContext(), date)
    }

}
