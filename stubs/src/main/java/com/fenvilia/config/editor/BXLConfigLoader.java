// Stand-in for Bixolon's BXLConfigLoader (renamed com.fenvilia here): the jpos entries, a device address per logical name.
package com.fenvilia.config.editor;

import android.content.Context;
import android.content.SharedPreferences;

public class BXLConfigLoader {
    public static final int DEVICE_BUS_BLUETOOTH = 0;
    private final SharedPreferences entries;

    public BXLConfigLoader(Context context) {
        entries = context.getSharedPreferences("jpos", Context.MODE_PRIVATE);
    }

    public void addEntry(String logicalName, int deviceBus, String address) {
        entries.edit().putString(logicalName, address).putInt(logicalName + ".bus", deviceBus).apply();
    }

    public String getAddress(String logicalName) {
        return entries.getString(logicalName, null);
    }

    public int getDeviceBus(String logicalName) {
        return entries.getInt(logicalName + ".bus", -1);
    }
}
