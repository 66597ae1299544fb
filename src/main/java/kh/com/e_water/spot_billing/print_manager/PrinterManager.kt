/*
 * Defines the common contract that each Bluetooth printer driver implements: it holds the target
 * device, connects to it, then prints a bitmap or runs a self test.
 */
package kh.com.e_water.spot_billing.print_manager

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Bitmap

import com.zebra.sdk.comm.ConnectionException

abstract class PrinterManager(
  var bluetoothDevice: BluetoothDevice
) {
  abstract fun connect(context: Context?)
  @Throws(ConnectionException::class)
  abstract fun printImage(image: Bitmap)
  @Throws(InterruptedException::class, ConnectionException::class)
  abstract fun selfTest()
}
