// Stand-in for the Zebra Link-OS SDK's ZebraPrinterLanguageUnknownException: only the members this app calls.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
}
