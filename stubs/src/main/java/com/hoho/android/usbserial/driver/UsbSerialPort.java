// Stand-in for usb-serial-for-android's UsbSerialPort: only the members this app calls; bulk transfers and a CDC SET_LINE_CODING request.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

/**
 * Opens the first interface with bulk IN and OUT endpoints and sets line coding by one CDC
 * request, without the library's chip-specific drivers.
 */
public class UsbSerialPort {
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface dataInterface;
    private UsbEndpoint in, out;

    UsbSerialPort(UsbDevice device) { this.device = device; }

    // The first interface that has both a bulk IN and a bulk OUT endpoint.
    static UsbInterface dataInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (endpoint(intf, UsbConstants.USB_DIR_IN) != null && endpoint(intf, UsbConstants.USB_DIR_OUT) != null) return intf;
        }
        return null;
    }

    private static UsbEndpoint endpoint(UsbInterface intf, int direction) {
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == direction) return ep;
        }
        return null;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        dataInterface = dataInterface(device);
        if (connection == null || dataInterface == null) throw new IOException("Cannot open USB serial port");
        if (!connection.claimInterface(dataInterface, true)) throw new IOException("Cannot claim USB interface");
        this.connection = connection;
        in = endpoint(dataInterface, UsbConstants.USB_DIR_IN);
        out = endpoint(dataInterface, UsbConstants.USB_DIR_OUT);
    }

    // CDC SET_LINE_CODING (class request 0x20 to interface 0): baud rate, stop bits, parity, data bits.
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        // Stop bits other than one map to the two-bit code, and the baud rate goes unchecked.
        byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) (stopBits == STOPBITS_1 ? 0 : 2), (byte) parity, (byte) dataBits};
        if (connection.controlTransfer(0x21, 0x20, 0, 0, coding, coding.length, 5000) < 0)
            throw new IOException("SET_LINE_CODING failed");
    }

    public int write(byte[] src, int timeoutMillis) throws IOException {
        int n = connection.bulkTransfer(out, src, src.length, timeoutMillis);
        if (n < src.length) throw new IOException("USB write failed: " + n + " of " + src.length + " bytes");
        return n;
    }

    public int read(byte[] dest, int timeoutMillis) throws IOException {
        return Math.max(connection.bulkTransfer(in, dest, dest.length, timeoutMillis), 0);
    }

    public void close() throws IOException {
        // Closing twice returns quietly; the library's ports throw when already closed.
        if (connection == null) return;
        connection.releaseInterface(dataInterface);
        connection.close();
        connection = null;
    }
}
