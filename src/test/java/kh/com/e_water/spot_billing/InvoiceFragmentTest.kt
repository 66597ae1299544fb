/*
 * Shows the invoice sheet for customer 101, after @Before has priced a reading of 124. It checks
 * the sheet's text, the history chart, sharing as a PNG and printing on each printer type.
 * printsOn picks a printer by its preference code, opens the sheet with printing on and waits for
 * print_count to reach 1. It then pulls the bitmap rows out of the captured bytes with raster(),
 * which reads both the ZPL and the GS v 0 form, and checks their size and ink. open() idles the
 * main looper so the dialog fragment is attached before its view is read.
 */
package kh.com.e_water.spot_billing

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import java.io.File
import java.time.Duration
import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.logics.showPrintDialog
import kh.com.e_water.spot_billing.models.HistoryUsage
import kh.com.e_water.spot_billing.print_manager.SPPR310Printer
import kh.com.e_water.spot_billing.print_manager.Tsc3Printer
import kh.com.e_water.spot_billing.print_manager.ZplPrinter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InvoiceFragmentTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val logic = CustomerLogic(App.instance.session!!)

    @Before
    fun computeAnInvoice() {
        TestSupport.importSample()
        // Customer 101 read at 124 from 112: 10 m³ at 1500 and 2 m³ at 2000, plus the 500 maintenance fee.
        logic.calculateTotalAmount(logic.findByCustomerId(101), 124.0, false, false, null, null, true)
    }

    /**
     * With isPrint true the sheet prints by itself once shown; the third argument of newInstance
     * is false in every call here.
     */
    private fun open(isPrint: Boolean = false): View {
        InvoiceFragment.newInstance(101, isPrint, false).show(activity.supportFragmentManager, null)
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<InvoiceFragment>().single().requireView()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun viewsAnInvoiceComputedFromTheDatabase() {
        // Goes through showPrintDialog, which must end with exactly one InvoiceFragment attached.
        logic.findByCustomerId(101).showPrintDialog(activity)
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.supportFragmentManager.fragments.filterIsInstance<InvoiceFragment>().single().requireView()
        assertEquals("*SWU-000101*", text(view, R.id.txtCustomerCode))
        val usage = view.findViewById<RecyclerView>(R.id.listUsage)
        // Two usage tiers, so two rows.
        assertEquals(2, usage.adapter!!.itemCount)
        // First tier: 10 m³ × 1500 = 15,000.
        assertEquals("15,000៛", text(usage.getChildAt(0), R.id.txtAmount))
        assertEquals("Maintenance fee", text(view.findViewById<RecyclerView>(R.id.listService).getChildAt(0), R.id.txtItem))
        // the company's one bank partner, ABA
        assertEquals(1, view.findViewById<RecyclerView>(R.id.listBank).adapter!!.itemCount)
        // The usage total is 15,000 + 2 × 2,000 = 19,000; the settle amount adds the 500 fee,
        // giving 19,500.
        assertEquals("19,000៛", text(view, R.id.txtTotalAmount))
        assertEquals("19,500៛", text(view, R.id.txtSettleAmount))
        // nineteen thousand five hundred
        assertEquals("(ដប់ប្រាំបួនពាន់ប្រាំរយRiel)", text(view, R.id.txtReadAmount))
    }

    private fun printsOn(code: String, type: Class<*>) {
        // The printer: what the app writes to the Bluetooth socket is kept here.
        val printed = TestSupport.pairPrinter("00:11:22:33:44:55")
        PreferenceManager.getDefaultSharedPreferences(App.instance).edit()
            .putString(App.instance.getString(R.string.pref_printer_address), "00:11:22:33:44:55")
            .putString(App.instance.getString(R.string.pref_printer_code), code).commit()
        App.instance.initPrinter(App.instance)
        // The printer code decides the class initPrinter creates; codes "1" and "2" both give
        // Tsc3Printer.
        assertEquals(type, App.printer!!.javaClass)

        open(isPrint = true)
        // Moves the looper clock on one second so the sheet's delayed print starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val end = System.currentTimeMillis() + 30000
        // Polls in 100 ms steps, for at most 30 s, until the print is counted; the extra 500 ms
        // then lets the sheet close.
        while (logic.findByCustomerId(101).invoice.print_count == 0 && System.currentTimeMillis() < end) TestSupport.settle(100)
        TestSupport.settle(500)
        assertEquals(1, logic.findByCustomerId(101).invoice.print_count)
        // the finished print closes the sheet
        assertTrue(activity.supportFragmentManager.fragments.none { it is InvoiceFragment })
        // Copied under the buffer's lock, since writes may come from another thread.
        val raster = raster(synchronized(printed) { printed.toByteArray() })
        // A 576-dot-wide receipt (72 bytes a row) with ink on it, but mostly white paper.
        assertTrue(raster.size > 72 * 500 && raster.size % 72 == 0)
        // Some bytes carry ink, but fewer than half of them.
        assertTrue(raster.count { it != 0.toByte() } in 1 until raster.size / 2)
    }

    private fun raster(out: ByteArray): ByteArray {
        // ZPL output must be the whole stream: a label length, then one ^GFA hex graphic 72 bytes
        // wide placed at y 40. A stream that does not match falls through to the ESC/POS search.
        val zpl = Regex("\\^XA\\^LL(\\d+)\\^XZ\\^XA\\^FO0,40\\^GFA,\\d+,\\d+,72,([0-9A-F]+)\\^FS\\^XZ").matchEntire(String(out, Charsets.ISO_8859_1))
        if (zpl != null) {
            // Each pair of hex digits becomes one byte.
            val raster = zpl.groupValues[2].chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            // The label length must be the row count plus the 40-dot offset, e.g. 600 rows give
            // ^LL640.
            assertEquals(raster.size / 72 + 40, zpl.groupValues[1].toInt())
            return raster
        }
        // ESC/POS GS v 0 m xL xH yL yH: 72 bytes a row
        val at = (0 until out.size - 8).first { out[it] == 0x1D.toByte() && out[it + 1] == 'v'.code.toByte() }
        assertArrayEquals(byteArrayOf(0x30, 0, 72, 0), out.copyOfRange(at + 2, at + 6))
        // The row count is little-endian in the two bytes after the width: low 0x58 and high 0x02
        // give 88 + 512 = 600 rows, so 43,200 bytes are returned.
        return out.copyOfRange(at + 8, at + 8 + 72 * ((out[at + 6].toInt() and 0xFF) + (out[at + 7].toInt() shl 8)))
    }

    @Test fun printsOnAZebraPrinter() = printsOn("0", ZplPrinter::class.java)
    @Test fun printsOnATsc3InchPrinter() = printsOn("1", Tsc3Printer::class.java)
    @Test fun printsOnATsc4InchPrinter() = printsOn("2", Tsc3Printer::class.java)
    @Test fun printsOnABixolonSppR310() = printsOn("3", SPPR310Printer::class.java)

    @Test
    fun aOneMonthHistoryChartLabelsOnlyThatMonth() {
        // One history row is written before the sheet opens; with one point, the axis is checked
        // at -1, 0 and 1.
        App.instance.session!!.historyUsageDao.insertOrReplace(HistoryUsage(101L, "2026-10-31,100,112,12,1.5"))
        val chart = open().findViewById<LineChart>(R.id.lChart)
        // The chart's x axis runs from -1 to 1 around the single point.
        assertEquals(listOf("", "2026-10", ""), listOf(-1f, 0f, 1f).map { chart.xAxis.valueFormatter.getFormattedValue(it, chart.xAxis) })
    }

    @Test
    fun sharesTheInvoiceAsAPng() {
        // Share starts a chooser that wraps the send intent checked below.
        open().findViewById<View>(R.id.shareBtn).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        // The PNG is offered through the app's file provider as images/invoice.png, the cache file
        // read below.
        assertEquals(Uri.parse("content://kh.com.e_water.spot_billing.fileprovider/images/invoice.png"), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        val file = File(activity.cacheDir, "images/invoice.png")
        // The file starts with the PNG signature and decodes to a bitmap 576 pixels wide, the same
        // width as the printed raster.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), file.readBytes().copyOf(4))
        assertEquals(576, BitmapFactory.decodeFile(file.path).width)
    }
}
