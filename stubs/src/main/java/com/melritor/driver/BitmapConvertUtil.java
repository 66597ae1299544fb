// Stand-in for the melritor printer SDK's BitmapConvertUtil: only the members the app and BasePrintCmd call.
package com.melritor.driver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

public class BitmapConvertUtil {
    /** Dark, and not transparent, below half grey. */
    static boolean isBlack(Bitmap bmp, int x, int y) {
        int c = bmp.getPixel(x, y);
        return Color.alpha(c) >= 128 && Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 128000;
    }

    /** Rows of (w+7)/8 bytes, MSB first; a set bit is a black dot unless tsc, where TSPL's 0 is black. */
    static byte[] raster(Bitmap bmp, boolean tsc) {
        int w = bmp.getWidth(), h = bmp.getHeight(), row = (w + 7) / 8;
        byte[] data = new byte[row * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < row * 8; x++)
                if ((x < w && isBlack(bmp, x, y)) != tsc) data[y * row + x / 8] |= 0x80 >> (x % 8);
        return data;
    }

    public static byte[] TSCSDK_bmpToDatas(Bitmap bmp) {
        return raster(bmp, true);
    }

    public static byte[] zpl_bmpToDatas(Bitmap bmp) {
        return raster(bmp, false);
    }

    public static byte[] hs_bmpToDatas(Bitmap bmp) {
        return raster(bmp, false);
    }

    /** FS q column format: for each column, (h+7)/8 bytes of 8 dots top to bottom, MSB on top. */
    public static byte[] getNVLogoByte(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight(), cols = (w + 7) / 8 * 8, rows = (h + 7) / 8;
        byte[] data = new byte[cols * rows];
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                if (isBlack(bmp, x, y)) data[x * rows + y / 8] |= 0x80 >> (y % 8);
        return data;
    }

    /** Base64 of the zlib-deflated data, the payload of ZPL's :Z64: form. */
    public static String zlibCompress(byte[] data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bos)) {
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /** The image file at path, or null. */
    public static Bitmap returnBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Scaled down, keeping its aspect, to fit in reqWidth x reqHeight; a smaller one is returned as is. */
    public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bmp, int reqWidth, int reqHeight) {
        float scale = Math.min((float) reqWidth / bmp.getWidth(), (float) reqHeight / bmp.getHeight());
        if (scale >= 1) return bmp;
        return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)), Math.max(1, Math.round(bmp.getHeight() * scale)), true);
    }
}
