// Stand-in for the beldera USB serial SDK's USBPort: an opened Android USB device and its bulk endpoints.
package com.beldera.rw;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

public class USBPort {
    public UsbDevice mUsbDevice;
    public UsbDeviceConnection mUsbDeviceConnection;
    public UsbEndpoint mUsbEndpointIn, mUsbEndpointOut;

    public USBPort(UsbDevice device, UsbDeviceConnection connection, UsbEndpoint in, UsbEndpoint out) {
        mUsbDevice = device;
        mUsbDeviceConnection = connection;
        mUsbEndpointIn = in;
        mUsbEndpointOut = out;
    }
}
