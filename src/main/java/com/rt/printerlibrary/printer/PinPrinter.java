/*
 * Pin printer that hands connection handling, state queries and writes to the inherited
 * printerInterface, and serializes its writes.
 */
package com.rt.printerlibrary.printer;

import com.rt.printerlibrary.enumerate.ConnectStateEnum;

public class PinPrinter extends RTPrinter{
    @Override
    public void connect(Object extra) throws Exception {
        // Connecting before a printerInterface is set is a silent no-op.
        if (printerInterface != null){
            printerInterface.connect(extra);
        }
    }

    @Override
    public void disConnect() {
    printerInterface.disConnect();
    }

    @Override
    public ConnectStateEnum getConnectState() {
        return printerInterface.getConnectState();
    }

    /**
     * Both write methods are synchronized on this printer, so concurrent writes to one instance
     * run one at a time.
     */
    @Override
    public synchronized void writeMsg(byte[] msg) {
        printerInterface.writeMsg(msg);
    }

    @Override
    public synchronized void writeMsgAsync(byte[] msg) {
        printerInterface.writeMsgAsync(msg);
    }

    @Override
    public void readMsg() {

    }
}
