/*
 * Prints to a Zebra printer over Bluetooth through one connection that all instances share in the
 * companion object. connect only creates that connection for the device address, so it must run
 * before any job. selfTest and printImage open the connection if it is closed, do their work and
 * close it again in finally, so each job opens a new link. Any exception is rethrown unchanged
 * after the connection is closed.
 */
package kh.com.e_water.spot_billing.print_manager

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Bitmap

import com.zebra.sdk.comm.BluetoothConnection
import com.zebra.sdk.comm.Connection
import com.zebra.sdk.comm.ConnectionException
import com.zebra.sdk.graphics.ZebraImageFactory
import com.zebra.sdk.graphics.ZebraImageI
import com.zebra.sdk.printer.ZebraPrinterFactory
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException

class ZplPrinter(
  bluetoothDevice: BluetoothDevice
) : PrinterManager(bluetoothDevice) {
  companion object {
    var connection: Connection? = null
  }

  @Throws(ConnectionException::class)
  override fun selfTest() {
    try {
      if (connection != null && !connection!!.isConnected) {
        connection!!.open()
      }
      val printer = ZebraPrinterFactory.getInstance(connection)
      printer.printConfigurationLabel()
    } catch (e: ConnectionException) {
      throw e
    } catch (e: ZebraPrinterLanguageUnknownException) {
      throw e
    } catch (e: Exception) {
      throw e
    } finally {
      if (connection != null && connection!!.isConnected) {
        connection!!.close()
      }
    }
  }

  override fun connect(context: Context?) {
    connection = BluetoothConnection(bluetoothDevice.address)
  }

  @Throws(ConnectionException::class)
  override fun printImage(image: Bitmap) {
    try {
      if (connection != null && !connection!!.isConnected) {
        connection!!.open()
      }
      val printer = ZebraPrinterFactory.getInstance(connection)
      val zebraImage: ZebraImageI = ZebraImageFactory.getImage(image)
      // The label length is the image height plus 40 dots, which matches the y offset of 40 in the
      // print call; a 600 px image gives ^LL640.
      printer.sendCommand(start + "^LL" + (zebraImage.height + 40) + end)

      printer.printImage(zebraImage, 0, 40, zebraImage.width, zebraImage.height, false)
    } catch (e: ConnectionException) {
      throw e
    } catch (e: ZebraPrinterLanguageUnknownException) {
      throw e
    } catch (e: java.lang.Exception) {
      throw e
    } finally {
      if (connection != null && connection!!.isConnected) {
        connection!!.close()
      }
    }

  }
}
