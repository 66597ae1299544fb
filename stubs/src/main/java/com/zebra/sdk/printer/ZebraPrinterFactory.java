// Stand-in for the Zebra Link-OS SDK's ZebraPrinterFactory (always a ZPL printer): only the members this app calls.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;

public class ZebraPrinterFactory {
    public static ZebraPrinter getInstance(Connection connection) {
        return new ZebraPrinter(connection);
    }
}
