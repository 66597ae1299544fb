package kh.com.e_water.spot_billing

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsToTheHomeScreenWithTheVersion() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Version:1.0", activity.findViewById<TextView>(R.id.txtVersion).text.toString())
    }
}
