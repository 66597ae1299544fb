// Stand-in for the beldera USB serial SDK's TTYTermios: line settings as PL2303Driver and UpdateFujitsuISP use them.
package com.beldera.rw;

public class TTYTermios {
    /** KEEP (ordinal 0) leaves the device's value as read back. */
    public enum Parity { KEEP, NONE, ODD, EVEN, SPACE, MARK }

    public enum StopBits { KEEP, ONE, ONE_POINT_FIVE, TWO }

    public enum FlowControl { NONE, DTR_RTS }

    public int baudrate, dataBits;
    public FlowControl flowControl;
    public Parity parity;
    public StopBits stopBits;

    public TTYTermios(int baudrate, FlowControl flowControl, Parity parity, StopBits stopBits, int dataBits) {
        this.baudrate = baudrate;
        this.flowControl = flowControl;
        this.parity = parity;
        this.stopBits = stopBits;
        this.dataBits = dataBits;
    }
}
