package kh.com.e_water.spot_billing.net

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kh.com.e_water.spot_billing.logics.formatMeter
import kotlin.math.pow

class LoraProtocol {
    companion object {
        private const val READ_METER_DATA = 0x31.toByte()
        private const val READ_COLLECTOR_RADIO_CHANNEL = 0x32.toByte()
        private const val WRITE_METER_VALVE_CONTROL = 0x42.toByte()
        private const val WRITE_METER_WIRELESS_CHANNEL = 0x43.toByte()
        private const val WRITE_METER_WIRELESS_LINK = 0x45.toByte()
        private const val REMOVE_METER_WIRELESS_LINK = 0x46.toByte()
        private const val WRITE_COLLECTOR_RADIO_CHANNEL = 0x48.toByte()

        private const val COMMAND_SUCCESSFULLY = 0x00.toByte()
        private const val COMMAND_FAILED = 1

        private const val STATUS_NORMAL = 0
        private const val STATUS_FAILER_S1 = 1
        private const val STATUS_FAILER_S2 = 2
        private const val STATUS_FAILER = 3

        private const val START = 0xC0.toByte()
        private const val END = 0xD0.toByte()

        private const val HOST_CODE = 0x31.toByte()
        private const val COLLECTOR_CODE = 0x23.toByte()
    }

    /**
     * Creates a byte array representing a "read meter data" command.
     *
     * @param meterAddress the address of the meter to read (only the last 8 digits are used)
     * @param address the address of the host (device), default is "0"
     * @return : the byte array containing the command and data
     * @description : the frame consists of the start byte, the host code, the address as 6 BCD bytes, the command code, two zero bytes, the length 4, the meter address as 4 BCD bytes, a checksum over everything after the start byte, and the end byte.
     */
    fun buildReadMeterData(meterAddress: String, address: String = "0"): ByteArray {
        val hostNumber = formatMeter(address).toLong()
        // Only the last 8 characters are kept so the number fits the 4 BCD bytes of the frame.
        val meterNumber = formatMeter(meterAddress).takeLast(8).toLong()
        val meterData = mutableListOf<Byte>()
        meterData.add(START)
        meterData.add(HOST_CODE)
        meterData.addAll(decToBCDArray(hostNumber, 6).toList())
        meterData.add(READ_METER_DATA)
        meterData.add(0x00)
        meterData.add(0x00)
        meterData.add(0x04)
        meterData.addAll(decToBCDArray(meterNumber, 4).toList())
        // The checksum is the sum of every byte after START, cut to its low 8 bits. Signed bytes
        // give the same low byte as an unsigned sum. For example, 0xC0 skipped, then 0x31 + 0x31 +
        // 0x04 = 0x66.
        meterData.add(meterData.drop(1).sumBy { it.toInt() }.toByte())
        meterData.add(END)
        return meterData.toByteArray()
    }

