// Stand-in for the beldera POS SDK's Pos: a PL2303 USB serial port, with the members UpdateFujitsuISP calls.
package com.beldera.pos;

import com.beldera.rw.PL2303Driver;
import com.beldera.rw.TTYTermios;
import com.beldera.rw.USBPort;
import com.beldera.rw.USBSerialPort;

import java.io.FileWriter;
import java.io.IOException;

public class Pos {
    public PL2303Driver mSerial = new PL2303Driver();
    public USBSerialPort serialPort;

    /** Probes and opens port at termios; from a rate of 0, so DTR and RTS go up. 0 on success. */
    public int POS_Open(USBPort port, TTYTermios termios) {
        serialPort = new USBSerialPort(port, termios);
        int ret = mSerial.pl2303_probe(serialPort);
        return ret != 0 ? ret : mSerial.pl2303_open(serialPort, new TTYTermios(0, termios.flowControl, termios.parity, termios.stopBits, termios.dataBits));
    }

    public boolean POS_IsOpen() {
        return mSerial.pl2303_isOpen(serialPort);
    }

    public int POS_Write(byte[] buffer, int offset, int count, int timeout) {
        return mSerial.pl2303_write(serialPort, buffer, offset, count, timeout);
    }

    int POS_Read(byte[] buffer, int offset, int count, int timeout) {
        return mSerial.pl2303_read(serialPort, buffer, offset, count, timeout);
    }

    /** Appends data to the file; nothing without a file name. */
    public void POS_WriteToFile(String data, String file) {
        if (file == null) return;
        try (FileWriter w = new FileWriter(file, true)) {
            w.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
