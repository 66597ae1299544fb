// Stand-in for the RT printer library's RTPrinter: only the members this app calls.
package com.rt.printerlibrary.printer;

import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.enumerate.ConnectStateEnum;

public abstract class RTPrinter<T> {
    protected PrinterInterface printerInterface;

    public PrinterInterface getPrinterInterface() {
        return printerInterface;
    }

    public void setPrinterInterface(PrinterInterface printerInterface) {
        this.printerInterface = printerInterface;
    }

    public abstract void connect(T extra) throws Exception;

    public abstract void disConnect();

    public abstract ConnectStateEnum getConnectState();

    public abstract void writeMsg(byte[] msg);

    public abstract void writeMsgAsync(byte[] msg);

    public abstract void readMsg();
}
