/*
 * Drives an ESC-command thermal printer held in the app-wide App.rtPrinter. connect builds or
 * reuses that printer and binds it to a new Bluetooth interface for the device. printImage and
 * selfTest first check its connect state, then build an EscCmd buffer and write it asynchronously.
 * Because the printer object is global, a connect from any instance replaces the link that every
 * other instance uses. Bitmaps use the library's own command for 3-inch paper and getBitmap4
 * otherwise.
 */
package kh.com.e_water.spot_billing.print_manager

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Bitmap

import com.rt.printerlibrary.bean.BluetoothEdrConfigBean
import com.rt.printerlibrary.cmd.EscCmd
import com.rt.printerlibrary.cmd.EscFactory
import com.rt.printerlibrary.enumerate.ConnectStateEnum
import com.rt.printerlibrary.factory.connect.BluetoothFactory
import com.rt.printerlibrary.factory.printer.ThermalPrinterFactory
import com.rt.printerlibrary.setting.BitmapSetting
import com.rt.printerlibrary.utils.BitmapUtil

import kh.com.e_water.spot_billing.App

class Tsc3Printer(
  bluetoothDevice: BluetoothDevice,
  var is3inch: Boolean
) : PrinterManager(bluetoothDevice) {
  override fun selfTest() {
    if (App.rtPrinter?.getConnectState() != ConnectStateEnum.Connected) {
      throw Exception("Printer not connect!")
    }
    val escCmd: EscCmd = EscFactory().create()
    escCmd.append(escCmd.getHeaderCmd()) //初始化打印机
    escCmd.append(escCmd.getLFCRCmd())
    escCmd.append(escCmd.getLFCRCmd())
    escCmd.append(escCmd.getSelfTestCmd())
    App.rtPrinter?.writeMsgAsync(escCmd.getAppendCmds()) //调用RTPrinter发送给打印机
  }

  override fun connect(context: Context?) {
    val config = BluetoothEdrConfigBean(bluetoothDevice)
    try{
      // The shared printer is created only once and is kept across later connects.
      if (App.rtPrinter == null) {
        App.rtPrinter = ThermalPrinterFactory().create()
      }
      // Any existing link is disconnected before the new Bluetooth interface is attached.
      if (App.rtPrinter?.printerInterface != null) {
        App.rtPrinter?.disConnect()
      }
      val printerInterface = BluetoothFactory().create()
      printerInterface.setConfigObject(config)
      App.rtPrinter?.setPrinterInterface(printerInterface)
      App.rtPrinter?.connect(config)
    }catch (e: Exception){
      throw e
    }
  }

  override fun printImage(image: Bitmap) {
    if (App.rtPrinter?.getConnectState() != ConnectStateEnum.Connected) {
      throw Exception("Printer not connect!")
    }

    val escCmd: EscCmd = EscFactory().create()
    escCmd.append(escCmd.getHeaderCmd()) //初始化打印机
    val setting = BitmapSetting()
    // Setting the limit to the image's own width makes getBitmap4 take its unscaled branch.
    setting.bimtapLimitWidth = image.width
    if (is3inch) {
      escCmd.append(escCmd.getBitmapCmd(setting, image)) //生成打印指令
    } else {
      escCmd.append(getBitmap4(setting, image))
    }
    escCmd.append(escCmd.getLFCRCmd())
    escCmd.append(escCmd.getLFCRCmd())
    escCmd.append(escCmd.getLFCRCmd())
    escCmd.append(escCmd.getLFCRCmd())
    App.rtPrinter?.writeMsgAsync(escCmd.getAppendCmds()) //调用RTPrinter发送给打印机
  }

  /**
   * Builds the ESC bitmap bytes. A limit of 0 means the image width, an equal limit gives the
   * plain command, and any other limit scales by limit over width. For example, a limit of 576 on
   * a 384 px image prints at 1.5 times.
   */
  fun getBitmap4(setting: BitmapSetting, bitmap: Bitmap): ByteArray {
    val bitmapCmdBuilder: ArrayList<Byte> = ArrayList<Byte>()
    bitmapCmdBuilder.clear()
    val bitmapUtils = BitmapUtil()
    var bimtapLimitWidth = setting.bimtapLimitWidth

    //处理设置图片打印的宽度
    if (bimtapLimitWidth == 0) {
      bimtapLimitWidth = bitmap.width
    }
    if (bimtapLimitWidth == bitmap.width) {
      val cmdAry: ByteArray = bitmapUtils.GetESCBitmapPrintCmd(bitmap)
      arrayAddToList(cmdAry, bitmapCmdBuilder)
    } else {
      val times = bimtapLimitWidth / bitmap.width.toFloat() //计算打印图片的倍数
      val cmdAry: ByteArray = bitmapUtils.GetESCBitmapTimesPrintCmd(bitmap, times)
      arrayAddToList(cmdAry, bitmapCmdBuilder)
    }
    return listToArray(bitmapCmdBuilder)
  }

  private fun arrayAddToList(datas: ByteArray, list: java.util.ArrayList<Byte>) {
    for (b in datas) {
      list.add(b)
    }
  }

  /**
   * Copies the list back into an array of the same size, keeping the order.
   */
  private fun listToArray(list: java.util.ArrayList<Byte>): ByteArray {
    val datas = ByteArray(list.size)
    val size: Int = list.size
    for (i in 0 until size) {
      datas[i] = list.get(i)
    }
    return datas
  }
}
