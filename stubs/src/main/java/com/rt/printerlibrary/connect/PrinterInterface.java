// Stand-in for the RT printer library's PrinterInterface: only the members this app calls.
package com.rt.printerlibrary.connect;

import com.rt.printerlibrary.enumerate.ConnectStateEnum;

public interface PrinterInterface {
    void setConfigObject(Object config);

    void connect(Object extra) throws Exception;

    void disConnect();

    ConnectStateEnum getConnectState();

    void writeMsg(byte[] msg);

    void writeMsgAsync(byte[] msg);
}
