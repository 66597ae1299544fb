/*
 * Connects a Tsc4Printer to a fixed Bluetooth address under Robolectric and checks that the result
 * reaches two places: the shared App.connState, and the observers of ConnStateObservable. After a
 * 500 ms settle it expects connState 20 and "Connect" as the last state delivered.
 */
package kh.com.e_water.spot_billing.print_manager

import android.Manifest
import android.bluetooth.BluetoothAdapter
import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.TestSupport
import kh.com.e_water.spot_billing.print_manager.observable.ConnStateObservable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConnStateTest {
    @Test
    fun theAppsConnectionStateFollowsThePrintDriver() {
        shadowOf(App.instance).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // Statics outlive a test under Robolectric: start from "no printer connection".
        App.connState = 16
        val states = mutableListOf<Any?>()
        // Every delivered state is kept, but only the last one is asserted, so any intermediate
        // notifications before it are allowed.
        ConnStateObservable.instance.addObserver { _, state -> states.add(state) }
        Tsc4Printer(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")).connect(App.instance)
        TestSupport.settle(500)
        // 20 is the connected state, the one RPrint waits for
        assertEquals(20, App.connState)
        assertEquals("Connect", states.last())
    }
}
