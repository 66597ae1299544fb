// Stand-in for jpos.POSPrinterConst: only the constants this app uses.
package jpos;

public interface POSPrinterConst {
    int PTR_S_RECEIPT = 2;
}
