/*
 * Reads water meters over a USB serial link as a background task. onPreExecute picks the first
 * detected USB serial driver, requests permission, opens the device and shows a progress dialog;
 * if no driver is found or the device cannot be opened, it stores an error and cancels the task.
 * doInBackground opens the driver's first port, and for each meter string it writes a LoraProtocol
 * request, waits, reads the reply and decodes it into a WaterMeter. The shared error field decides
 * how the task ends: an alert, or the result list passed to callBack.
 */
package kh.com.e_water.spot_billing.net

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.os.AsyncTask

import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber

import java.io.IOException

import kh.com.e_water.spot_billing.ProgressDialogFragment
import kh.com.e_water.spot_billing.R

@SuppressLint("StaticFieldLeak")
public class UsbSerialManager(private var context: Context) : AsyncTask<String, Void, List<LoraProtocol.WaterMeter>>() {
    @SuppressLint("StaticFieldLeak")
    private lateinit var driver: UsbSerialDriver
    /**
     * Set by whichever step fails; onPostExecute and onCancelled check it to choose between the
     * error alert and the callback.
     */
    var error: Exception? = null
    /**
     * Assigned only after a connection is open, so a run cancelled earlier never shows it.
     */
    lateinit var progress: ProgressDialogFragment
    var callBack: IAsyncResponse? = null
    private var connection: UsbDeviceConnection? = null
    /**
     * Milliseconds, used as the write and read timeout and as the wait between request and reply,
     * so reading 5 meters takes at least 5 × 6 s = 30 s.
     */
    private final var DELAY = 6000

    override fun onPreExecute() {

        // Reset before the checks below so that only a failure from this run is reported.
        error = null
        var manager: UsbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

        var availableDrivers: List<UsbSerialDriver> = UsbSerialProber.getDefaultProber().findAllDrivers(manager);

        // With no USB serial device attached, the task is cancelled and onCancelled shows this
        // message.
        if (availableDrivers.isEmpty()) {
            error = Exception("No communication interface!")
            cancel(true)
            return
        }

        // Open a connection to the first available driver.
        driver = availableDrivers[0]

        // The system sends the result of the permission prompt to a broadcast with this action.
        var permissionIntent = PendingIntent.getBroadcast(context, 0,
            Intent("com.android.example.USB_PERMISSION"), 0)
        manager.requestPermission(driver.device, permissionIntent)

        connection = manager.openDevice(driver.device)



        // A null connection means the device could not be opened, and this is reported as missing
        // permission.
        if(connection == null) {
            error = Exception("Required permission for USB communication!")
            cancel(true)
            return
        }



        var title = context.getString(R.string.auto_reading)
        var message = context.getString(R.string.reading)
        progress = ProgressDialogFragment.show(context, title, message)
    }

    /**
     * Each meter adds one entry, in input order: a decoded reading, or a zero-filled WaterMeter
     * that carries the exception. A failure while opening or configuring the port goes to error
     * instead.
     */
    override fun doInBackground(vararg meters: String?): List<LoraProtocol.WaterMeter> {
        val results: MutableList<LoraProtocol.WaterMeter> = ArrayList()
        val port= driver.ports[0]
        try {
            port.open(this.connection)
            // 9600 baud, 8 data bits, 1 stop bit, no parity.
            port.setParameters(9600, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE)
            var loraProtocol = LoraProtocol()

            for (meter in meters) {
                try {
                    port.write(loraProtocol.buildReadMeterData(meter!!), DELAY)
                    // Fixed pause that gives the meter time to answer before the read.
                    Thread.sleep(DELAY.toLong())
                    // At most 256 bytes of the reply are read, and any unfilled bytes stay zero.
                    val buffer = ByteArray(256)
                    port.read(buffer, DELAY)
                    val result = loraProtocol.extractData(buffer)
                    results.add(result)
                } catch(e: Exception) {
                    var detail = LoraProtocol.WaterMeter(meter!!, "", 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0, e)
                    results.add(detail)
                }
            }
        } catch(e: IOException) {
            error = e
        } catch (e: Exception) {
            error = e
        } finally {
            // The port is closed whether or not the reads succeed.
            port.close()
        }

        return results
    }
    override fun onPostExecute(result: List<LoraProtocol.WaterMeter>?) {
        progress.dismiss()
        if(error != null) {
            showError()
        } else {
            callBack!!.processFinish(result)
        }
    }

    private fun showError() {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle(context.getString(R.string.error))
        alertDialog.setMessage(error?.message)
        alertDialog.setPositiveButton(context.getText(R.string.agree), DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        alertDialog.show()
    }

    /**
     * Runs in place of onPostExecute when onPreExecute cancelled the task, so the stored reason is
     * shown.
     */
    override fun onCancelled() {
        if(error != null) {
            showError()
        }
    }
    /**
     * Does one read on the calling thread for the fixed meter number below, with the driver and
     * connection from onPreExecute. The decoded result is discarded, and any exception is rethrown
     * after the port is closed.
     */
    fun readTestMeter() {
        val port= driver.ports[0]
        try {
            port.open(this.connection)
            port.setParameters(9600, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE)
            var loraProtocol = LoraProtocol()
            val meter = "1710444"
            port.write(loraProtocol.buildReadMeterData(meter), DELAY)
            Thread.sleep(DELAY.toLong())
            val buffer = ByteArray(256)
            port.read(buffer, DELAY)
            LoraProtocol().extractData(buffer)
        } catch(e: IOException) {
            throw e;
        } catch (e: Exception) {
            throw e;
        } finally {
            port.close()
        }
    }

    public interface IAsyncResponse {
        fun processFinish(result: List<LoraProtocol.WaterMeter>?)
    }
}
