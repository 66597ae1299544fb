// Stand-in for Bixolon commonlib's ESC/POS emulation: only the members this app's vendor code calls.
package com.bixolon.commonlib.emul;

public class EscPosEmul extends EmulBuffer {
    private static final EscPosEmul instance = new EscPosEmul();

    public static EscPosEmul getInstance() {
        return instance;
    }

    /** ESC p m t1 t2: drawer kick pulse on pin m, on t1 x 2 ms, off t2 x 2 ms. */
    public long AddESCp_GeneratePulse(int pin, int on, int off) {
        return add(0x1B, 'p', pin, on, off);
    }

    /** GS V m: cut the paper (0 full, 1 partial). */
    public void AddBSV_Cutting(byte mode) {
        add(0x1D, 'V', mode);
    }
}
