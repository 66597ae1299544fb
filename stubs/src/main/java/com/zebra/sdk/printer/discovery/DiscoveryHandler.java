// Stand-in for the Zebra Link-OS SDK's DiscoveryHandler: only the members this app calls.
package com.zebra.sdk.printer.discovery;

public interface DiscoveryHandler {
    void foundPrinter(DiscoveredPrinter printer);

    void discoveryFinished();

    void discoveryError(String message);
}
