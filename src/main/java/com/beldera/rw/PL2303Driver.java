/*
 * Drives a USB serial adapter on top of USBSerialDriver, using control transfers for setup and the
 * superclass read and write for data. pl2303_probe matches the device against three ids, and only
 * a device matching vpl2303 runs attach, which picks a chip type and sends a fixed vendor
 * sequence. pl2303_open needs a successful probe and, for those non-raw devices, applies the line
 * settings through set_termios. The probed, opened and rawdriver flags and the chip type are
 * shared instance state, so probe must come before open, and read and write return -1006 until
 * pl2303_isOpen holds.
 */
package com.beldera.rw;

public class PL2303Driver extends USBSerialDriver {

    /**
     * Standard USB request types: 0x21 is a class request to the interface, 0xa1 its
     * device-to-host form, and 0x40 and 0xc0 are vendor requests out and in.
     */
    private static final int SET_LINE_REQUEST_TYPE = 0x21;
    /**
     * 0x20, 0x21 and 0x22 are the CDC SET_LINE_CODING, GET_LINE_CODING and SET_CONTROL_LINE_STATE
     * requests.
     */
    private static final int SET_LINE_REQUEST = 0x20;
    private static final int SET_CONTROL_REQUEST_TYPE = 0x21;
    private static final int SET_CONTROL_REQUEST = 0x22;

    /**
     * Bits of the control-line value: DTR is bit 0 and RTS bit 1, so both together give 0x03.
     */
    private static final int CONTROL_DTR = 0x01;
    private static final int CONTROL_RTS = 0x02;


    private static final int GET_LINE_REQUEST = 0x21;
    private static final int GET_LINE_REQUEST_TYPE = 0xa1;

    private static final int VENDOR_WRITE_REQUEST_TYPE = 0x40;
    private static final int VENDOR_READ_REQUEST_TYPE = 0xc0;
    private static final int VENDOR_WRITE_REQUEST = 0x01;
    private static final int VENDOR_READ_REQUEST = 0x01;


    public String lasterror = null;


    /**
     * Starts as HX, but every call to attach overwrites it.
     */
    public pl2303_type type = pl2303_type.HX;
    /**
     * Ids handed to the superclass probe; pl2303_probe compares the device against the same three
     * entries.
     */
    private USBDeviceId[] id = {vpl2303, vp, vrawcom};
    private boolean probed = false, opened = false;
    /**
     * Stays true unless a probe matches vpl2303; raw devices skip attach and open, so no setup
     * requests are sent to them.
     */
    private boolean rawdriver = true;

    /**
     * Requests one byte into buf, with the register chosen by value and index; -1003 for a null
     * port, otherwise the ctl result.
     */
    int pl2303_vendor_read(USBSerialPort port, int value, int index, byte[] buf) {
        if (port == null) {
            return -1003;
        }
        return ctl(port.port, VENDOR_READ_REQUEST_TYPE, VENDOR_READ_REQUEST, value, index, buf, 1, 100);
    }


    int pl2303_vendor_write(USBSerialPort port, int value, int index) {
        if (port == null) {
            return -1003;
        }
        // Zero-length vendor out request: the register and its new value travel only in value and
        // index.
        return ctl(port.port, VENDOR_WRITE_REQUEST_TYPE, VENDOR_WRITE_REQUEST, value, index, (byte[]) null, 0, 100);
    }

    int set_control_lines(USBSerialPort port, int value) {
        if (port == null) {
            return -1003;
        }
        // Sends value as the CDC control-line bitmap, for example 0x03 to raise both DTR and RTS.
        return ctl(port.port, SET_CONTROL_REQUEST_TYPE, SET_CONTROL_REQUEST, value, 0, (byte[]) null, 0, 100);
    }

    int probe(USBPort port) {
        return super.probe(port, id);
    }

