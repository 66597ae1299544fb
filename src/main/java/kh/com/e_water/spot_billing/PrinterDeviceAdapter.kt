package kh.com.e_water.spot_billing

import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

class PrinterDeviceAdapter(
    private val printerDevices: MutableList<PrinterDevice>,
    var listener: OnListFragmentInteractionListener,
) : RecyclerView.Adapter<PrinterDeviceAdapter.ViewHolder>() {
    /**
     * This listener is attached to all the list
     * items in the recycler view so that when
     * the user clicks on any list item, the click
     * events are fired to the activity/fragment
     * that we pass as argument to this constructor
     */

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Define a view which is to be used by each item object of this list
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.printer_item, parent, false)
        // Return view holder from the recycler view for this view
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Get the object of this list based-off callback position
        val printerDevice = printerDevices[position]
        holder.itemView.findViewById<TextView>(R.id.txtName).text = printerDevice.device.name
        holder.itemView.findViewById<TextView>(R.id.txtAddress).text = printerDevice.device.address
        holder.itemView.findViewById<CheckBox>(R.id.chkSelected).isChecked =
            printerDevice.isSelected
        // Attach click listener on view holder
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Get the currently selected printer and un-select it
                val oldPrinter = printerDevices.find { it.isSelected }
                oldPrinter?.isSelected = false

                printerDevice.isSelected = !printerDevice.isSelected

                val context = holder.itemView.context
                // Save as Default printer
                val editor = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                // Name, address and type are saved on every click, even when the same printer is
                // tapped again.
                editor.putString(
                    context.getString(R.string.pref_printer_name),
                    printerDevice.device.name
                )
                editor.putString(
                    context.getString(R.string.pref_printer_address),
                    printerDevice.device.address
                )
                editor.putInt(
                    context.getString(R.string.pref_printer_type),
                    printerDevice.device.type
                )
                // commit writes synchronously, so the listener called below can already read the
                // saved printer.
                editor.commit()

                // Through the reference to the item call it's an
                // interaction listener event to communicate from here
                // to the activity within which this recycler view
                // adapter is being used
                notifyDataSetChanged()
                // Call the onListInteractionListener event
                listener.onListFragmentInteraction(
                    printerDevice.device
                )
            }
        })
    }

    // Called every time the recycler view needs
    // to get the size of available list
    override fun getItemCount(): Int {
        return printerDevices.size
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: BluetoothDevice)
    }

    /**
     * The click handler leaves at most one entry selected, provided the initial list has no more
     * than one.
     */
    class PrinterDevice(var device: BluetoothDevice, var isSelected: Boolean)
}
