// Stand-in for the beldera USB serial SDK's USBSerialDriver: the base PL2303Driver calls, over Android's USB API.
package com.beldera.rw;

abstract class USBSerialDriver {
    /** Prolific PL2303; the ids of the two raw ports are not in the app's code, so these two are placeholders. */
    static final USBDeviceId vpl2303 = new USBDeviceId(0x067B, 0x2303), vp = new USBDeviceId(0x0483, 0x5740),
            vrawcom = new USBDeviceId(0x0483, 0x5741);

    abstract int attach(USBSerialPort port);

    abstract int open(USBSerialPort port, TTYTermios termios);

    abstract int set_termios(USBSerialPort port, TTYTermios termios);

    abstract int close(USBSerialPort port);

    abstract int release(USBSerialPort port);

    /** 0 when the device is one of ids, -1001 when not, -1003 without a port. */
    int probe(USBPort port, USBDeviceId[] ids) {
        if (port == null || port.mUsbDevice == null) return -1003;
        for (USBDeviceId id : ids)
            if (port.mUsbDevice.getVendorId() == id.idVendor && port.mUsbDevice.getProductId() == id.idProduct) return 0;
        return -1001;
    }

    int ctl(USBPort port, int requestType, int request, int value, int index, byte[] buf, int length, int timeout) {
        if (port == null || port.mUsbDeviceConnection == null) return -1003;
        return port.mUsbDeviceConnection.controlTransfer(requestType, request, value, index, buf, length, timeout);
    }

    int write(USBPort port, byte[] buf, int offset, int count, int timeout) {
        return port.mUsbDeviceConnection.bulkTransfer(port.mUsbEndpointOut, buf, offset, count, timeout);
    }

    int read(USBPort port, byte[] buf, int offset, int size, int timeout) {
        return port.mUsbDeviceConnection.bulkTransfer(port.mUsbEndpointIn, buf, offset, size, timeout);
    }

    void disconnect(USBPort port) {
        if (port.mUsbDeviceConnection != null) port.mUsbDeviceConnection.close();
        port.mUsbDeviceConnection = null;
    }
}