    @Override
    int attach(USBSerialPort port) {
        if (port == null) {
            return -1003;
        }

        // Reset first, so a device whose class is none of 0, 2 or 255 and whose OUT endpoint is
        // not 64 bytes ends up as type_0.
        type = pl2303_type.type_0;


        byte[] buf = new byte[256];

        if (port.port.mUsbDevice.getDeviceClass() == 2) {
            type = pl2303_type.type_0;
        } else {
            // A 64-byte OUT endpoint picks HX; otherwise class 0 or 255 gives type_1.
            if (port.port.mUsbEndpointOut.getMaxPacketSize() == 64) {
                type = pl2303_type.HX;
            } else {
                if (port.port.mUsbDevice.getDeviceClass() == 0) {
                    type = pl2303_type.type_1;
                } else {
                    if (port.port.mUsbDevice.getDeviceClass() == 255) {
                        type = pl2303_type.type_1;
                    }
                }
            }
        }

        // Fixed vendor read and write sequence; replies land in buf and return values are ignored,
        // so attach returns 0 for any non-null port.
        pl2303_vendor_read(port, 33924, 0, buf);

        pl2303_vendor_write(port, 1028, 0);

        pl2303_vendor_read(port, 33924, 0, buf);

        pl2303_vendor_read(port, 33667, 0, buf);

        pl2303_vendor_read(port, 33924, 0, buf);

        pl2303_vendor_write(port, 1028, 1);

        pl2303_vendor_read(port, 33924, 0, buf);

        pl2303_vendor_read(port, 33667, 0, buf);

        pl2303_vendor_write(port, 0, 1);

        pl2303_vendor_write(port, 1, 0);

        // The final write differs by type: index 68 for HX, 36 for the others.
        if (type == pl2303_type.HX) {
            pl2303_vendor_write(port, 2, 68);
        } else {
            pl2303_vendor_write(port, 2, 36);
        }

        return 0;
    }

    @Override
    int open(USBSerialPort port,TTYTermios termios) {
        if (port == null) {
            return -1003;
        }

        // HX devices get two extra zero-index vendor writes, with values 8 and 9, before the line
        // settings.
        if (type == pl2303_type.HX) {
            pl2303_vendor_write(port, 8, 0);
            pl2303_vendor_write(port, 9, 0);
        }


        // Its result is dropped, so open returns 0 for any non-null port.
        set_termios(port, termios);
        return 0;
    }

