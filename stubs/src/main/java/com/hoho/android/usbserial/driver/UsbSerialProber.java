// Stand-in for usb-serial-for-android's UsbSerialProber: only the members this app calls; every attached device with bulk in/out endpoints is a driver.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
    public static UsbSerialProber getDefaultProber() { return new UsbSerialProber(); }

    public List<UsbSerialDriver> findAllDrivers(UsbManager manager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : manager.getDeviceList().values())
            if (UsbSerialPort.dataInterface(device) != null) drivers.add(new UsbSerialDriver(device));
        return drivers;
    }
}