    /**
     * Extracts water meter data from a provided byte array.
     *
     * @param reply the byte array containing the water meter data
     * @return a WaterMeter object containing the extracted data
     * @throws IOException if the data is invalid or the command processing fails
     */
    fun extractData(reply: ByteArray): WaterMeter {
        //get param
        val header = reply[0]
        val type = reply[1]
        val address = reply.mapIndexed { index, byte -> if (index in 2..7) byte else null }
            .filterNotNull().toMutableList()
        val command = reply[8]
        val status = reply[9]
        val reserved = reply.mapIndexed { index, byte -> if (index in 10..11) byte else null }
            .filterNotNull().toMutableList()
        val settings = reply.mapIndexed { index, byte -> if (index in 12..33) byte else null }
            .filterNotNull().toMutableList()
        // The reply must hold at least 36 bytes, or indexing throws ArrayIndexOutOfBoundsException
        // before any check runs.
        val checksum = reply[34]
        val tail = reply[35]
        //check data
        // The checksum is the low byte of the sum of every byte between START and itself, as in
        // buildReadMeterData.
        if (header != START || tail != END) throw IOException("Cannot read meter!")
        if (checksum != reply.copyOfRange(1, 34).sum().toByte()) throw IOException("Cannot read meter!")
        if (status != COMMAND_SUCCESSFULLY) throw IOException("Receive command processing failed.")
        //get setting items
        val meterAddress = settings.mapIndexed { index, byte -> if (index in 0..3) byte else null }
            .filterNotNull().toByteArray()
        val meterClock = settings.mapIndexed { index, byte -> if (index in 4..7) byte else null }
            .filterNotNull().toByteArray().copyOf(8)
        // Settings index 8 is skipped here because it holds the flow scale byte. copyOf(8)
        // zero-pads each field so the little-endian getInt always has 4 bytes. A 3-byte value
        // therefore reads as 24 bits instead of throwing BufferUnderflowException.
        val accumulative = settings.mapIndexed { index, byte -> if (index in 9..11) byte else null }
            .filterNotNull().toByteArray().copyOf(8)
        val lastSettingDay =
            settings.mapIndexed { index, byte -> if (index in 12..14) byte else null }
                .filterNotNull().toByteArray().copyOf(8)
        val lastMonth =
            settings.mapIndexed { index, byte -> if (index in 15..17) byte else null }
                .filterNotNull().toByteArray().copyOf(8)
        val instantaneousFlow =
            settings.mapIndexed { index, byte -> if (index in 18..19) byte else null }
                .filterNotNull().toByteArray().copyOf(8)
        // Counters are little-endian and divided by 1000, so 0xD2 0x04 0x00 (1234) becomes 1.234.
        // Battery is the raw byte ×2/100, so 180 becomes 3.6.
        val batteryVoltage =
            settings.mapIndexed { index, byte -> if (index == 20) byte else null }
                .filterNotNull().toByteArray().copyOf(8)
        // The high hex digit gives flowRate and the low digit gives flowUnit, each as 0.1^digit.
        // For example, 0x23 gives 0.01 and 0.001. A value below 0x10 has a single hex digit, so
        // both fields take it.
        val flowScale = settings[8];
        val valveStatus = settings[21]
        //get water meter data
        return WaterMeter(
            address = BCDtoString(meterAddress),
            realTime = bytesToRealTimeClock(meterClock),
            flowRate = (flowScale.toString(16)
                .take(1)
                .toDouble()).let { 0.1.pow(it) },
            flowUnit = (flowScale.toString(16)
                .takeLast(1)
                .toDouble()).let { 0.1.pow(it) },
            accumulative = bytesToInt(accumulative).toDouble() / 1000,
            settlementDay = bytesToInt(lastSettingDay).toDouble() / 1000,
            lastMonth = bytesToInt(lastMonth).toDouble() / 1000,
            instantaneousFlow = bytesToInt(instantaneousFlow).toDouble() / 1000,
            batteryVoltage = bytesToInt(batteryVoltage).toDouble() * 2 / 100,
            status = valveStatus.toInt(),
            error = null
        )
    }

    /**
     * Converts a byte array representing a real-time clock to a string representation of the date and time.
     *
     * @param b the byte array representing the real-time clock
     * @return a string representing the date and time in the format "year-month-day hour:minute:second"
     */
    fun bytesToRealTimeClock(b: ByteArray): String {
        val bb = ByteBuffer.wrap(b)
        bb.order(ByteOrder.LITTLE_ENDIAN)
        val n: Int = bb.int
        // Bits from the most significant end are year 6, month 4, day 5, hour 5, minute 6 and
        // second 6. The year is printed as its raw 0–63 value, and no field is zero-padded. For
        // example, day 5 and hour 9 print as "5 9", not "05 09".
        val bin = n.toString(2).padStart(32, '0')
        val year = bin.take(6).toInt(2)
        val month = bin.drop(6).take(4).toInt(2)
        val day = bin.drop(10).take(5).toInt(2)
        val hour = bin.drop(15).take(5).toInt(2)
        val minute = bin.drop(20).take(6).toInt(2)
        val second = bin.drop(26).take(6).toInt(2)
        return "$year-$month-$day $hour:$minute:$second"
    }