    /**
     * Builds a 7-byte CDC line coding from port.termios and sends it, then sets flow control with
     * a vendor write; termios only decides whether anything changes and whether control lines are
     * raised.
     */
    @Override
    int set_termios(USBSerialPort port, TTYTermios termios) {
        int baud;
        int[] supportedbauds;
        // Accepted rates; a stored rate outside this table falls back to 9600.
        supportedbauds = new int[]{75, 150, 300, 600, 1200, 1800, 2400, 3600, 4800, 7200, 9600, 14400, 19200, 28800, 38400, 57600, 115200, 230400, 460800,
                614400, 921600, 1228800, 2457600, 3000000, 6000000};
        byte[] buf;

        if (port == null) {
            return -1003;
        }


        if (port.termios == null) {
            return -1003;
        }

        if (termios == null){
            return -1003;
        }

        TTYTermios oldtio = port.termios;


        // If baud, data bits, flow control, parity and stop bits all match, it returns 0 with no
        // USB traffic.
        if (!tty_termios_hw_change(oldtio, termios)) {
            return 0;
        }


        buf = new byte[7];



        // Reads the current line coding first, so any byte not set below keeps the device's value.
        ctl(port.port, GET_LINE_REQUEST_TYPE, GET_LINE_REQUEST, 0,
                0, buf, 7, 100);


        int size;

        size = oldtio.dataBits;
        // Byte 6 is the data-bit count; anything other than 5, 6 or 7 becomes 8.
        switch (size) {
            case 5:
                buf[6] = 5;
                break;
            case 6:
                buf[6] = 6;
                break;
            case 7:
                buf[6] = 7;
                break;
            default:
                buf[6] = 8;
                break;
        }



        // baud stays 0 only when the rate is not in the table; for example, 100000 is replaced by
        // 9600.
        baud = 0;
        for (int i = 0; i < supportedbauds.length; i++) {
            if (supportedbauds[i] == oldtio.baudrate) {
                baud = supportedbauds[i];
                break;
            }
        }

        if (baud == 0) {
            oldtio.baudrate = 9600;
        }


        // Non-HX types are capped at 1228800; for example, 3000000 becomes 1228800 and then takes
        // the divisor path.
        if (oldtio.baudrate > 1228800) {
            if (type != pl2303_type.HX) {
                oldtio.baudrate = 1228800;
            } else {
                if (oldtio.baudrate > 6000000) {
                    oldtio.baudrate = oldtio.baudrate;
                }
            }

        }


        // Up to 115200 the rate is stored as a 32-bit little-endian value: 9600 is 0x2580, giving
        // bytes 0x80, 0x25, 0, 0.
        if (oldtio.baudrate <= 115200) {

            buf[0] = (byte) (oldtio.baudrate & 0xff);
            buf[1] = (byte) ((oldtio.baudrate >> 8) & 0xff);
            buf[2] = (byte) ((oldtio.baudrate >> 16) & 0xff);
            buf[3] = (byte) ((oldtio.baudrate >> 24) & 0xff);

        } else {

            long baudRate, divisor;

            baudRate = oldtio.baudrate;
            // The product 384000000 fits in an int before the long division; for 230400 the
            // divisor is 1666.
            divisor = 12*1000*1000*32/baudRate;


            // A byte 3 of 0x80 marks the divisor form; byte 1 holds a power-of-two scale and byte
            // 0 the divisor reduced below 256.
            buf[3] = (byte) 0x80;
            buf[2] = 0;


            buf[1] = (byte) ((divisor >= 256) ? 1 : 0);


            // Each pass divides by 4 and doubles byte 1: 1666 becomes 416 and then 104, leaving
            // byte 1 at 4 and byte 0 at 104.
            while (divisor >= 256) {

                divisor >>= 2;
                buf[1] <<= 1;

            }


            buf[0] = (byte) (divisor > 256 ? divisor % 256 : divisor);

        }


        int stop;




        // Byte 4 maps stop-bit ordinals 1, 2 and 3 to 0, 1 and 2; any other ordinal keeps the
        // value read from the device.
        stop = oldtio.stopBits.ordinal();

        switch (stop) {
            case 1:
                buf[4] = 0;
                break;
            case 2:
                buf[4] = 1;
                break;
            case 3:
                buf[4] = 2;
                break;
        }


        int parity;

        // Byte 5 maps parity ordinals 1, 2, 3, 4 and 5 to 0, 1, 2, 4 and 3; other ordinals keep
        // the device's value.
        parity = oldtio.parity.ordinal();

        switch (parity) {

            case 4:
                buf[5] = 4;
                break;
            case 1:
                buf[5] = 0;
                break;

            case 3:
                buf[5] = 2;
                break;
            case 2:
                buf[5] = 1;
                break;

            case 5:
                buf[5] = 3;
                break;


        }


        ctl(port.port, SET_LINE_REQUEST_TYPE, SET_LINE_REQUEST, 0,
                0, buf, 7, 100);



        int control = 0;


        // DTR and RTS are raised only when the stored rate is nonzero and the requested one is
        // zero; no other case sends a control-line request.
        if (oldtio.baudrate != 0) {
            if (termios.baudrate == 0) {
                control = CONTROL_DTR | CONTROL_RTS;
            }
        }


        if (control != 0) {
            set_control_lines(port, control);
        }


        buf[6] = 0;
        buf[5] = 0;
        buf[4] = 0;
        buf[3] = 0;
        buf[2] = 0;
        buf[1] = 0;
        buf[0] = 0;

        ctl(port.port, GET_LINE_REQUEST_TYPE, GET_LINE_REQUEST, 0,
                0, buf, 7, 100);

        //Flow Control

        if (oldtio.flowControl == TTYTermios.FlowControl.DTR_RTS) {
            // With DTR_RTS flow control, HX gets index 0x61 and the other types 0x41; any other
            // flow setting writes index 0.
            if (type == pl2303_type.HX) {
                pl2303_vendor_write(port, 0, 0x61);
            } else {
                pl2303_vendor_write(port, 0, 0x41);
            }
        } else {
            pl2303_vendor_write(port, 0, 0);
        }


        return 0;
    }

