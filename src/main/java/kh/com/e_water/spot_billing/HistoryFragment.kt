/*
 * Shows a bottom sheet with a line chart of usage for the id passed in. onViewCreated reads the id
 * from the arguments that newInstance set, loads a HistoryUsage through DbLogic with the App
 * session, and hands it to initChart. initChart parses the stored text into month labels and
 * points, then styles the axes and labels of the lChart view.
 */
package kh.com.e_water.spot_billing

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kh.com.e_water.spot_billing.logics.DbLogic
import kh.com.e_water.spot_billing.models.HistoryUsage

class HistoryFragment : BottomSheetDialogFragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    /**
     * initChart reaches the chart through view!!, so the chart is built here, once the view
     * exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing bundle gives null and a missing key gives 0, so in both cases find receives 0.
        val customer_id = arguments?.getLong(CUSTOMER_ID, 0L)

        // This throws unless the host application is App with a non-null session; a null result
        // from find is handled by initChart.
        initChart(
                DbLogic(
                        (activity?.application as App).session!!,
                        HistoryUsage::class.java
                ).find(customer_id ?: 0L)
        )
    }

    private fun initChart(historyUsage: HistoryUsage?) {
        // True when the record or its history_usage text is null or empty; the chart then shows
        // only the no-data text.
        if (historyUsage?.history_usage.isNullOrEmpty()) {
            view!!.findViewById<LineChart>(R.id.lChart).setNoDataText(getString(R.string.no_usage_history))
            return
        }

        // Records are separated by colons, and only the first six are charted.
        val records: List<String>? = historyUsage?.history_usage?.split(":")?.take(6)
        val months = ArrayList<String>()
        val values = ArrayList<Entry>()

        // x position only advances for records that were actually added
        var index = 0
        records?.forEach { s ->
            val item = s.split(",")
            // For example, records with 4, 2 and 5 fields give points at x 0 and x 1.
            if (item.count() < 4)
                return@forEach

            // This requires field 0 to have at least seven characters and field 3 to parse as a
            // float; otherwise it throws.
            val month = item[0].substring(0, 7)
            months.add(month)
            val usage = item[3].toFloat()

            values.add(Entry(index.toFloat(), usage))
            index++
        }

        // Axis and point labels both truncate toward zero, so 12.7 shows as 12m³.
        val usageFormatter = IAxisValueFormatter { value, _ ->
            "${value.toInt()}m³"
        }
        // X values are the indices 0 to n-1 into months, added in step with values, so each x maps
        // back to its own label. The chart widens the axis around a single point, and an x outside
        // the records gets no label.
        val monthFormatter = IAxisValueFormatter { value, _ ->
            months.getOrElse(value.toInt()) { "" }
        }

        view!!.findViewById<LineChart>(R.id.lChart).xAxis.apply {
            if (values.count() > 1)
                granularity = 1f  // minimum axis-step (interval) is 1,
            textSize = 8F
            valueFormatter = monthFormatter
            setDrawGridLines(false)
        }

        // Only the left axis is labelled, which matches the dataset's LEFT dependency.
        view!!.findViewById<LineChart>(R.id.lChart).axisLeft.valueFormatter = usageFormatter
        view!!.findViewById<LineChart>(R.id.lChart).description.isEnabled = false

        view!!.findViewById<LineChart>(R.id.lChart).axisRight.isEnabled = false
        view!!.findViewById<LineChart>(R.id.lChart).setDrawGridBackground(false)

        // requireContext throws if the fragment is no longer attached.
        val dataSet = LineDataSet(values, "Usage")
        dataSet.axisDependency = YAxis.AxisDependency.LEFT
        dataSet.color = ContextCompat.getColor(requireContext(), R.color.colorYear3)
        dataSet.setCircleColors(listOf(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)))
        dataSet.lineWidth = 2f
        dataSet.circleRadius = 3f
        dataSet.fillAlpha = 65
        dataSet.fillColor = ContextCompat.getColor(requireContext(), R.color.colorYear3)
        dataSet.highLightColor = Color.rgb(244, 117, 117)
        dataSet.setDrawCircleHole(false)

        val data = LineData(dataSet)

        data.setValueFormatter(object : IValueFormatter {
            override fun getFormattedValue(
                    value: Float,
                    entry: Entry?,
                    dataSetIndex: Int,
                    viewPortHandler: ViewPortHandler?
            ): String {
                return "${value.toInt()}m³"

            }
        })

        data.setValueTextColor(Color.DKGRAY)
        data.setValueTextSize(9f)

        view!!.findViewById<LineChart>(R.id.lChart).data = data


    }

    companion object {
        const val CUSTOMER_ID = "customer_id"

        /**
         * onViewCreated reads the id back under CUSTOMER_ID, and the arguments are kept when the
         * system recreates the fragment.
         */
        fun newInstance(customer_id: Long): HistoryFragment {
            val fragment = HistoryFragment()
            val args = Bundle()
            args.putLong(CUSTOMER_ID, customer_id)
            fragment.arguments = args
            return fragment
        }
    }
}
