// Stand-in for the Bixolon service layer's Printer base (renamed com.fenvilia here): only the members POSPrinter calls.
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

import java.nio.charset.Charset;

public abstract class Printer {
    protected final POSPrinterProperties properties;
    protected final String deviceName;
    /** Text goes out through String.getBytes(), so the code page is the platform charset. */
    protected final String codePage = Charset.defaultCharset().name();
    protected boolean isPageMode;

    public Printer(String name, POSPrinterProperties pro, String linefeedCode, String type) {
        deviceName = name;
        properties = pro;
        pro.setPhysicalDeviceName(name);
    }

    protected void getSecurityCode(String name) {
    }

    /** Page mode is never entered here, so there is no position to insert. */
    protected byte[] insertPageModePositionData(byte[] data) {
        return data;
    }
}
