// Stand-in for the beldera POS SDK's ReadThread: buffers what the port sends while reading is on.
package com.beldera.pos;

import java.io.ByteArrayOutputStream;

class ReadThread extends Thread {
    private final Pos pos;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile boolean running = true, reading, ready;

    ReadThread(Pos pos) {
        this.pos = pos;
        setDaemon(true);
    }

    @Override
    public void run() {
        ready = true;
        byte[] buf = new byte[64];
        while (running) {
            int n = reading ? pos.POS_Read(buf, 0, buf.length, 50) : 0;
            if (n > 0) {
                synchronized (received) {
                    received.write(buf, 0, n);
                    received.notifyAll();
                }
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    void waitforloopready() {
        while (!ready) Thread.yield();
    }

    void startread() {
        reading = true;
    }

    void pauseread() {
        reading = false;
    }

    void quit() {
        running = false;
    }

    void clear() {
        synchronized (received) {
            received.reset();
        }
    }

    /** Waits up to timeout ms for count bytes; returns how many it took, taking them off the buffer. */
    int read(byte[] buffer, int offset, int count, int timeout) {
        long end = System.currentTimeMillis() + timeout;
        synchronized (received) {
            try {
                for (long left = timeout; received.size() < count && left > 0; left = end - System.currentTimeMillis())
                    received.wait(left);
            } catch (InterruptedException e) {
                return -1;
            }
            byte[] all = received.toByteArray();
            int n = Math.min(count, all.length);
            System.arraycopy(all, 0, buffer, offset, n);
            received.reset();
            received.write(all, n, all.length - n);
            return n;
        }
    }
}
