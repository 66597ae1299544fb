/*
 * Prints a bitmap as a TSC job through the shared HsBluetoothPrintDriver, and refuses to print
 * unless the app-wide state reports a connection.
 */
package kh.com.e_water.spot_billing.print_manager

import android.graphics.Bitmap

import com.melritor.driver.BitmapConvertUtil
import com.melritor.driver.HsBluetoothPrintDriver

import kh.com.e_water.spot_billing.App

class RPrint {
  @Throws(Throwable::class)
  fun print(img: Bitmap) {
    // 20 is the connected state the print driver reports
    if (App.connState != 20) {
      throw Exception("Printer disconnected! " + App.connState)
    }
    val driver = HsBluetoothPrintDriver.getInstance()
    // Bytes per row, rounded up to whole bytes: a 384 px image gives 48 and a 385 px image gives
    // 49.
    val width = (img.width + 7) / 8
    val height = img.height
    val buf: ByteArray = BitmapConvertUtil.TSCSDK_bmpToDatas(img)
    driver.Tsc_SetSize(width.toString(), ((height + 100) / 8).toString())
    driver.Tsc_SetDENSITY("")
    driver.Tsc_SetDIRECTION("0")
    driver.Tsc_SetCLS()
    driver.Tsc_drawBitMap("0", "0", "$width", height.toString(), "0", buf)
    driver.Tsc_SetPRINT("1", "1")
    driver.Tsc_endPro()
  }
}
