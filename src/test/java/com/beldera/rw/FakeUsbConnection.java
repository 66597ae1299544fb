/*
 * Stands in for UsbDeviceConnection under Robolectric, so serial drivers run against a scripted
 * device. All state is static and shared by every connection, and port() clears it, so it must be
 * called before each test's traffic. Control transfers are logged as text, bulk OUT data collects
 * in sent, and each OUT write goes to device, whose reply bytes wait in replies for later bulk IN
 * reads.
 */
package com.beldera.rw;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The device at the other end of a USB connection: logs control requests and bulk OUT bytes, answers bulk IN from a queue. */
@Implements(UsbDeviceConnection.class)
public class FakeUsbConnection {
    public static final List<String> control = new ArrayList<>();
    public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    public static final LinkedBlockingQueue<Byte> replies = new LinkedBlockingQueue<>();
    /** The device's reply to each bulk OUT write. */
    public static Function<byte[], byte[]> device = b -> new byte[0];

    /** A port on a PL2303 HX (64-byte endpoints) whose connection is this fake. */
    public static USBPort port() {
        control.clear();
        sent.reset();
        replies.clear();
        UsbDevice dev = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(dev, "mVendorId", 0x067B);
        ReflectionHelpers.setField(dev, "mProductId", 0x2303);
        // Endpoint 0x83 has the IN direction bit set and 0x02 does not, which is how bulkTransfer
        // tells reads from writes.
        return new USBPort(dev, new UsbDeviceConnection(dev), new UsbEndpoint(0x83, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0));
    }

    @Implementation
    protected int controlTransfer(int type, int request, int value, int index, byte[] buf, int length, int timeout) {
        StringBuilder s = new StringBuilder(String.format("%02x %02x %04x %04x", type, request, value, index));
        // Only type 0x21 requests have their data bytes logged, so a test can match a line coding
        // byte for byte.
        if (type == 0x21) for (int i = 0; i < length; i++) s.append(String.format(" %02x", buf[i]));
        synchronized (control) {
            control.add(s.toString());
        }
        return length;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buf, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            synchronized (sent) {
                sent.write(buf, offset, length);
            }
            // The device sees a copy of just this call's slice, and its reply is queued before the
            // write returns.
            for (byte b : device.apply(java.util.Arrays.copyOfRange(buf, offset, offset + length))) replies.add(b);
            return length;
        }
        int n = 0;
        // Reads never wait: an empty queue ends the loop, so asking for 4 bytes with one byte
        // queued returns 1.
        for (Byte b; n < length && (b = replies.poll()) != null; ) buf[offset + n++] = b;
        return n;
    }
}
