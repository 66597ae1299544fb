/*
 * Searches for Zebra Bluetooth printers on a new thread and only logs what it finds. discovery()
 * prepares a Looper for that thread and quits it afterward, whether findPrinters returns or throws
 * ConnectionException. Results arrive through the DiscoveryHandler callbacks, which log each
 * printer's discovery data.
 */
package kh.com.e_water.spot_billing.print_manager

import android.content.Context
import android.os.Looper
import android.util.Log

import com.zebra.sdk.comm.ConnectionException
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer
import com.zebra.sdk.printer.discovery.DiscoveredPrinter
import com.zebra.sdk.printer.discovery.DiscoveryHandler

class BluetoothDiscovery(public var context: Context): DiscoveryHandler {
    public fun discovery() {
        Thread(Runnable {
            Looper.prepare()
            try {
                BluetoothDiscoverer.findPrinters(context, this)
            } catch (e: ConnectionException) {
                // discovery failed; the looper is still quit below
            } finally {
                Looper.myLooper()!!.quit()
            }
        }).start()
    }

    /**
     * Logs every key of the printer's discovery data map together with its value.
     */
    override fun foundPrinter(printer: DiscoveredPrinter?) {
        Log.d("BluetoothDiscovery", "found")

        val keys = printer?.discoveryDataMap!!.keys
        for(key in keys) {
            Log.d("BluetoothDiscovery", "${key} :${printer.discoveryDataMap[key]}")
        }
    }

    override fun discoveryError(p0: String?) {

    }

    override fun discoveryFinished() {
        Log.d("BluetoothDiscovery", "finished")
    }
}
