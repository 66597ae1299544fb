// Stand-in for the LoRa collector on the USB cable: answers each read-meter frame with the reply frame for that meter's reading.
package kh.com.e_water.stubs.device

import java.util.Calendar
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.roundToInt

object LoraCollector {
    /** Meter address (the frame's 8 digits) to its accumulative reading (m³) and battery voltage; a meter not here does not answer. */
    val readings: MutableMap<String, Pair<Double, Double>> = ConcurrentHashMap()
    /** The meter address of every read frame received, in order. */
    val asked: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val pending = LinkedBlockingQueue<Byte>()

    fun reset() {
        readings.clear(); asked.clear(); pending.clear()
    }

    /** Bytes from the host (bulk OUT): START, host, 6 address bytes, 0x31, 0, 0, 4, 4 BCD meter bytes, sum, END. */
    fun received(frame: ByteArray) {
        if (frame.size != 18 || frame[0] != 0xC0.toByte() || frame[8] != 0x31.toByte() || frame[17] != 0xD0.toByte()) return
        if (sum(frame, 1, 16) != frame[16]) return
        val meter = frame.copyOfRange(12, 16).joinToString("") { "%02x".format(it) }
        asked += meter
        val (accumulative, battery) = readings[meter] ?: return
        val c = Calendar.getInstance()
        val clock = (c.get(Calendar.YEAR) - 2000 shl 26) or (c.get(Calendar.MONTH) + 1 shl 22) or
            (c.get(Calendar.DAY_OF_MONTH) shl 17) or (c.get(Calendar.HOUR_OF_DAY) shl 12) or
            (c.get(Calendar.MINUTE) shl 6) or c.get(Calendar.SECOND)
        // Reply: START, collector, the frame's address and command, status 0, 0, data length 22, data, sum, END.
        val reply = ByteArray(36)
        reply[0] = 0xC0.toByte(); reply[1] = 0x23
        frame.copyInto(reply, 2, 2, 9)
        reply[11] = 22
        // Data: meter address, clock, flow scale, accumulative in litres (3 bytes), ..., battery in 20 mV steps, valve.
        frame.copyInto(reply, 12, 12, 16)
        littleEndian(reply, 16, 4, clock)
        reply[20] = 0x23
        littleEndian(reply, 21, 3, (accumulative * 1000).roundToInt())
        reply[32] = (battery * 50).roundToInt().toByte()
        reply[34] = sum(reply, 1, 34)
        reply[35] = 0xD0.toByte()
        pending.addAll(reply.toList())
    }

    /** Bytes to the host (bulk IN): what is pending, up to length. */
    fun send(buf: ByteArray, offset: Int, length: Int): Int {
        var n = 0
        while (n < length) {
            buf[offset + n] = pending.poll() ?: break
            n++
        }
        return n
    }

    private fun sum(b: ByteArray, from: Int, to: Int) = (from until to).sumOf { b[it].toInt() }.toByte()

    private fun littleEndian(b: ByteArray, at: Int, size: Int, value: Int) {
        for (i in 0 until size) b[at + i] = (value shr 8 * i).toByte()
    }
}
