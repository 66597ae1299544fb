/*
 * Lists customers whose meters can be read through a UsbSerialManager and fills in each reading as
 * results come back. onViewCreated loads customers through CustomerLogic, wraps each one in a
 * ReadMeter that has no reading yet, and hands the list to MeterAdapter. The read button sends
 * every meter code to a new UsbSerialManager, which calls processFinish with the results.
 * processFinish matches each result to a row, stores it, copies the reading into the invoice, and
 * then refreshes the rows and the success counter.
 */
package kh.com.e_water.spot_billing

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.logics.formatDigitUsage
import kh.com.e_water.spot_billing.logics.formatMeter
import kh.com.e_water.spot_billing.logics.formatUsage
import kh.com.e_water.spot_billing.models.Customer
import kh.com.e_water.spot_billing.net.LoraProtocol
import kh.com.e_water.spot_billing.net.UsbSerialManager
import kotlinx.android.synthetic.main.meter_reading_item.view.txtBattery
import kotlin.math.floor

class AutoReadingFragment : Fragment(), View.OnClickListener, UsbSerialManager.IAsyncResponse {


    /**
     * A null result throws here. A result whose formatted address matches no meter_code is
     * ignored. If two rows share a code, only the first row receives the reading.
     */
    override fun processFinish(result: List<LoraProtocol.WaterMeter>?) {
        result!!.forEach {
            val meter = adapter!!.readMeters.firstOrNull { c -> c.customer.meter_code == formatMeter(it.address) }
            meter?.waterMeter = it
            if (!it.hasError()) {
                // The fraction is dropped before it reaches the invoice, so 123.7 becomes 123.0.
                // Results with errors leave end_usage unchanged.
                meter?.customer?.invoice?.end_usage = floor(it.accumulative);
            }
        }
        // Every row is redrawn because any number of rows may have changed.
        adapter?.notifyDataSetChanged()
        updateStatus()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btnRead -> {
                if (adapter != null) {
                    // Codes are collected in list order and spread as varargs into execute.
                    val meters = adapter!!.readMeters.map { it.customer.meter_code }.toTypedArray()

                    // A new manager is created on each press. Click ids other than btnRead,
                    // including btnNext, fall through with no action.
                    val manager = UsbSerialManager(this.requireContext())
                    manager.callBack = this
                    manager.execute(*meters)
                }
            }
        }
    }

    /**
     * Stays null until onViewCreated runs; processFinish dereferences it with !!.
     */
    var adapter: MeterAdapter? = null


    lateinit var btnNext: ImageButton
    lateinit var btnPrevious: ImageButton
    lateinit var btnRead: FloatingActionButton
    lateinit var listMeter: RecyclerView
    lateinit var txtBox: TextView
    lateinit var txtStatus: TextView

    companion object {
        fun newInstance(): AutoReadingFragment {
            return AutoReadingFragment()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_auto_reading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        txtBox = view.findViewById(R.id.txtBox)
        txtStatus = view.findViewById(R.id.txtStatus)
        btnNext = view.findViewById(R.id.btnNext)
        btnPrevious = view.findViewById(R.id.btnPrevious)
        btnRead = view.findViewById(R.id.btnRead)
        listMeter = view.findViewById(R.id.list)
        txtBox.text = "A1.R7A"

        // Assumes the application object is App and that its session is non-null; otherwise this
        // throws.
        val session = (context?.applicationContext as App).session
        val customerLogic = CustomerLogic(session!!)
        val customers = customerLogic.loadLoraCustomer();

        val readMeters = ArrayList<ReadMeter>()
        // A null customer list throws. Every row starts with waterMeter null, so it is drawn in
        // the "not read" colors.
        customers!!.forEach {
            val meter = ReadMeter(it, null)
            readMeters.add(meter)
        }

        adapter = MeterAdapter(requireContext(), readMeters)

        listMeter.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        listMeter.adapter = adapter

        btnRead.setOnClickListener(this)
        btnNext.setOnClickListener(this)

        updateStatus()

    }

    /**
     * Success counts only rows that have a reading without an error. Unread rows count toward the
     * total only. For example, 10 rows with 7 good reads and 2 failed reads show "7/10". If
     * adapter is null, the text reads "null/null".
     */
    fun updateStatus() {
        val total = adapter?.readMeters?.size
        val success = adapter?.readMeters?.count { c -> c.waterMeter?.hasError() == false }
        txtStatus.text = "$success/$total"
    }

    /**
     * Pairs a customer with its latest reading, which stays null until a read reports this meter.
     */
    class ReadMeter(
            var customer: Customer,
            var waterMeter: LoraProtocol.WaterMeter?
    )

    class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.meter_reading_item, parent, false)) {
        var chkRead: CheckBox = itemView.findViewById(R.id.chkRead)
        var txtMeterCode: TextView = itemView.findViewById(R.id.txtMeterCode)
        var txtCustomer: TextView = itemView.findViewById(R.id.txtCustomer)
        var txtEnd: TextView = itemView.findViewById(R.id.txtEnd)
        var txtStart: TextView = itemView.findViewById(R.id.txtStart)
    }

    /**
     * Draws each ReadMeter in one of three states: not read, read with an error, or read
     * successfully.
     */
    class MeterAdapter(
            var context: Context,
            var readMeters: List<ReadMeter>,
    ) : RecyclerView.Adapter<ViewHolder>() {
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val readMeter: ReadMeter = readMeters[position];
            holder.txtMeterCode.text = readMeter.customer.meter_code
            holder.txtCustomer.text = readMeter.customer.customer_name.toString()
            // Every customer must have an invoice, or binding throws.
            holder.txtEnd.text = formatDigitUsage(readMeter.customer.invoice!!.end_usage)
            holder.txtStart.text = formatUsage(readMeter.customer.invoice!!.start_usage)
            // Both the battery and error branches set visibility and colors, so recycled views
            // never keep another row's state.
            if (readMeter.waterMeter == null) {
                holder.itemView.txtBattery.visibility = View.GONE
                holder.txtMeterCode.setTextColor(ContextCompat.getColor(context, R.color.primary_material_dark))
                holder.txtEnd.setTextColor(ContextCompat.getColor(context, R.color.primary_material_dark))
            } else if (readMeter.waterMeter!!.hasError()) {
                holder.itemView.txtBattery.visibility = View.GONE
                holder.txtMeterCode.setTextColor(ContextCompat.getColor(context, R.color.colorError))
                holder.txtEnd.setTextColor(ContextCompat.getColor(context, R.color.colorError))
            } else {
                // Assumes batteryVoltage is non-null on a reading without errors. The value is
                // truncated, so 3.3 V shows as 91%; a voltage above 3.6 V shows more than 100%.
                holder.itemView.txtBattery.visibility = View.VISIBLE
                // battery voltage shown as a percentage of 3.6 V
                holder.itemView.txtBattery.text =  ((readMeter.waterMeter!!.batteryVoltage!!  * 100) / 3.6).toInt().toString() + "%"
                holder.txtMeterCode.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
                holder.txtEnd.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
                // On success, the raw accumulative value replaces the invoice end usage set above,
                // without the floor applied in processFinish.
                holder.txtEnd.text = readMeter.waterMeter?.let { formatDigitUsage(it.accumulative) }
            }

            // The listener is reset on every bind, and it may pass a null reading to the detail
            // dialog.
            holder.itemView.setOnClickListener {
                val meterDetailFragment = MeterDetailFragment.newInstance(readMeter.waterMeter)
                // Requires the adapter's context to be an AppCompatActivity, or the cast throws.
                meterDetailFragment.show((context as AppCompatActivity).supportFragmentManager, "MeterDetailFragment")
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            return ViewHolder(layoutInflater, parent)
        }

        override fun getItemCount(): Int = readMeters.size
    }
}
