// Stand-in for the beldera USB serial SDK's USBSerialPort: a USB port and its line settings.
package com.beldera.rw;

public class USBSerialPort {
    public USBPort port;
    public TTYTermios termios;

    public USBSerialPort(USBPort port, TTYTermios termios) {
        this.port = port;
        this.termios = termios;
    }
}
