/*
 * Shows one water meter's readings in a bottom sheet as a list of label and value rows. A caller
 * passes the meter to newInstance, which stores it in a companion field shared by every instance.
 * onViewCreated later reads that field, builds the rows and hands them to MeterAdapter, whose
 * ViewHolder inflates one row layout per item. If the field is null when the view is created, the
 * list gets no adapter and stays empty.
 */
package kh.com.e_water.spot_billing

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kh.com.e_water.spot_billing.logics.formatMeter
import kh.com.e_water.spot_billing.net.LoraProtocol

class MeterDetailFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * This field is shared across all instances rather than kept in fragment arguments, so
         * whichever meter was last passed to newInstance is the one any instance displays.
         */
        var _meter: LoraProtocol.WaterMeter? = null

        fun newInstance(meter: LoraProtocol.WaterMeter?): MeterDetailFragment {
            _meter = meter
            return MeterDetailFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_meter_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The row order is fixed: code, time, battery, accumulative, settlement day, last month
        // and status, plus an error row when reading failed. For example, batteryVoltage 3.6 and
        // accumulative 12.5 render as "3.6V" and "12.5m³".
        _meter?.let {
            view.findViewById<RecyclerView>(R.id.rvMeter)
                ?.addItemDecoration(DividerItemDecoration(context, LinearLayout.VERTICAL))

            // The RecyclerView is looked up again here, and both lookups are null-safe, so a
            // layout without rvMeter skips both the decoration and the adapter without an error.
            view.findViewById<RecyclerView>(R.id.rvMeter)?.adapter = MeterAdapter(
                context!!,
                mutableListOf<MeterItem>().apply {
                    this.add(
                        MeterItem(
                            context?.getString(R.string.meter_code) ?: "",
                            formatMeter(it.address)
                        )
                    )
                    this.add(MeterItem(getString(R.string.meter_time), it.realTime))
                    this.add(MeterItem(getString(R.string.battery), "${it.batteryVoltage}V"))
                    this.add(MeterItem(getString(R.string.accumulative), "${it.accumulative}m³"))
                    this.add(MeterItem(getString(R.string.settlement_day), "${it.settlementDay}m³"))
                    this.add(MeterItem(getString(R.string.settlement_month), "${it.lastMonth}m³"))
                    // The status text comes from hasError(), the same check that gates the extra
                    // row below, so a failed read yields eight rows and a good read yields seven.
                    this.add(
                        MeterItem(
                            getString(R.string.status), getString(
                                if (it.hasError()) R.string.read_failed else R.string.read_succeed
                            )
                        )
                    )

                    if (it.hasError()) {
                        this.add(MeterItem(getString(R.string.error), it.error?.message!!))
                    }
                }
            )
        }
    }

    /**
     * The adapter binds straight from the items list by position and holds the list reference it
     * was given, so later edits to that list only appear after the adapter is told to refresh.
     */
    class MeterAdapter(
        var context: Context,
        var items: MutableList<MeterItem>
    ) :
        RecyclerView.Adapter<ViewHolder>() {
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]

            holder.txtLabel.text = item.lable
            holder.txtValue.text = item.value
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                inflater = LayoutInflater.from(parent.context),
                parent = parent
            )
        }

        override fun getItemCount(): Int = items.size
    }

    class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.meter_detail_item, parent,
                false
            )
        ) {
        var txtLabel: TextView = itemView.findViewById(R.id.txtLabel)
        var txtValue: TextView = itemView.findViewById(R.id.txtValue)
    }

    class MeterItem(
        var lable: String, var value: String
    )
}
