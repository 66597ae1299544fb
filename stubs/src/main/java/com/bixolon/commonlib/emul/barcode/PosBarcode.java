// Stand-in for Bixolon commonlib's ESC/POS barcode builder: only the members this app's vendor code calls.
package com.bixolon.commonlib.emul.barcode;

import com.bixolon.commonlib.emul.EmulBuffer;

public class PosBarcode extends EmulBuffer {
    private static final PosBarcode instance = new PosBarcode();

    public static PosBarcode getInstance() {
        return instance;
    }

    /** ESC a n: 0 left, 1 center, 2 right. */
    public void AddBarAlignment(byte n) {
        add(0x1B, 'a', n);
    }

    /** GS H hri, GS f font, GS h height, GS w width, GS k m n d...: symbology m (65 UPC-A .. 73 CODE128). */
    public boolean Add1DBarcode(int symbology, String data, int width, int height, int hri, int font) {
        byte[] d = data.getBytes();
        if (d.length == 0 || d.length > 255) return false;
        add(0x1D, 'H', hri, 0x1D, 'f', font, 0x1D, 'h', height, 0x1D, 'w', width, 0x1D, 'k', symbology, d.length);
        queue.pushBack(d);
        return true;
    }

    public boolean AddPDF417(String data, int columns, int rows, int width, int height, int level) {
        if (data.isEmpty()) return false;
        gsk(0x30, 0x41, columns);
        gsk(0x30, 0x42, rows);
        gsk(0x30, 0x43, width);
        gsk(0x30, 0x44, height);
        gsk(0x30, 0x45, 0x30, level);
        return store(0x30, data);
    }

    public boolean AddQRCode(String data, int model, int size, int level) {
        if (data.isEmpty()) return false;
        gsk(0x31, 0x41, model, 0);
        gsk(0x31, 0x43, size);
        gsk(0x31, 0x45, level);
        return store(0x31, data);
    }

    public boolean AddDataMatrixPOS(String data, int size) {
        if (data.isEmpty()) return false;
        gsk(0x36, 0x43, size);
        return store(0x36, data);
    }

    /** GS ( k pL pH cn fn p...: one 2D symbol function. */
    private void gsk(int cn, int fn, int... p) {
        add(0x1D, '(', 'k', (p.length + 2) & 0xFF, (p.length + 2) >> 8, cn, fn);
        add(p);
    }

    /** Store the data (fn 0x50), then print the symbol (fn 0x51). */
    private boolean store(int cn, String data) {
        byte[] d = data.getBytes();
        add(0x1D, '(', 'k', (d.length + 3) & 0xFF, (d.length + 3) >> 8, cn, 0x50, 0x30);
        queue.pushBack(d);
        gsk(cn, 0x51, 0x30);
        return true;
    }
}
