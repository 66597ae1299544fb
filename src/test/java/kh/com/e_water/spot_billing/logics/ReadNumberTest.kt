package kh.com.e_water.spot_billing.logics

import org.junit.Assert.assertEquals
import org.junit.Test

class ReadNumberTest {
    @Test
    fun readsAWholeAmountInKhmerWords() {
        // 4 thousand, 5 hundred, sixty, seven
        assertEquals("បួនពាន់ប្រាំរយហុកសិបប្រាំពីរ", ReadNumber().readKhmer(4567.0))
    }

    @Test
    fun readsDecimalsAsPointThenTheDigits() {
        // twelve, point, three
        assertEquals("ដប់ពីរ ចុច បី", ReadNumber().readKhmer(12.3))
        // a remainder of 5.0E-5 rounds away instead of failing to parse
        assertEquals("ដប់ពីរ", ReadNumber().readKhmer(12.00005))
    }
}
