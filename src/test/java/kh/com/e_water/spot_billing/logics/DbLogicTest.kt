package kh.com.e_water.spot_billing.logics

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DbLogicTest {
    @Test
    fun importReplacesTheTablesOfAPackage() {
        val session = App.instance.session!!
        assertEquals(5, TestSupport.importSample())
        assertEquals(3, session.customerDao.count())
        // A second import of the same package replaces the rows rather than adding to them.
        TestSupport.importSample()
        assertEquals(3, session.customerDao.count())
    }
}
