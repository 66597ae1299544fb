// Stand-in for the Zebra Link-OS SDK's BluetoothDiscoverer (reports the bonded devices): only the members this app calls.
package com.zebra.sdk.printer.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class BluetoothDiscoverer {
    public static void findPrinters(Context context, DiscoveryHandler handler) {
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            handler.foundPrinter(new DiscoveredPrinter(device.getAddress(), device.getName()));
        }
        handler.discoveryFinished();
    }
}
