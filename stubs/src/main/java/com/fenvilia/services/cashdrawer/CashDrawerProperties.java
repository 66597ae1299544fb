// Stand-in for the Bixolon service layer's CashDrawerProperties (renamed com.fenvilia here): only the members called.
package com.fenvilia.services.cashdrawer;

public class CashDrawerProperties {
    private String deviceControlDescription, deviceServiceDescription, physicalDeviceDescription, physicalDeviceName;

    public void setDeviceControlDescription(String value) {
        deviceControlDescription = value;
    }

    public void setDeviceServiceDescription(String value) {
        deviceServiceDescription = value;
    }

    public void setPhysicalDeviceDescription(String value) {
        physicalDeviceDescription = value;
    }

    public void setPhysicalDeviceName(String value) {
        physicalDeviceName = value;
    }
}
