// Stand-in for the RT printer library's BitmapUtil (ESC/POS raster, GS v 0): only the members this app calls.
package com.rt.printerlibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtil {
    public byte[] GetESCBitmapPrintCmd(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), rowBytes = (w + 7) / 8;
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        byte[] cmd = new byte[8 + rowBytes * h];
        byte[] head = {0x1D, 0x76, 0x30, 0x00, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) h, (byte) (h >> 8)};
        System.arraycopy(head, 0, cmd, 0, 8);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                if (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 128000) {
                    cmd[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return cmd;
    }

    public byte[] GetESCBitmapTimesPrintCmd(Bitmap bitmap, float times) {
        int w = Math.round(bitmap.getWidth() * times), h = Math.round(bitmap.getHeight() * times);
        return GetESCBitmapPrintCmd(Bitmap.createScaledBitmap(bitmap, w, h, true));
    }
}
