/*
 * Checks the command bytes that POSPrinter builds for the drawer, the cut, a customer display and
 * a barcode. Each case uses an anonymous subclass with default properties, and only the model name
 * changes between cases.
 */
package com.fenvilia.printer

import com.fenvilia.services.posprinter.POSPrinterProperties
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class POSPrinterTest {
    private fun printer(name: String) = object : POSPrinter(name, POSPrinterProperties(), "\n", "POS") {}
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun cashDrawerPulse() {
        assertArrayEquals(bytes(0x1B, 'p'.code, 0, 0xFF, 0xFF), printer("SPP-R310").getOpenDrawerData())
    }

    @Test
    fun cutIsPartialOnlyFor100() {
        // Only a cut argument of 100 yields 1 as the last byte; 0 yields 0.
        assertArrayEquals(bytes(0x1D, 'V'.code, 1), printer("SPP-R310").getCutPaperData(100))
        assertArrayEquals(bytes(0x1D, 'V'.code, 0), printer("SPP-R310").getCutPaperData(0))
    }

    @Test
    fun displayTextOnlyOnSrpQ30() {
        val expected = bytes(0x1B, '='.code, 0x20, 0x1B, '@'.code, 0x0C, 'H'.code, 'i'.code, 0x1B, '='.code, 0x30)
        assertArrayEquals(expected, printer("SRP-Q300").getDisplayStringData("Hi"))
        // The other model name gets null, not an empty array.
        assertNull(printer("SPP-R310").getDisplayStringData("Hi"))
    }

    @Test
    fun centredCode128WithTextBelow() {
        val expected = bytes(0x1B, 'a'.code, 1, 0x1D, 'H'.code, 2, 0x1D, 'f'.code, 0, 0x1D, 'h'.code, 50, 0x1D, 'w'.code, 2,
            0x1D, 'k'.code, 73, 3, '1'.code, '2'.code, '3'.code)
        // The 109 comes out as the 73 after 'k', and height 50 and width 2 pass through unchanged.
        // The -2 becomes the 1 after 'a', and the -13 becomes the 2 after 'H'.
        assertArrayEquals(expected, printer("SPP-R310").getBarCodeData("123", 109, 50, 2, -2, -13))
    }
}
