// Stand-in for the Zebra Link-OS SDK's ZebraPrinter (ZPL): only the members this app calls.
package com.zebra.sdk.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageFactory;
import com.zebra.sdk.graphics.ZebraImageI;
import java.nio.charset.StandardCharsets;

public class ZebraPrinter {
    private static final String HEX = "0123456789ABCDEF";
    private final Connection connection;

    ZebraPrinter(Connection connection) {
        this.connection = connection;
    }

    public void sendCommand(String command) throws ConnectionException {
        connection.write(command.getBytes(StandardCharsets.UTF_8));
    }

    public void printConfigurationLabel() throws ConnectionException {
        sendCommand("~WC");
    }

    public void printImage(String path, int x, int y) throws ConnectionException {
        ZebraImageI image = ZebraImageFactory.getImage(BitmapFactory.decodeFile(path));
        printImage(image, x, y, image.getWidth(), image.getHeight(), false);
    }

    public void printImage(ZebraImageI image, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException {
        Bitmap bitmap = ((ZebraImageFactory.Image) image).bitmap;
        if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int rowBytes = (width + 7) / 8, total = rowBytes * height;
        int[] px = new int[width * height];
        bitmap.getPixels(px, 0, width, 0, 0, width, height);
        byte[] raster = new byte[total];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            if (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 128000) {
                raster[i / width * rowBytes + i % width / 8] |= (byte) (0x80 >> (i % width % 8));
            }
        }
        StringBuilder zpl = new StringBuilder(insideFormat ? "" : "^XA");
        zpl.append("^FO").append(x).append(',').append(y).append("^GFA,").append(total).append(',').append(total).append(',').append(rowBytes).append(',');
        for (byte b : raster) {
            zpl.append(HEX.charAt(b >> 4 & 0xF)).append(HEX.charAt(b & 0xF));
        }
        sendCommand(zpl.append(insideFormat ? "^FS" : "^FS^XZ").toString());
    }
}