    /**
     * Converts a byte array to an integer value.
     *
     * @param b the byte array representing an integer value
     * @return the integer value
     */
    fun bytesToInt(b: ByteArray): Int {
        val bb = ByteBuffer.wrap(b)
        bb.order(ByteOrder.LITTLE_ENDIAN)
        return bb.int
    }

    /**
     * Converts a decimal number to a byte array representing the number in BCD format.
     *
     * @param num the decimal number to be converted
     * @param leng the desired length of the BCD array in bytes
     * @return the byte array representing the number in BCD format
     */
    private fun decToBCDArray(num: Long, leng: Int = 0): ByteArray {
        //calc long length
        var remaining = num;
        var digitCount = 0
        while (remaining != 0L) {
            remaining /= 10
            digitCount++
        }
        var byteLength: Int = leng
        if (byteLength == 0) {//calc byte length
            if (digitCount % 2 == 0) byteLength = digitCount / 2
            else byteLength = (digitCount + 1) / 2
        }
        var dig = 0
        if (digitCount % 2 != 0) {//check odd-even number
            dig = 1
        }
        // The number may have at most 2×byteLength digits, or the index runs past the array. A num
        // of 0 leaves every byte zero, and with leng 0 the array is empty.
        var bcd = ByteArray(byteLength)
        remaining = num
        // Digits are packed lowest first, two per byte with the later digit in the high nibble. An
        // odd top digit sits alone in the low nibble.
        for (i in 0..digitCount - 1) {//convert digits to BCD
            val b: Byte = (remaining % 10).toByte()
            if (i == digitCount - 1 && dig == 1) {
                bcd[i / 2] = b
            } else {
                if (i % 2 == 0) bcd[i / 2] = b
                else {//i%2==1
                    bcd[i / 2] = (b.toInt() shl 4 or bcd[i / 2].toInt()).toByte()
                }
            }
            remaining /= 10;
        }
        // Reversing gives big-endian order with leading zero bytes first. For example, 12345678
        // with leng 4 packs as 78 56 34 12 and returns 12 34 56 78.
        for (i in 0..byteLength / 2 - 1) {//reverse the array
            val tmp = bcd[i]
            bcd[i] = bcd[byteLength - i - 1]
            bcd[byteLength - i - 1] = tmp
        }
        return bcd
    }

    /**
     * Converts a BCD (Binary Coded Decimal) byte to a string.
     *
     * @param bcd the BCD byte to be converted
     * @return the string representation of the BCD byte
     */
    fun BCDtoString(bcd: Byte): String {
        val sb = StringBuffer();
        // Masking before the shift keeps a negative byte's sign bits out of the high digit. A
        // nibble above 9 appends its decimal value, so 0xA appends "10".
        var high = bcd.toInt() and 0xF0
        high = high ushr 4; //high need to shift right
        high = high and 0x0F
        val low = bcd.toInt() and 0x0F
        sb.append(high).append(low);
        return sb.toString()
    }

    /**
     * Converts a BCD (Binary Coded Decimal) byte array to a string.
     *
     * @param bcd the BCD byte array to be converted
     * @return the string representation of the BCD byte array
     */
    fun BCDtoString(bcd: ByteArray): String {
        val sb = StringBuffer()
        for (i in bcd.indices) {
            sb.append(BCDtoString(bcd[i]))
        }
        return sb.toString()
    }

    /**
     * Data class representing a water meter.
     */
    data class WaterMeter(
        var address: String,
        var realTime: String,
        var flowRate: Double,
        var flowUnit: Double,
        var accumulative: Double,
        var settlementDay: Double,
        var lastMonth: Double,
        var instantaneousFlow: Double,
        var batteryVoltage: Double,
        var status: Int,
        var error: Exception?
    ) {
        fun hasError() = (error != null)
    }
}