    /**
     * True when any of baudrate, dataBits, flowControl, parity or stopBits differs.
     */
    private boolean tty_termios_hw_change(TTYTermios oldtio, TTYTermios termios) {
        return !(oldtio.baudrate == termios.baudrate &&
                oldtio.dataBits == termios.dataBits &&
                oldtio.flowControl == termios.flowControl &&
                oldtio.parity == termios.parity &&
                oldtio.stopBits == termios.stopBits);
    }

    //interface
    public int pl2303_probe(USBSerialPort port) {
        if (port == null) {
            return -1003;
        }

        int retorno = 0;


        // Only a zero probe result leads to the id checks; if none of the three ids matches,
        // rawdriver keeps its previous value.
        retorno = probe(port.port);

        if (retorno == 0) {
            if (port.port.mUsbDevice.getVendorId() == vp.idVendor &&
                    port.port.mUsbDevice.getProductId() == vp.idProduct) {
                rawdriver = true;
            } else if (port.port.mUsbDevice.getVendorId() == vrawcom.idVendor &&
                    port.port.mUsbDevice.getProductId() == vrawcom.idProduct) {
                rawdriver = true;
            } else if (port.port.mUsbDevice.getVendorId() == vpl2303.idVendor &&
                    port.port.mUsbDevice.getProductId() == vpl2303.idProduct) {
                rawdriver = false;
            }
            // Only vpl2303 devices run attach, and its result then decides probed.
            if (!rawdriver) {
                retorno = attach(port);
            }
        }



        // probed follows the final result, so a failed reprobe also clears it.
        if (retorno == 0) {
            probed = true;
        } else {
            probed = false;
        }


        return retorno;

    }


    public int pl2303_open(USBSerialPort port, TTYTermios termios) {
        if (port == null) {
            return -1003;
        }

        int status = 0;

        // Opening before a successful probe fails with -1005 and clears opened.
        if (!probed) {
            opened = false;
            return -1005;
        }


        if (!rawdriver) {
            status = open(port,termios);
        }


        // status only sets opened; past the probe check the method returns 0, so callers check
        // pl2303_isOpen.
        if (status == 0) {
            opened = true;
        } else {
            opened = false;
        }


        return 0;

    }

    public int pl2303_close(USBSerialPort port) {

        // Cleared before the null check, so even a null port marks the driver closed.
        opened = false;


        if (port == null) {
            return -1003;
        }

        close(port);

        return 0;
    }


    public void pl2303_disconnect(USBSerialPort port) {

        pl2303_close(port);
        // With probed cleared, pl2303_open returns -1005 until pl2303_probe succeeds again.
        probed = false;

        if (port != null) {
            release(port);
            disconnect(port.port);
        }
    }

    public boolean pl2303_isOpen(USBSerialPort port) {

        // All five must hold; a null connection makes read and write return -1006.
        return (probed && opened && port != null && port.port != null && port.port.mUsbDeviceConnection != null);
    }


    public int pl2303_write(USBSerialPort port, byte[] buf, int buf_offset, int buf_count, int timeout) {

        int wcount = 0;

        if (port == null) {
            return -1003;
        }
        if (!pl2303_isOpen(port)) {
            return -1006;
        }
        try {
            // Any exception from the superclass write becomes -1004; otherwise its count is
            // returned.
            wcount = write(port.port, buf, buf_offset, buf_count, timeout);
        } catch (Exception e) {

            wcount = -1004;
        }

        return wcount;
    }


    public int pl2303_read(USBSerialPort port, byte[] buf, int buf_offset, int buf_size, int timeout) {

        int rcount = 0;

        if (port == null) {
            return -1003;
        }
        if (!pl2303_isOpen(port)) {
            return -1006;
        }
        try {
            // Any exception from the superclass read becomes -1004; otherwise its count is
            // returned.
            rcount = read(port.port, buf, buf_offset, buf_size, timeout);
        } catch (Exception e) {

            rcount = -1004;
        }

        return rcount;
    }

    @Override
    int close(USBSerialPort port) {
        if (port == null) {
            return -1003;
        }
        return 0;
    }

    @Override
    int release(USBSerialPort port) {
        if (port == null) {
            return -1003;
        }
        return 0;
    }

    /**
     * Chip variants chosen in attach; HX changes the setup writes, the flow-control index and the
     * baud cap.
     */
    enum pl2303_type {
        type_0, type_1, HX
    }


}
