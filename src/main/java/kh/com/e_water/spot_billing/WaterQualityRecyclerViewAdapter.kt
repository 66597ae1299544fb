/*
 * Adapter that shows GetWaterQuality records, each with its date and time, water type and a place
 * label, and passes row taps to an IWaterQualityItemClickListener. setValues and clearValues
 * change the list given to the constructor in place and then redraw every row.
 */
package kh.com.e_water.spot_billing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale
import kh.com.e_water.spot_billing.logics.media.GetWaterQuality

/**
 * [RecyclerView.Adapter] that can display a [GetWaterQuality].
 */
class WaterQualityRecyclerViewAdapter(
    private val values: MutableList<GetWaterQuality>,
    private val itemClickListener: IWaterQualityItemClickListener,
) : RecyclerView.Adapter<WaterQualityRecyclerViewAdapter.ViewHolder>() {

    /**
     * Clears and refills the same list object that was passed in, so any other holder of that list
     * sees the change.
     */
    fun setValues(data: List<GetWaterQuality>) {
        values.clear()
        values.addAll(data)
        notifyDataSetChanged()
    }

    fun clearValues() {
        values.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_water_quality_list2, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]

        // US locale keeps the AM/PM marker in English whatever the device language; a new
        // formatter is built for each bind.
        val sdf = SimpleDateFormat("dd-MM-yyyy h:mm a", Locale.US)

        holder.itemView.findViewById<TextView>(R.id.txtDate).text = sdf.format(item.rowDate)
        holder.itemView.findViewById<TextView>(R.id.txtType).text = item.waterType
        // Place label: area if it is non-empty, else the station text when isStation is true (null
        // counts as false), else meterCode; e.g. an empty area and a null isStation show the meter
        // code.
        holder.itemView.findViewById<TextView>(R.id.txtRegion).text =  if (item.area != null && item.area!!.isNotEmpty() ) item.area
            else if (item.isStation == true) holder.itemView.context.getString(R.string.is_at_station) else item.meterCode

        holder.itemView.setOnClickListener {
            itemClickListener.onItemClickListener(item)
        }

        // Shown only when attention is set and waterType contains the fixed Khmer text; set to
        // GONE otherwise so a recycled row does not keep the icon.
        holder.itemView.findViewById<ImageView>(R.id.imgAttention).visibility = if(item.attention && item.waterType.contains("ទឹកស្អាត")) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = values.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
