// Stand-in for the RT printer library's BitmapSetting: only the members this app calls.
package com.rt.printerlibrary.setting;

public class BitmapSetting {
    private int bimtapLimitWidth;

    public int getBimtapLimitWidth() {
        return bimtapLimitWidth;
    }

    public void setBimtapLimitWidth(int bimtapLimitWidth) {
        this.bimtapLimitWidth = bimtapLimitWidth;
    }
}
