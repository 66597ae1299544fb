/*
 * Spells a non-negative amount as Khmer words by recursion. A value is split at the highest scale
 * that fits (hundreds, thousands, then each further step of three powers of ten). The count of
 * that scale is read recursively and followed by the scale word, and the remainder below the scale
 * is read and appended. Values under one take a fraction path.
 */
package kh.com.e_water.spot_billing.logics

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

class ReadNumber {
    /**
     * Word for each digit 0 to 9, indexed by the digit itself.
     */
    private val _onesDigitKH = arrayOf(
        "សូន្យ",
        "មួយ",
        "ពីរ",
        "បី",
        "បួន",
        "ប្រាំ",
        "ប្រាំមួយ",
        "ប្រាំពីរ",
        "ប្រាំបី",
        "ប្រាំបួន"
    )
    /**
     * Words for ten through ninety, indexed by the tens digit minus one.
     */
    private val _tensDigitKH = arrayOf(
        "ដប់",
        "ម្ភៃ",
        "សាមសិប",
        "សែសិប",
        "ហាសិប",
        "ហុកសិប",
        "ចិតសិប",
        "ប៉ែតសិប",
        "កៅសិប"
    )

    fun readKhmer(number: Double): String {
        // Rounded to the currency's 2 digits, so remainders carry no float tail into the fraction.
        var number = BigDecimal(number).setScale(2, RoundingMode.HALF_UP).toDouble()
        var khmerWords = ""
        var pow = 0
        var num: Double
        // A value strictly between 0 and 1 becomes a separator word plus its fraction digits read
        // as a whole number: 0.05 gives the zero word, then the reading of 5. The smallest such
        // value after rounding is 0.01, which Double.toString writes in plain notation, so the
        // text always holds a point.
        if (number < 1 && number > 0) {
            val numberText = number.toString()
            var fraction: String = numberText.substring(numberText.indexOf('.') + 1)
            var words = " ចុច "
            // read each leading zero of the fraction separately
            while (fraction.startsWith("0")) {
                words += _onesDigitKH[0] + " "
                fraction = fraction.substring(1)
            }
            words += readKhmer(fraction.toDouble())
            return words
        }
        // Zero is handled apart because log10(0) is negative infinity.
        if (number == 0.0) {
            pow = 0
        } else {
            // pow is the power of ten of the leading digit, e.g. 4 for 45,000.
            pow = floor(log10(number)).toInt()
        }
        var digit = (number / 10.0.pow(pow)).toInt()
        // 45,000 has pow 4, so num is 45 and is read as tens plus ones before the thousands word.
        if (pow >= 36) {
            num = (number / 10.0.pow(36)).toLong().toDouble()
            pow = 36
            khmerWords = readKhmer(num) + "អាន់ដេស៊ីលាន"
        } else if (pow >= 33 && pow <= 35) {
            num = (number / 10.0.pow(33)).toLong().toDouble()
            pow = 33
            khmerWords = readKhmer(num) + "ដេស៊ីលាន"
        } else if (pow >= 30 && pow <= 32) {
            num = (number / 10.0.pow(30)).toLong().toDouble()
            pow = 30
            khmerWords = readKhmer(num) + "ណូនីលាន"
        } else if (pow >= 27 && pow <= 29) {
            num = (number / 10.0.pow(27)).toLong().toDouble()
            pow = 27
            khmerWords = readKhmer(num) + "អុកទីលាន"
        } else if (pow >= 24 && pow <= 26) {
            num = (number / 10.0.pow(24)).toLong().toDouble()
            pow = 24
            khmerWords = readKhmer(num) + "សិបទីលាន"
        } else if (pow >= 21 && pow <= 23) {
            num = (number / 10.0.pow(21)).toLong().toDouble()
            pow = 21
            khmerWords = readKhmer(num) + "សិចទីលាន"
        } else if (pow >= 18 && pow <= 20) {
            num = (number / 10.0.pow(18)).toLong().toDouble()
            pow = 18
            khmerWords = readKhmer(num) + "គ្វីនទីលាន"
        } else if (pow >= 15 && pow <= 17) {
            num = (number / 10.0.pow(15)).toLong().toDouble()
            pow = 15
            khmerWords = readKhmer(num) + "ក្វាទ្រីលាន"
        } else if (pow >= 12 && pow <= 14) {
            num = (number / 10.0.pow(12)).toLong().toDouble()
            pow = 12
            khmerWords = readKhmer(num) + "ទ្រីលាន"
        } else if (pow >= 9 && pow <= 11) {
            num = (number / 10.0.pow(9)).toLong().toDouble()
            pow = 9
            khmerWords = readKhmer(num) + "ប៊ីលាន"
        } else if (pow >= 6 && pow <= 8) {
            num = (number / 10.0.pow(6)).toLong().toDouble()
            pow = 6
            khmerWords = readKhmer(num) + "លាន"
        } else if (pow >= 3 && pow <= 5) {
            num = (number / 10.0.pow(3)).toLong().toDouble()
            pow = 3
            khmerWords = readKhmer(num) + "ពាន់"
        } else if (pow >= 2 && pow <= 2) {
            num = (number / 10.0.pow(2)).toLong().toDouble()
            pow = 2
            khmerWords = readKhmer(num) + "រយ"
        } else if (pow >= 1 && pow <= 1) {
            pow = 1
            khmerWords = _tensDigitKH[(number / 10.0.pow(pow)).toInt() - 1] + ""
        } else {
            pow = 0
            khmerWords = _onesDigitKH[digit] + ""
        }


        // read the remaining lower digits
        val remainder = number % 10.0.pow(pow)
        // A zero remainder stops here, so 300 ends with the hundreds word and no trailing zero
        // word.
        if (remainder > 0) {
            khmerWords += readKhmer(remainder)
        }
        return khmerWords
    }

}
