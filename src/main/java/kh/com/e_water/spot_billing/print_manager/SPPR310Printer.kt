/*
 * Drives the SPP-R310 through the BixolonPrinter wrapper. connect opens the device by its
 * Bluetooth address under a fixed logical name, and printImage sends the bitmap through that
 * opened instance, so connect must run first.
 */
package kh.com.e_water.spot_billing.print_manager

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Bitmap

import com.fenvilia.config.editor.BXLConfigLoader

import jpos.JposException
import jpos.POSPrinter

class SPPR310Printer(
  bluetoothDevice: BluetoothDevice
) : PrinterManager(bluetoothDevice) {
  var bxlPrinter: BixolonPrinter
  var posPrinter: POSPrinter
  private var _context: Context? = null
  private var bxlConfigLoader: BXLConfigLoader? = null

  private val logicalName: String
  private val address: String
  private var portType = 0
  private var mAddress: String? = null
  private var mPortType = 0

  init {
    logicalName = "SPP-R310"
    address = bluetoothDevice.address

    bxlPrinter = BixolonPrinter(_context)
    posPrinter = POSPrinter(_context)
  }

  override fun connect(context: Context?) {
    try {
      // A fresh BixolonPrinter is built with the given context and replaces the one made in init.
      // Any failure while opening is turned into a generic "Printer not connect!" exception.
      bxlPrinter = BixolonPrinter(context)
      bxlPrinter.printerOpen(portType, logicalName, address, true)
    }catch (e: Exception){
      throw Exception("Printer not connect!")
    }
  }

  override fun printImage(image: Bitmap) {
    try {
      bxlPrinter.printImage(image, 576, 1, 1, 0)
    } catch (e: JposException) {
      // A print error is logged and passed on, so the caller neither counts nor reports the print.
      e.printStackTrace()
      throw e
    }
  }

  override fun selfTest() {
    TODO("Not yet implemented")
  }

}
