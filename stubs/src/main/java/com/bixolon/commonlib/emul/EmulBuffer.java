// Stand-in for the command buffer that Bixolon commonlib's emulation classes share: only the members this app's vendor code calls.
package com.bixolon.commonlib.emul;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.queue.BXLQueue;

public class EmulBuffer {
    protected final BXLQueue queue = new BXLQueue();

    public void BufferClear() {
        queue.clearQueue();
    }

    public int BufferSize() {
        return queue.size();
    }

    public byte[] Buffer() {
        return queue.getBuffer();
    }

    public byte[] PopAll() {
        return queue.popAll();
    }

    public void PushBack(byte[] data, int len) {
        queue.pushBack(BXLHelper.Copy(data, len));
    }

    protected int add(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        return queue.pushBack(b);
    }
}
