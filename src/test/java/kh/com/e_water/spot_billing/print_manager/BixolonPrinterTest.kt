/*
 * Prints through the Bixolon classes over Robolectric Bluetooth. NATIVE graphics gives the bitmaps
 * real pixels. The first test opens BixolonPrinter on an address, prints a small bitmap, and reads
 * the bytes the printer wrote to the RFCOMM socket for that device. The expected bytes are a fixed
 * 12-byte header followed by one bit per pixel, row by row. The second test shows that
 * SPPR310Printer passes a JposException on to its caller when it was never connected.
 */
package kh.com.e_water.spot_billing.print_manager

import android.Manifest
import android.bluetooth.BluetoothManager
import android.graphics.Bitmap
import android.graphics.Color
import java.io.DataInputStream
import java.util.UUID
import jpos.JposException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BixolonPrinterTest {
    @Test
    fun printsTheImageAsRasterOverBluetooth() {
        val app = RuntimeEnvironment.getApplication()
        // Grants BLUETOOTH_CONNECT so the connection calls on the next lines are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // 576 pixels wide and 2 high, all white except one black pixel at (0, 0) and one dark gray
        // pixel at (9, 1).
        val image = Bitmap.createBitmap(576, 2, Bitmap.Config.ARGB_8888)
        image.eraseColor(Color.WHITE)
        image.setPixel(0, 0, Color.BLACK)
        image.setPixel(9, 1, Color.DKGRAY)

        val printer = BixolonPrinter(app)
        assertTrue(printer.printerOpen(0, "SPP-R310", "00:11:22:33:44:55", false))
        printer.printImage(image, 576, 1, 1, 0)

        // The test reads back through a socket for the same device and UUID that the printer
        // connected to.
        val socket = app.getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice("00:11:22:33:44:55")
            .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        // 12 header bytes, then 2 rows of 576 / 8 = 72 bytes. readFully waits until all of them
        // have arrived.
        val sent = ByteArray(12 + 2 * 72)
        DataInputStream(shadowOf(socket).outputStreamSink).readFully(sent)
        val expected = ByteArray(sent.size)
        byteArrayOf(0x1D, 'L'.code.toByte(), 1, 0, 0x1D, 'v'.code.toByte(), '0'.code.toByte(), 0, 72, 0, 2, 0).copyInto(expected)
        // Pixel (0, 0) is the top bit of the first data byte, 0x80.
        expected[12] = 0x80.toByte()
        // Pixel 9 of row 1 falls in byte 9 / 8 = 1 of the second row, at bit 9 % 8 = 1 from the
        // top, 0x40. Dark gray prints as a dot, and white leaves every other bit at zero.
        expected[12 + 72 + 1] = 0x40
        assertArrayEquals(expected, sent)
    }

    @Test
    fun anSppR310PrintErrorReachesTheCaller() {
        val device = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java).adapter
            .getRemoteDevice("00:11:22:33:44:55")
        // never connected, so the printer refuses the image
        assertThrows(JposException::class.java) {
            // An 8 by 1 bitmap is enough to reach the print call.
            SPPR310Printer(device).printImage(Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888))
        }
    }
}
