/*
 * Zero-pads meter strings to 12 characters and validates the last eight digits by format and check
 * digit; any exception while checking yields false.
 */
package kh.com.e_water360

import kotlin.text.Regex

fun String.formatMeter() = padStart(12, '0')

fun String.isMatch(): Boolean {
    try {
        val lastEight = this.formatMeter().takeLast(8)

        // Requires 00, then a two-digit value from 06 to 29, then four digits.
        if (!Regex("0{2}((0[6-9])|([1-2][0-9]))\\d{4}").matches(lastEight)) {
            return false
        }

        val lastDigit = lastEight.takeLast(1)
        val rest = lastEight.dropLast(1)

        val digit1 = rest.drop(0).take(1).toInt()
        val digit2 = rest.drop(1).take(1).toInt()
        val digit3 = rest.drop(2).take(1).toInt()
        val digit4 = rest.drop(3).take(1).toInt()
        val digit5 = rest.drop(4).take(1).toInt()
        val digit6 = rest.drop(5).take(1).toInt()
        val digit7 = rest.drop(6).take(1).toInt()

        // Weighted check digit over the first seven digits
        val check = (digit1 * 2 + digit1 + digit2 + digit3 + digit3 + digit3 * 3 + digit4 + digit5 + digit6 + digit7 + digit7 * 2) * 9 % 10

        // For 0006123 the weighted sum is 0+0+0+6+1+2+3*3=18, and 18*9=162 gives check 2, so
        // 00061232 passes.
        return lastDigit == check.toString()
    } catch (e: Exception) {

    }
    return false
}
