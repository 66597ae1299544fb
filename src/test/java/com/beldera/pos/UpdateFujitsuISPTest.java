/*
 * Drives UpdateFujitsuISP against the fake USB device and checks the bytes it writes. The ISP runs
 * on its own thread, so the test starts it, waits for its handler, queues an erase, and then polls
 * for the output before quitting.
 */
package com.beldera.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.beldera.rw.FakeUsbConnection;
import com.beldera.rw.TTYTermios;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = FakeUsbConnection.class)
public class UpdateFujitsuISPTest {
    @Test
    public void erasesTheFlashAfterTheCrDataRead() throws Exception {
        Pos pos = new Pos();
        assertEquals(0, pos.POS_Open(FakeUsbConnection.port(), new TTYTermios(9600, TTYTermios.FlowControl.NONE, TTYTermios.Parity.NONE, TTYTermios.StopBits.ONE, 8)));
        // The chip: CR data read answers 30 .. 31, erase answers 30 31.
        FakeUsbConnection.device = cmd -> cmd[0] == 0x39 ? new byte[]{0x30, 0, 0, 0, 0, 0x31} : cmd[0] == 0x38 ? new byte[]{0x30, 0x31} : new byte[0];
        UpdateFujitsuISP isp = new UpdateFujitsuISP(pos, null);
        isp.start();
        isp.waitForHandlerReady();
        isp.erase(Collections.singletonMap(UpdateFujitsuISP.ChipdefConstant.ENDADDRESS, new String[]{"0xFFFF"}));
        // Polls at most 200 times, 10 ms apart, until ten bytes have gone out, because erase only
        // hands the work to the ISP thread.
        for (int i = 0; i < 200 && FakeUsbConnection.sent.size() < 10; i++) Thread.sleep(10);
        isp.quit();
        // The read goes out first, then the erase. A poll that ran out of time shows up here as a
        // shorter array.
        assertArrayEquals(new byte[]{0x39, 0x11, 0x22, 0x33, 0x44, 0x38, (byte) 0xFF, (byte) 0xFF, 0, 0}, FakeUsbConnection.sent.toByteArray());
    }
}
