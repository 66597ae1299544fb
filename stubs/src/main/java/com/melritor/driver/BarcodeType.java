// Stand-in for the melritor printer SDK's BarcodeType: the types BasePrintCmd.AddCodePrint switches on.
package com.melritor.driver;

public enum BarcodeType {
    UPC_A, UPC_E, EAN13, EAN8, CODE39, ITF, CODABAR, CODE93, CODE128, QR_CODE
}
