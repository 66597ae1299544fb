// Stand-in for Bixolon commonlib's BXLHelper: only the members this app's vendor code calls, plus the raster its stand-ins share.
package com.bixolon.commonlib.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

public class BXLHelper {
    public static byte[] Copy(byte[] src, int len) {
        return Arrays.copyOf(src, len);
    }

    public static byte[] Copy(byte[] src, int srcLen, int offset, int len) {
        return Arrays.copyOfRange(src, offset, offset + Math.min(len, srcLen - offset));
    }

    /** Rows of (w + 7) / 8 bytes, MSB first; a pixel is black when opaque and its luminance plus shift is below threshold. */
    public static byte[] Raster(Bitmap src, int w, int h, int shift, int threshold) {
        Bitmap bmp = Bitmap.createScaledBitmap(src, w, h, true);
        int rowBytes = (w + 7) / 8;
        byte[] out = new byte[rowBytes * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bmp.getPixel(x, y);
                int lum = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000 + shift;
                if (Color.alpha(c) >= 128 && lum < threshold) out[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
            }
        }
        return out;
    }
}
