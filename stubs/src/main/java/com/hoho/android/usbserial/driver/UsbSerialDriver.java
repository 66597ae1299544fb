// Stand-in for usb-serial-for-android's UsbSerialDriver: only the members this app calls; one port per device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

public class UsbSerialDriver {
    private final UsbDevice device;
    private final List<UsbSerialPort> ports;

    public UsbSerialDriver(UsbDevice device) {
        this.device = device;
        ports = Collections.singletonList(new UsbSerialPort(device));
    }

    public UsbDevice getDevice() { return device; }

    public List<UsbSerialPort> getPorts() { return ports; }
}
