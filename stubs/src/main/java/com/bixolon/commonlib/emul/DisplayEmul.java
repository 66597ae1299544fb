// Stand-in for Bixolon commonlib's customer display emulation: only the members this app's vendor code calls.
package com.bixolon.commonlib.emul;

public class DisplayEmul extends EmulBuffer {
    private static final DisplayEmul instance = new DisplayEmul();

    public static DisplayEmul getInstance() {
        return instance;
    }

    /** ESC = n: the bytes that follow go to peripheral n. */
    public void AddESCEqual_SelectDevice(byte device) {
        add(0x1B, '=', device);
    }

    public void AddESCAt_Initialize() {
        add(0x1B, '@');
    }

    public void AddFF_ClearScreen() {
        add(0x0C);
    }

    /** ESC Q A|B d... CR: the first len characters on line 0 (upper) or 1 (lower). */
    public void AddESCQ_WriteCharacters(int line, String data, int len) {
        add(0x1B, 'Q', 'A' + line);
        queue.pushBack(data.substring(0, len).getBytes());
        add(0x0D);
    }

    /** ESC I 'D' n xL xH yL yH: show stored image n at x, y (BCDImage stores it with ESC I 'S'). */
    public void AddESCI_ImageDisplay(int index, int x, int y) {
        add(0x1B, 'I', 'D', index, x & 0xFF, x >> 8, y & 0xFF, y >> 8);
    }

    public void AddESCI_ImageClear(int index) {
        add(0x1B, 'I', 'C', index);
    }

    public void AddESCI_ImageClearAll() {
        add(0x1B, 'I', 'A');
    }
}
