/*
 * Label printer that passes connecting, disconnecting, state queries and message writes straight
 * to the inherited printerInterface without changing them.
 */
package com.rt.printerlibrary.printer;

import com.rt.printerlibrary.enumerate.ConnectStateEnum;

public class LabelPrinter extends RTPrinter{
    @Override
    public void connect(Object extra) throws Exception {
        // With no printerInterface set, connect returns without doing anything; any exception
        // thrown by the interface's connect reaches the caller.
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

    @Override
    public void writeMsg(byte[] msg) {
        printerInterface.writeMsg(msg);
    }

    @Override
    public void writeMsgAsync(byte[] msg) {
        printerInterface.writeMsgAsync(msg);
    }

    @Override
    public void readMsg() {

    }
}
