/*
 * Probes and opens a port through PL2303Driver on the fake USB connection, checks control requests
 * that the open sends, then moves bytes both ways through the driver's bulk write and read. The
 * contains checks leave the order and any other requests unasserted.
 */
package com.beldera.rw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = FakeUsbConnection.class)
public class PL2303DriverTest {
    @Test
    public void opensAnHxPortAt230400AndMovesBytes() {
        PL2303Driver driver = new PL2303Driver();
        USBSerialPort port = new USBSerialPort(FakeUsbConnection.port(),
                new TTYTermios(230400, TTYTermios.FlowControl.NONE, TTYTermios.Parity.EVEN, TTYTermios.StopBits.TWO, 8));
        assertEquals(0, driver.pl2303_probe(port));
        // open is given a termios of 0 baud, no parity and one stop bit, yet the checks below
        // expect 230400, even parity and two stop bits, which are the port's own settings.
        assertEquals(0, driver.pl2303_open(port, new TTYTermios(0, TTYTermios.FlowControl.NONE, TTYTermios.Parity.NONE, TTYTermios.StopBits.ONE, 8)));
        // HX init ends with vendor write 2/0x44; the line coding is the divisor form of 230400, 2 stop bits, even parity, 8 bits.
        assertTrue(FakeUsbConnection.control.contains("40 01 0002 0044"));
        assertTrue(FakeUsbConnection.control.contains("21 20 0000 0000 68 04 00 80 02 02 08"));
        assertTrue(FakeUsbConnection.control.contains("21 22 0003 0000"));

        // Offset 1 and length 3 skip the leading 9, so only 1, 2, 3 reach the device and the call
        // returns 3.
        assertEquals(3, driver.pl2303_write(port, new byte[]{9, 1, 2, 3}, 1, 3, 100));
        assertArrayEquals(new byte[]{1, 2, 3}, FakeUsbConnection.sent.toByteArray());
        FakeUsbConnection.replies.add((byte) 0x31);
        byte[] in = new byte[4];
        assertEquals(1, driver.pl2303_read(port, in, 0, 4, 100));
        assertEquals(0x31, in[0]);
    }
}
