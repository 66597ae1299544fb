/*
 * Shows a dialog listing the Bluetooth devices already paired with the phone, flagging the one
 * whose address equals the saved printer address preference. The list adapter gets this dialog as
 * its listener, and each device it reports is passed on to the listener handed to newInstance.
 * Create the dialog through newInstance so that listener is set before it is shown. The Close
 * button only dismisses the dialog.
 */
package kh.com.e_water.spot_billing

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_select_printer.*

class SelectPrinterFragment : DialogFragment(), View.OnClickListener,
    PrinterDeviceAdapter.OnListFragmentInteractionListener {
    // Kept only in memory, so it is null after the system recreates the dialog; the target
    // fragment set in newInstance stands in for it then.
    private var mListener: PrinterDeviceAdapter.OnListFragmentInteractionListener? = null

    // Forwards the picked device to the listener given to newInstance, or, once the system has
    // recreated this dialog, to that listener as target fragment; does nothing if none was given.
    override fun onListFragmentInteraction(device: BluetoothDevice){
        (mListener ?: targetFragment as? PrinterDeviceAdapter.OnListFragmentInteractionListener)?.onListFragmentInteraction(device)
    }

    companion object {

        fun newInstance(listener: PrinterDeviceAdapter.OnListFragmentInteractionListener): SelectPrinterFragment {
            val fragment =SelectPrinterFragment()
            fragment.mListener = listener
            // Only a Fragment listener can become the target fragment, which the fragment manager
            // keeps across recreation; any other listener is lost at that point.
            if (listener is Fragment) fragment.setTargetFragment(listener, 0)
            return fragment
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btnClose) {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_printer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This saved address is the only thing that decides which listed device is flagged as
        // active.
        val activeDeviceAddress = PreferenceManager.getDefaultSharedPreferences(context).getString(getString(R.string.pref_printer_address), "")
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Only bonded devices are read and no discovery scan is started, so a printer must already
        // be paired to appear here.
        val bondedDevices = bluetoothAdapter.bondedDevices.map {
            PrinterDeviceAdapter.PrinterDevice(
            it,
            it.address == activeDeviceAddress
        )
        }
        // The cast expects the layout to give the list a LinearLayoutManager; the divider follows
        // that manager's orientation.
        list.addItemDecoration(DividerItemDecoration(context, (list.layoutManager as LinearLayoutManager).orientation))
        list.adapter = PrinterDeviceAdapter(bondedDevices.toMutableList(), this)
        btnClose.setOnClickListener(this)
    }
}
