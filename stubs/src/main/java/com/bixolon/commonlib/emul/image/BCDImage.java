// Stand-in for Bixolon commonlib's customer display image builder: only the members this app's vendor code calls.
package com.bixolon.commonlib.emul.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.emul.EmulBuffer;

public class BCDImage extends EmulBuffer {
    private static final BCDImage instance = new BCDImage();
    private Bitmap bitmap;

    public static BCDImage getInstance() {
        return instance;
    }

    public boolean Load(Bitmap bmp) {
        bitmap = bmp;
        return bmp != null;
    }

    public boolean Load(String path) {
        return Load(BitmapFactory.decodeFile(path));
    }

    /** ESC I 'S' n m wL wH hL hH d...: store the image scaled to width x height as image n; brightness 50 keeps it as is. */
    public void MakeESCI(int index, int width, int height, int mode, int threshold, int brightness) {
        add(0x1B, 'I', 'S', index, mode, width & 0xFF, width >> 8, height & 0xFF, height >> 8);
        queue.pushBack(BXLHelper.Raster(bitmap, width, height, (brightness - 50) * 255 / 100, threshold));
    }
}
