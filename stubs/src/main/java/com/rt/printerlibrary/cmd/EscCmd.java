// Stand-in for the RT printer library's EscCmd (ESC/POS builder): only the members this app calls.
package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.utils.BitmapUtil;
import java.io.ByteArrayOutputStream;

public class EscCmd {
    private final ByteArrayOutputStream cmds = new ByteArrayOutputStream();

    public byte[] getHeaderCmd() {
        return new byte[]{0x1B, 0x40};
    }

    public byte[] getLFCRCmd() {
        return new byte[]{0x0A, 0x0D};
    }

    public byte[] getSelfTestCmd() {
        return new byte[]{0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02};
    }

    public byte[] getBitmapCmd(BitmapSetting setting, Bitmap bitmap) {
        int limit = setting.getBimtapLimitWidth();
        BitmapUtil util = new BitmapUtil();
        if (limit == 0 || limit == bitmap.getWidth()) {
            return util.GetESCBitmapPrintCmd(bitmap);
        }
        return util.GetESCBitmapTimesPrintCmd(bitmap, limit / (float) bitmap.getWidth());
    }

    public void append(byte[] cmd) {
        cmds.write(cmd, 0, cmd.length);
    }

    public byte[] getAppendCmds() {
        return cmds.toByteArray();
    }
}
