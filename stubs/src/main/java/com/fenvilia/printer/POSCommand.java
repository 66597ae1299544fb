// Stand-in for the Bixolon service layer's POSCommand (renamed com.fenvilia here): the getters POSPrinter implements.
package com.fenvilia.printer;

import android.graphics.Bitmap;

public interface POSCommand {
    byte[] getOpenDrawerData();
    byte[] getCutPaperData(int waitMsSys);
    byte[] getEjectPaperData(int waitMsSys);
    byte[] getPresenterStatusData();
    byte[] getDisplayStringData(String data);
    byte[] getDisplayStringAtLineData(int line, String data);
    byte[] getDisplayClearScreenData();
    byte[] getDisplayStoreImageData(Bitmap bmp, int width, int height, int index);
    byte[] getDisplayStoreImageData(String path, int width, int height, int index);
    byte[] getDisplayImageData(int index, int offsetX, int offsetY);
    byte[] getDisplayImageClearData(boolean isClearAll, int index);
    byte[] getBarCodeData(String data, int typeInternal, int heightSys, int widthSys, int justificationSys, int textPositionSys);
    byte[] getSCStatusData();
    byte[] getSCSlotsData(int nParam);
    byte[] getSCIsoEmvModeData(int nParam);
    byte[] getSCReadData(byte[] data);
    byte[] getSCPowerUpData();
    byte[] getSCPowerDownData();
}
