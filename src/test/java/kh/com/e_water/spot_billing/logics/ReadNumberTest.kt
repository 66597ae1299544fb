package kh.com.e_water.spot_billing.logics

import org.junit.Assert.assertEquals
import org.junit.Test

class ReadNumberTest {
    @Test
    fun readsAWholeAmountInKhmerWords() {
        // 4 thousand, 5 hundred, sixty, seven
        assertEquals("បួនពាន់ប្រាំរយហុកសិបប្រាំពីរ", ReadNumber().readKhmer(4567.0))
    }
}
