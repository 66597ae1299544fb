package kh.com.e_water.spot_billing.print_manager

import android.content.Context
import android.graphics.Bitmap

import com.fenvilia.config.editor.BXLConfigLoader

import jpos.JposException
import jpos.POSPrinter
import jpos.POSPrinterConst

/**
 * The app's wrapper over the Bixolon JavaPOS SDK: one receipt printer registered under a logical name.
 */
class BixolonPrinter(private val context: Context?) {
  private val posPrinter = POSPrinter(context)

  @Throws(JposException::class)
  fun printerOpen(portType: Int, logicalName: String, address: String, isAsync: Boolean): Boolean {
    BXLConfigLoader(context).addEntry(logicalName, portType, address)
    posPrinter.open(logicalName)
    posPrinter.claim(5000)
    posPrinter.deviceEnabled = true
    posPrinter.setAsyncMode(isAsync)
    return posPrinter.deviceEnabled
  }

  /** Prints on the receipt station as plain raster: brightness and compress are not applied. */
  @Throws(JposException::class)
  fun printImage(bitmap: Bitmap, width: Int, alignment: Int, brightness: Int, compress: Int) {
    posPrinter.printBitmap(POSPrinterConst.PTR_S_RECEIPT, bitmap, width, alignment)
  }
}
