// Stand-in for the Zebra Link-OS SDK's ZebraImageFactory: only the members this app calls.
package com.zebra.sdk.graphics;

import android.graphics.Bitmap;

public class ZebraImageFactory {
    public static ZebraImageI getImage(Bitmap bitmap) {
        return new Image(bitmap);
    }

    public static class Image implements ZebraImageI {
        public final Bitmap bitmap;

        Image(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getWidth() {
            return bitmap.getWidth();
        }

        public int getHeight() {
            return bitmap.getHeight();
        }
    }
}
