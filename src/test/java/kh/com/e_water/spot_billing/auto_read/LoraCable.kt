/*
 * Shadows UsbDeviceConnection so that the app's bulk transfers talk to LoraCollector. A write
 * hands over only the written slice and reports every byte as sent. A read returns whatever count
 * LoraCollector.send gives. plugIn registers a USB device with a single interface holding the two
 * bulk endpoints, so the app can find the device and open it; tests call it before building their
 * activity.
 */
package kh.com.e_water.spot_billing.auto_read

import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.IUsbSerialReader
import kh.com.e_water.spot_billing.App
import kh.com.e_water.stubs.device.LoraCollector
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbDeviceConnection

/** The USB cable to the LoRa collector stand-in: bulk OUT bytes go to it, bulk IN bytes come from it. */
@Implements(UsbDeviceConnection::class)
class LoraCable : ShadowUsbDeviceConnection() {
    /**
     * Writes copy only offset until offset + length, so the collector never sees the rest of the
     * caller's buffer. Returning length reports a full write.
     */
    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int =
        if (endpoint.direction == UsbConstants.USB_DIR_OUT) length.also { LoraCollector.received(buffer.copyOfRange(offset, offset + length)) }
        else LoraCollector.send(buffer, offset, length)

    /**
     * The overload without an offset forwards with offset 0, so both overloads share one path.
     */
    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int) = bulkTransfer(endpoint, buffer, 0, length, timeout)

    companion object {
        /** Attaches the collector (one interface with a bulk IN and a bulk OUT endpoint), with permission granted. */
        fun plugIn() {
            // Resets the collector on each plug-in, so its state never carries over between tests.
            LoraCollector.reset()
            val serial = UsbInterface(0, 0, "serial", 0xFF, 0, 0)
            // 0x81 has the USB direction bit set and 0x01 does not. The direction check in
            // bulkTransfer relies on this to tell reads from writes.
            serial.setEndpoints(arrayOf(UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0), UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
            val config = UsbConfiguration(1, "", 0, 50).apply { setInterfaces(arrayOf(serial)) }
            val device = UsbDevice.Builder("/dev/bus/usb/001/002", 0x1A86, 0x7523, 0, 0, 0, null, null, "1.0", arrayOf(config), null, false, false, false, false, false)
                .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "1" })
            shadowOf(App.instance.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        }
    }
}
