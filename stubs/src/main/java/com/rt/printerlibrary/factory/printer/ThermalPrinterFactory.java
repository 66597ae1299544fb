// Stand-in for the RT printer library's ThermalPrinterFactory: only the members this app calls.
package com.rt.printerlibrary.factory.printer;

import com.rt.printerlibrary.printer.RTPrinter;
import com.rt.printerlibrary.printer.ThermalPrinter;

public class ThermalPrinterFactory {
    @SuppressWarnings("unchecked")
    public RTPrinter<Object> create() {
        return new ThermalPrinter();
    }
}
