/*
 * Builds a 16x1 white bitmap whose first pixel is black and connects a Tsc4Printer to a fixed
 * address. It prints the bitmap once through that printer and once through RPrint, then reads the
 * first four bytes that reached the output sink of the RFCOMM socket for the serial-port UUID.
 */
package kh.com.e_water.spot_billing.print_manager

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.graphics.Bitmap
import android.graphics.Color
import java.io.DataInputStream
import java.util.UUID
import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.TestSupport
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TscBitmapJobTest {
    @Test
    fun tsc4PrinterAndRPrintSendTheBitmapToTheSocket() {
        shadowOf(App.instance).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        // At one bit per pixel, 16 pixels give two bytes per row. Black pixel 0 clears the top bit
        // of the first byte (0x7F), and the eight white pixels of the second byte give 0xFF.
        val image = Bitmap.createBitmap(16, 1, Bitmap.Config.ARGB_8888)
        image.eraseColor(Color.WHITE)
        image.setPixel(0, 0, Color.BLACK)
        val printer = Tsc4Printer(device)
        printer.connect(App.instance)
        TestSupport.settle(500)
        printer.printImage(image)
        RPrint().print(image)
        val socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        val sent = ByteArray(4)
        // readFully returns only once all four bytes, two from each job, have been read.
        DataInputStream(shadowOf(socket).outputStreamSink).readFully(sent)
        // TSPL's raster: a 0 bit is a black dot; both jobs carry the same two bytes.
        assertArrayEquals(byteArrayOf(0x7F, 0xFF.toByte(), 0x7F, 0xFF.toByte()), sent)
    }
}
