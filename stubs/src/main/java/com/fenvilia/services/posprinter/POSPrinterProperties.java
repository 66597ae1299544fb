// Stand-in for the Bixolon service layer's POSPrinterProperties (renamed com.fenvilia here): only the members called.
package com.fenvilia.services.posprinter;

public class POSPrinterProperties {
    private int capRecMarkFeed;
    private boolean capRecPageMode;
    private String physicalDeviceName;

    public void setCapRecMarkFeed(int value) {
        capRecMarkFeed = value;
    }

    public void setCapRecPageMode(boolean value) {
        capRecPageMode = value;
    }

    public String getPhysicalDeviceName() {
        return physicalDeviceName;
    }

    public void setPhysicalDeviceName(String value) {
        physicalDeviceName = value;
    }
}
