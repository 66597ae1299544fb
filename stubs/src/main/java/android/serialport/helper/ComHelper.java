// Stand-in for android.serialport.helper's ComHelper: the serial port is the stream of a device node.
package android.serialport.helper;

import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ComHelper {
    /** The device node the port writes to. */
    public static String device = "/dev/ttyS1";
    private OutputStream out;

    public ComHelper(Handler handler) {
        try {
            out = new FileOutputStream(device);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A port over another stream, e.g. the Bluetooth twin's socket. */
    public ComHelper(OutputStream out) {
        this.out = out;
    }

    public boolean isActive() {
        return out != null;
    }

    public void write(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    public void closeSerial() {
        try {
            if (out != null) out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        out = null;
    }
}
