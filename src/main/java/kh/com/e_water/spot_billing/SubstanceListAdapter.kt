/*
 * Shows a mutable list of WaterQuality items as rows, each with a checkbox, a unit, a value field
 * and a warning, and writes the user's edits straight back into the item objects in that list.
 * Each bind first detaches the listeners left from the row's previous item, then sets the view
 * state, then attaches fresh listeners for the new item. Edits flow from the text watcher or
 * checkbox into the item and then into validateValues, which shows the warning when a checked
 * value falls outside the item's min/max standard.
 */
package kh.com.e_water.spot_billing

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import kh.com.e_water.spot_billing.models.WaterQuality
import kotlinx.android.synthetic.main.pcc_item2.view.*

class SubstanceListAdapter(
    private val context: Context,
    val values: MutableList<WaterQuality>,
) : RecyclerView.Adapter<SubstanceListAdapter.ViewHolder>() {

    // Appends without any notify call, so the row appears only after a later notify or addValues.
    fun addValue(value: WaterQuality) {
        values.add(value)
    }

    fun addValues(data: List<WaterQuality>) {
        // Replaces the contents of the same list object rather than assigning a new one.
        values.clear()
        values.addAll(data)

        notifyDataSetChanged()
    }

    // Holds the watcher attached on the last bind so the next bind can detach it.
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) { var watcher: TextWatcher? = null }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.pcc_item2,
                    parent,
                    false
                )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: WaterQuality = values[position]
        // Without this, the setText calls below would fire the previous item's watcher and
        // overwrite that item's value.
        holder.itemView.txtValues.removeTextChangedListener(holder.watcher)
        // Likewise, setting isChecked below must not trigger the old listener, which resets value
        // and active.
        holder.itemView.txtName.setOnCheckedChangeListener(null)

        holder.itemView.txtName.text = item.parameterName
        holder.itemView.txtUnit.text = item.parameterUnit

        // The listeners are still detached here, so clearing the field leaves the item unchanged.
        if (!item.active) {
            holder.itemView.txtName.isChecked = false
            holder.itemView.txtValues.setText("")
            holder.itemView.txtValues.isEnabled = false
            holder.itemView.txtWarning.visibility = View.GONE
        } else {
            // A stored value of 0.0001 is displayed as 0
            val shownValue = if (item.value == 0.0001) 0.0 else item.value
            holder.itemView.txtName.isChecked = true
            // validateValues leaves the warning as it is for a row without a standard, so a
            // recycled row drops the warning of the item it showed before.
            holder.itemView.txtWarning.visibility = View.GONE
            // At most two decimals are shown, so 7.456 becomes "7.46" and 3.0 becomes "3".
            holder.itemView.txtValues.setText(DecimalFormat("0.##").format(shownValue))
        }

        // Runs after the checkbox state is set, since validateValues reads isChecked.
        validateValues(item, holder)

        holder.watcher = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                // An empty or whitespace-only field marks the item inactive, but the checkbox is
                // left checked.
                if (holder.itemView.txtValues.text == null
                    || holder.itemView.txtValues.text!!.trim().isBlank()
                ) {
                    item.value = 0.0
                    item.active = false
                    holder.itemView.txtWarning.visibility = View.GONE
                    return
                }

                // A part of a number, such as "." alone, counts as 0 until it is complete.
                item.value = holder.itemView.txtValues.text.toString().toDoubleOrNull() ?: 0.0
                // For example, "12.5" gives value 12.5 and active true.
                item.active = true

                validateValues(item, holder)
            }
        }
        holder.itemView.txtValues.addTextChangedListener(holder.watcher)

        // Enable the value field when the substance checkbox is checked
        holder.itemView.txtName.setOnCheckedChangeListener { _, isChecked ->
            item.value = 0.0
            // Setting "0" or "" below fires the watcher, which sets active again and validates, or
            // hides the warning for the empty text.
            item.active = isChecked

            if (isChecked) {
                holder.itemView.txtValues.isEnabled = true
                holder.itemView.txtValues.setText("0")
            } else {
                holder.itemView.txtValues.setText("")
                holder.itemView.txtValues.isEnabled = false
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun validateValues(item: WaterQuality, holder: ViewHolder) {
        // Only rows with a non-empty standardValueDisplay and a waterType not containing the fixed
        // text are checked. For any other row the warning is left as it is.
        if (item.standardValueDisplay != null
            && item.standardValueDisplay!!.isNotEmpty()
            && !item.waterType.contains("\u1791\u17b9\u1780\u1786\u17c5")
        ) {
            if (holder.itemView.txtName.isChecked) {
                // With min 6.5 and max 8.5, a value of 8.5 passes when isCompareEqual and shows
                // the warning otherwise, because the bounds become exclusive.
                if (item.isCompareEqual) {
                    if (item.value >= item.minStandardValue && item.value <= item.maxStandardValue) {
                        holder.itemView.txtWarning.visibility = View.GONE
                    } else {
                        // The text is the standard_value string followed by the item's
                        // standardValueDisplay in parentheses.
                        holder.itemView.txtWarning.text =
                            context.getString(R.string.standard_value) + " (" + item.standardValueDisplay + ")"
                        holder.itemView.txtWarning.visibility = View.VISIBLE
                    }
                } else {
                    if (item.value > item.minStandardValue && item.value < item.maxStandardValue) {
                        holder.itemView.txtWarning.visibility = View.GONE
                    } else {
                        holder.itemView.txtWarning.text =
                            context.getString(R.string.standard_value) + " (" + item.standardValueDisplay + ")"
                        holder.itemView.txtWarning.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return values.size
    }

    override fun getItemId(position: Int): Long {
        // The item's parameterId serves as its row id.
        return values[position].parameterId
    }
}
