/*
 * Reads water meters over a USB serial LoRa link for a batch of customers, saves each reading and
 * recalculates that customer's bill as it runs in the background. onPreExecute picks the first USB
 * serial driver and opens its device, cancelling the task with a stored error if either step
 * fails. doInBackground opens the driver's first port at 9600 baud, 8N1, and sends each accepted
 * meter a read request, with up to two attempts. Each good reading is saved to the customer's
 * LoraMeter, recalculates the bill with save on, is published as progress and is followed by a
 * BankLogic push. The shared error field decides whether onPostExecute shows an error or calls
 * onFinish, and onCancelled passes its message to onCancel.
 */
package kh.com.e_water.spot_billing.auto_read.net

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.os.AsyncTask
import android.util.Log

import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber

import java.io.IOException
import java.util.Calendar

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.logics.isMatch
import kh.com.e_water.spot_billing.logics.isNewCycle
import kh.com.e_water.spot_billing.logics.bank.BankLogic
import kh.com.e_water.spot_billing.models.Customer
import kh.com.e_water.spot_billing.models.LoraMeter
import kh.com.e_water.spot_billing.net.LoraProtocol

class LoraManager(
    private val context: Context,
    private val callback: ILoraResponse<Customer>?,
    private val DELAY:Int  = 6000,
    ) : AsyncTask<Customer, Customer, List<Customer>>() {
    /**
     * Set by onPreExecute or by a port failure in doInBackground. When it is non-null,
     * onPostExecute shows it instead of calling onFinish, and onCancelled sends its message, or an
     * empty string, to onCancel.
     */
    private var error: Exception? = null

    companion object

    /**
     * Opened in onPreExecute and handed to port.open in doInBackground.
     */
    private var connection: UsbDeviceConnection? = null
    /**
     * Assigned only when at least one driver is found. doInBackground reads it without a check.
     */
    private lateinit var driver: UsbSerialDriver

    override fun onPreExecute() {
        error = null
        val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val list = UsbSerialProber.getDefaultProber().findAllDrivers(manager)
        if (list.isNullOrEmpty() || list.size == 0) {
            // There are no USB serial devices connected. Exit here.
            error = Exception("No communication interface!")
            cancel(true)
        } else {
            // Only the first detected driver is used, and any other attached serial devices are
            // ignored.
            driver = list[0]
            val mPermissionIntent = PendingIntent.getBroadcast(
                context, 0, Intent("com.android.example.USB_PERMISSION"), 0
            )

            // Check for communication permission
            manager.requestPermission(driver.device, mPermissionIntent)
            connection = manager.openDevice(driver.device)
            if (connection == null) {
                // User did not accept the communication permission for us.
                error = Exception("Required permission for USB communication!")
                cancel(true)
            }
        }
    }

    override fun doInBackground(vararg params: Customer): List<Customer> {
        val protocol = LoraProtocol()
        val port = driver.ports[0]

        // The session is dereferenced before the try block, so it must exist before the task runs.
        val session = App.instance.session!!
        val customer_logic = CustomerLogic(session)

        try {
            port.open(connection)
            port.setParameters(
                9600, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE
            )

            // Customers are handled in the order given. Cancellation is checked before each one
            // and returns the whole input list as it stands.
            for (customer in params) {
                if (isCancelled) return params.toMutableList()

                try {
                    // Meter codes that fail isMatch get no request and are left unchanged.
                    if (!isMatch(customer.meter_code)) {
                        Log.d(
                            "LoraManager",
                            "Reject Meter serial:${customer.meter_code}"
                        )
                        continue
                    }

                    val buffer = protocol.buildReadMeterData(customer.meter_code)
                    // Each customer gets at most two attempts. The loop breaks after the first
                    // reading without an error. An IOException, or a reading that reports an
                    // error, moves on to the next attempt.
                    val times = 2
                    for (i in 1..times) {
                        Log.d(
                            "LoraManager",
                            "Try $i Times Meter serial:${customer.meter_code}"
                        )
                        try {
                            // The write waits up to DELAY ms, and then the thread sleeps DELAY ms
                            // more to let the meter answer. With the default 6000, the sleep alone
                            // adds 6 s per attempt, or 12 s for a meter that fails both tries.
                            port.write(buffer, (DELAY) )
                            Thread.sleep(DELAY.toLong())
                            // The fixed 256-byte buffer is parsed whole by extractData, whatever
                            // byte count read returned.
                            val datas = ByteArray(256)
                            port.read(datas, 6000)

                            val meter = protocol.extractData(datas)
                            if (!meter.hasError()) {
                                //update meter
                                if (customer.loraMeter == null) {
                                    val lora_meter = LoraMeter().apply {
                                        this.customer_id = customer.customer_id
                                        this.address = meter.address
                                        this.accumulative = meter.accumulative
                                        this.batteryVoltage = meter.batteryVoltage
                                        this.flowRate = meter.flowRate
                                        this.flowUnit = meter.flowUnit
                                        this.instantaneousFlow = meter.instantaneousFlow
                                        this.lastMonth = meter.lastMonth
                                        this.realTime = meter.realTime
                                        this.settlementDay = meter.settlementDay
                                        this.status = meter.status
                                    }

                                    customer_logic._session.insert(lora_meter)
                                    customer.loraMeter = lora_meter
                                    // The bill is recomputed from the accumulative reading.
                                    // isNewCycle uses the same value to decide the cycle, and save
                                    // = true persists the result.
                                    customer_logic.calculateTotalAmount(
                                        customer,
                                        lora_meter.accumulative,
                                        isNewCycle(customer, lora_meter.accumulative),
                                        false,null,null,
                                        save = true
                                    )
                                } else {
                                    // An existing meter is updated in place. Its customer_id is
                                    // left as it was.
                                    customer.loraMeter!!.apply {
                                        this.address = meter.address
                                        this.accumulative = meter.accumulative
                                        this.batteryVoltage = meter.batteryVoltage
                                        this.flowRate = meter.flowRate
                                        this.flowUnit = meter.flowUnit
                                        this.instantaneousFlow = meter.instantaneousFlow
                                        this.lastMonth = meter.lastMonth
                                        this.realTime = meter.realTime
                                        this.settlementDay = meter.settlementDay
                                        this.status = meter.status
                                    }

                                    customer_logic._session.update(customer.loraMeter)
                                    customer_logic.calculateTotalAmount(
                                        customer,
                                        customer.loraMeter!!.accumulative,
                                        isNewCycle(customer, customer.loraMeter!!.accumulative),
                                        false,null,null,
                                        save = true
                                    )
                                }

                                // Progress is published after the save and before the bank push,
                                // so the UI sees the customer even if the push then throws.
                                publishProgress(customer)
                                val current_time = Calendar.getInstance().time
                                BankLogic().Push2B24(context, false,current_time)

                                break
                            }

                        } catch (e: IOException) {
                            Log.d(
                                "LoraManager",
                                "Meter serial:${customer.meter_code} read has error:${e.message}"
                            )
                            continue
                        }
                    }

                } catch (e: Exception) {
                    Log.d(
                        "LoraManager",
                        "Meter serial:${customer.meter_code} read has error:${e.message}"
                    )
                    continue
                }
            }
        } catch (ex: Exception) {
            error = ex
        } finally {
            port?.close()
        }

        // Every input customer is returned, whether or not it was read. Customers that were read
        // carry their updated loraMeter.
        return params.toMutableList()
    }

    override fun onPostExecute(result: List<Customer>) {
        if (error != null) {
            App.instance.showError(context, error!!)
        } else {
            callback?.onFinish(result)
        }
    }

    /**
     * Only the first value is used, and publishProgress here always passes exactly one customer.
     */
    override fun onProgressUpdate(vararg values: Customer?) {
        val customer = values[0]
        if( customer != null) {
            callback?.onUpdated(customer)
        }
    }

    /**
     * This runs after a cancel from onPreExecute or from outside. With no stored error, onCancel
     * receives an empty message.
     */
    override fun onCancelled() {
        if (error != null) {
            App.instance.showError(context, error!!)
        }
        callback?.onCancel(error?.message ?: "")
    }

}
