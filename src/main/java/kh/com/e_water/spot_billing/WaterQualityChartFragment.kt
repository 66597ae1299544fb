/*
 * Shows a combined chart of two line series over three grouped bar series, filled with random
 * values, and lets the user save it as a PNG or open a filter dialog. onViewCreated does all of
 * the setup: it creates WaterQualityLogic from the app session, loads the date choices into
 * arrayDate, styles the chart and axes, and sets the data built by generateLineData and
 * generateBarData. The line points sit at index + 0.5 and each bar group spans exactly one x unit,
 * so each group of three bars lines up with the line points above it. onClick uses chart and
 * arrayDate, so it depends on onViewCreated having run first. The filter dialog lists at most one
 * company, taken from a stored preference, through the nested CompanyAdapter and Company classes.
 */
package kh.com.e_water.spot_billing

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import com.android.common.utils.RandomUtils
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
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kh.com.e_water.spot_billing.auto_read.ItemClickListener
import kh.com.e_water.spot_billing.logics.MyValueFormater
import kh.com.e_water.spot_billing.logics.WaterQualityLogic

class WaterQualityChartFragment : Fragment(), View.OnClickListener,
    ItemClickListener<WaterQualityChartFragment.Company> {
    private val months = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec")
    /**
     * Number of x positions, one per month label, that each generated series gets; with 5 the axis
     * runs from Jan to May.
     */
    private var count: Int = 5

    private lateinit var chart: CombinedChart
    /**
     * Date choices for the filter dialog, set in onViewCreated; setupSpinner reads element 0, so
     * the array must not be empty.
     */
    private lateinit var arrayDate: Array<String>
    private lateinit var waterQualityLogic: WaterQualityLogic

    companion object {
        fun newInstance() = WaterQualityChartFragment()

        private const val SELECT_PCC = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_water_quality_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The session must already be set, because the !! throws if it is null when the view is
        // created.
        waterQualityLogic = WaterQualityLogic(App.instance.session!!)
        requireView().findViewById<ImageButton>(R.id.btnPrevious).setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.btnSave).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnFilter).setOnClickListener(this)

        // Loaded here, before any button can be tapped, so that the filter dialog always finds
        // arrayDate initialized.
        arrayDate = waterQualityLogic.getParamSearchDate(requireContext())

        chart = view.findViewById(R.id.Chart)
        chart.getDescription().setEnabled(false)
        chart.setBackgroundColor(Color.WHITE)
        chart.setDrawGridBackground(false)
        chart.setDrawBarShadow(false)
        chart.setHighlightFullBarEnabled(false)

        // draw bars behind lines
        chart.setDrawOrder(
            arrayOf(
                CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.LINE
            )
        )

        val legend: Legend = chart.getLegend()
        legend.setWordWrapEnabled(true)
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL)
        legend.setDrawInside(false)

        val rightAxis: YAxis = chart.getAxisRight()
        rightAxis.setDrawGridLines(false)
        rightAxis.setAxisMinimum(0f)

        val leftAxis: YAxis = chart.getAxisLeft()
        leftAxis.setDrawGridLines(false)
        leftAxis.setAxisMinimum(0f)

        val xAxis: XAxis = chart.getXAxis()
        // A minimum of 0 and a granularity of 1 put labels at whole numbers only, so each label
        // names one bar group.
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED)
        xAxis.setAxisMinimum(0f)
        xAxis.setGranularity(1f)
        xAxis.setValueFormatter(object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                // Truncates the x value and wraps it into the month table, so 4.5 becomes 4
                // ("May") and 12 would wrap back to "Jan".
                return months[(value.toInt()) % months.size]
            }
        })

        val data = CombinedData()
        data.setData(generateLineData())
        data.setData(generateBarData())
        // The extra 0.25 keeps the last group and its value labels from being clipped at the right
        // edge.
        xAxis.setAxisMaximum(data.getXMax() + 0.25f)
        chart.setData(data)
        chart.invalidate()
    }

    private fun generateLineData(): LineData {
        val entries = ArrayList<Entry>()
        // Each point sits at index + 0.5, the centre of the one-unit bar group with the same
        // index, so that the line markers fall over the middle bar.
        for (index in 0 until count) {
            entries.add(Entry(index + 0.5f, RandomUtils.getRandom(10, 30).toFloat()))
        }

        val set = LineDataSet(entries, "Line")
        set.setColor(Color.RED)
        set.setLineWidth(2f)
        set.setCircleColor(Color.rgb(240, 238, 70))
        set.setCircleRadius(5f)
        set.setFillColor(Color.rgb(240, 238, 70))
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        set.setDrawValues(true)
        set.setValueTextSize(13f)
        set.setValueTextColor(Color.RED)
        set.setAxisDependency(YAxis.AxisDependency.LEFT)
        // Each data set gets its own formatter instance for its value labels, which are drawn
        // because setDrawValues is true.
        set.setValueFormatter(MyValueFormater())

        val entries1 = ArrayList<Entry>()
        for (index in 0 until count) {
            entries1.add(Entry(index + 0.5f, RandomUtils.getRandom(10, 30).toFloat()))
        }

        val set2 = LineDataSet(entries1, "Dashed Line")
        set2.setColor(Color.BLACK)
        set2.setLineWidth(2f)
        set2.setCircleColor(Color.rgb(240, 238, 70))
        set2.setCircleRadius(5f)
        set2.setFillColor(Color.rgb(240, 238, 70))
        set2.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        set2.setDrawValues(true)
        set2.setValueTextSize(13f)
        set2.setValueTextColor(Color.BLACK)
        set2.setAxisDependency(YAxis.AxisDependency.LEFT)
        // Dash length 25, gap 20 and phase 10 set this series apart from the solid red line, since
        // both use the same circle style.
        set2.enableDashedLine(25f, 20f, 10f)
        set2.setValueFormatter(MyValueFormater())

        val sets = ArrayList<ILineDataSet>()
        sets.add(set)
        sets.add(set2)

        return LineData(sets)
    }

    private fun generateBarData(): BarData {
        val entries1 = ArrayList<BarEntry>()
        val entries2 = ArrayList<BarEntry>()
        val entries3 = ArrayList<BarEntry>()

        val barWidth = 0.2f

        // Each pass adds one entry to each of the three bar sets, so all three end up with count
        // entries and the groups stay complete.
        for (index in 0 until count) {
            val multi: Float = RandomUtils.getRandom(10, 30).toFloat()
            val multi2: Float = RandomUtils.getRandom(10, 30).toFloat()
            val multi3: Float = RandomUtils.getRandom(10, 30).toFloat()
            // The x value 0f is only a placeholder, because groupBars below overwrites the x of
            // every entry.
            entries1.add(BarEntry(0f, multi))
            // Sets 2 and 3 wrap their value in a one-element array, while set 1 passes a plain
            // value; with one value the bar height is the same either way.
            entries2.add(BarEntry(0f, floatArrayOf(multi2)))
            entries3.add(BarEntry(0f, floatArrayOf(multi3)))
        }

        val set1 = BarDataSet(entries1, "Bar 1")
        set1.setColor(Color.rgb(0, 204, 204))
        set1.setValueTextColor(Color.rgb(0, 204, 204))
        set1.setValueTextSize(13f)
        set1.setAxisDependency(YAxis.AxisDependency.LEFT)
        set1.setValueFormatter(MyValueFormater())

        val set2 = BarDataSet(entries2, "Bar 2")
        set2.setColors(Color.rgb(255, 128, 0))
        set2.setValueTextColor(Color.rgb(255, 128, 0))
        set2.setValueTextSize(13f)
        set2.setAxisDependency(YAxis.AxisDependency.LEFT)
        set2.setValueFormatter(MyValueFormater())

        val set3 = BarDataSet(entries3, "Bar 3")
        set3.setColors(Color.rgb(0, 204, 102))
        set3.setValueTextColor(Color.rgb(0, 204, 102))
        set3.setValueTextSize(13f)
        set3.setAxisDependency(YAxis.AxisDependency.LEFT)
        set3.setValueFormatter(MyValueFormater())
        val barData: BarData = BarData(set1, set2, set3)
        // With a bar width of 0.2, groupBars(0, 0.37, 0.01) makes each group 0.37 + 3 × (0.2 +
        // 0.01) = 1.0 wide, so group i spans x = i to i + 1 and its middle bar sits at i + 0.5.
        barData.setBarWidth(barWidth)

        // make this BarData object grouped
        barData.groupBars(0f, 0.37f, 0.01f)

        return barData
    }

    protected fun getMonths(): Array<String> {
        return months
    }

    override fun onClick(v: View?) {
        // Taps are told apart by view id; btnPrevious, btnFilter and btnSave were registered to
        // this fragment in onViewCreated.
        when (v?.id) {
            R.id.btnPrevious -> {
            }
            R.id.btnFilter -> {
                val mBuilder = AlertDialog.Builder(requireContext())
                // Inflated with no parent because the dialog supplies its own container when
                // setView is called.
                val mView = layoutInflater.inflate(
                    R.layout.fragment_search_filter, null
                )
                setupSpinner(mView)

                mBuilder.setView(mView)
                val dialog = mBuilder.create()
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()


                val cardCompany = mView.findViewById<CardView>(R.id.cardCompany)
                val lstCompany = mView.findViewById<RecyclerView>(R.id.lstCompany)


                // The stored value of the pref_db_key preference becomes the only company entry,
                // and it starts out selected.
                val db: String? = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                    getString(R.string.pref_db_key),
                    ""
                )
                if (db != null && db != "") {
                    val companyList = mutableListOf(Company(db, true))
                    lstCompany.adapter = CompanyAdapter(companyList, this)
                }
                // A null or empty preference leaves this fresh RecyclerView with no adapter, so
                // the whole company card is hidden instead of being shown empty.
                if (lstCompany.adapter == null) {
                    cardCompany.visibility = View.GONE
                }
            }
            R.id.btnSave -> {
                // The timestamp is accurate to the second and becomes part of the file name, so
                // two saves made in different seconds get different names.
                val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                val dateNow: Date = Calendar.getInstance().getTime()
                var currentDateTime: String = sdf.format(dateNow)
                val fileName = "WaterQuality Chart $currentDateTime"
                // Writes the chart as a PNG at quality 100 into an "E-Water" folder, with
                // "E-Water" as the description, and returns whether the write succeeded.
                val isSuccess: Boolean = chart.saveToGallery(
                    fileName, "E-Water",
                    "E-Water", Bitmap.CompressFormat.PNG, 100
                )
                // Only success is reported to the user; when the save fails, no message is shown.
                if (isSuccess) {
                    Toast.makeText(getContext(), "Saved...", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun setupSpinner(view: View) {
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            arrayDate
        )
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)

        val atcSpinnerSelectDate: AutoCompleteTextView =
            view.findViewById(R.id.txtDate)

        atcSpinnerSelectDate.setAdapter(adapter)
        // Passing false sets the first date as the visible choice without running the adapter
        // filter, so the dropdown still offers every date.
        atcSpinnerSelectDate.setText(arrayDate[0], false)

    }


    /**
     * Binds each Company to a row with a name and a checkbox, and writes the selection state back
     * into the shared Company objects so that whoever holds the list can read it later.
     */
    class CompanyAdapter(
        private val lstcompany: List<Company>,
        val callBack: ItemClickListener<in Company>
    ) :
        RecyclerView.Adapter<CompanyAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.company_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item: Company = lstcompany[position]
            holder.itemView.findViewById<TextView>(R.id.txtName).text = item.name

            holder.itemView.findViewById<CheckBox>(R.id.chkSelected).isChecked = item.isSelected

            // A tap on the row body does not reach the checkbox, so the handler flips the checkbox
            // itself and then copies the new state into the item.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    holder.itemView.findViewById<CheckBox>(R.id.chkSelected)
                        .isChecked = !holder.itemView.findViewById<CheckBox>(R.id.chkSelected)
                        .isChecked
                    item.isSelected = holder.itemView.findViewById<CheckBox>(R.id.chkSelected)
                        .isChecked
                }
            })

            // A tap on the checkbox has already toggled it by the time this runs, so this handler
            // only copies the state and must not flip it again.
            holder.itemView.findViewById<CheckBox>(R.id.chkSelected)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        item.isSelected = holder.itemView.findViewById<CheckBox>(R.id.chkSelected)
                            .isChecked
                    }
                })
        }

        override fun getItemCount(): Int {
            return lstcompany.size
        }

        inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView)
    }

    /**
     * Mutable so that the adapter can record a selection change in place on the same object the
     * list holds.
     */
    class Company(var name: String, var isSelected: Boolean)

    override fun onItemClick(item: Company) {
        TODO("Not yet implemented")
    }

    private fun replaceFragment(fragment: Fragment, tag: String?) {
        // The fragment's class name is used as both the back-stack entry name and the fragment
        // tag, so lookups find the same fragment either way.
        val backStateName = fragment.javaClass.name
        val manager: FragmentManager = activity!!.supportFragmentManager
        // With flag 0, this pops entries above the named one while keeping the named entry itself,
        // which brings an existing instance back to the top.
        val fragmentPopped = manager.popBackStackImmediate(backStateName, 0)
        val transaction: FragmentTransaction = manager.beginTransaction()
        // A new fragment is added only when no instance was popped and none is found under that
        // tag, so one class never gets two copies in content_main.
        if (!fragmentPopped && manager.findFragmentByTag(backStateName) == null) //fragment not in back stack, create it.
            transaction.replace(
                R.id.content_main,
                fragment,
                backStateName
            )
                .addToBackStack(backStateName)
        // Commits in every case; when the fragment was already present, the transaction holds no
        // operations.
        transaction.commit()
    }
}
