// Stand-in for the Zebra Link-OS SDK's DiscoveredPrinter: only the members this app calls.
package com.zebra.sdk.printer.discovery;

import java.util.HashMap;
import java.util.Map;

public class DiscoveredPrinter {
    private final Map<String, String> discoveryDataMap = new HashMap<>();

    DiscoveredPrinter(String address, String friendlyName) {
        discoveryDataMap.put("ADDRESS", address);
        discoveryDataMap.put("FRIENDLY_NAME", friendlyName);
    }

    public Map<String, String> getDiscoveryDataMap() {
        return discoveryDataMap;
    }
}
