/*
 * Drives a TSC printer through the HsBluetoothPrintDriver singleton. connect starts its link to
 * the device, printImage sends a one-copy TSC bitmap job, and selfTest prints the driver's
 * self-test page.
 */
package kh.com.e_water.spot_billing.print_manager

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Bitmap

import com.melritor.driver.BitmapConvertUtil
import com.melritor.driver.HsBluetoothPrintDriver

class Tsc4Printer(
  bluetoothDevice: BluetoothDevice
) : PrinterManager(bluetoothDevice) {
  @Throws(InterruptedException::class)
  override fun selfTest() {
    val driver = HsBluetoothPrintDriver.getInstance()
    // wait until the printer is connected
    if (driver.IsNoConnection()) {
      Thread.sleep(1000)
      selfTest()
      return
    }
    driver.Tsc_SelftestPrint()
  }

  override fun connect(context: Context?) {
    HsBluetoothPrintDriver.getInstance().connect(bluetoothDevice)
  }

  override fun printImage(image: Bitmap) {
    val driver = HsBluetoothPrintDriver.getInstance()
    if (driver.IsNoConnection()) {
      throw Exception("Printer not connect!")
    }
    // Row width in bytes, rounded up: a 576 px image gives 72.
    val width = (image.width + 7) / 8
    val height = image.height
    val data: ByteArray = BitmapConvertUtil.TSCSDK_bmpToDatas(image)
    driver.Tsc_SetSize(width.toString(), ((height + 100) / 8).toString())
    driver.Tsc_SetDENSITY("")
    driver.Tsc_SetDIRECTION("0")
    driver.Tsc_SetCLS()
    driver.Tsc_drawBitMap("0", "0", "$width", height.toString(), "0", data)
    driver.Tsc_SetPRINT("1", "1")
    driver.Tsc_endPro()
  }
}
