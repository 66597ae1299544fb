/*
 * Thermal printer whose methods pass each call unchanged to the inherited printerInterface, with
 * no wrapping or buffering of their own.
 */
package com.rt.printerlibrary.printer;

import com.rt.printerlibrary.enumerate.ConnectStateEnum;

public class ThermalPrinter extends RTPrinter {


    @Override
    public void connect(Object extra) throws Exception {
        // Without a printerInterface, connect returns without connecting or throwing.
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

    /**
     * Forwards the same bytes as writeMsg; printerInterface decides how the asynchronous send is
     * carried out.
     */
    @Override
    public void writeMsgAsync(byte[] msg) {
        printerInterface.writeMsgAsync(msg);
    }

    @Override
    public void readMsg() {

    }
}
