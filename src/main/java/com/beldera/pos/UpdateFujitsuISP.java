/*
 * Runs an in-system flash programming session with a microcontroller over the Pos serial link, on
 * a dedicated looper thread. The public command methods parse chip-definition settings into static
 * fields and then post a message. The nested handler runs the matching byte-level command
 * sequence, writing with Pos.POS_Write and reading replies through a ReadThread. run must be
 * started first, because it creates both the ReadThread and the handler; until then the command
 * methods return without effect. Progress and errors are sent as broadcasts through the Context,
 * and raw traffic goes to a dump file, all through static fields shared by the outer class and the
 * handler.
 */
package com.beldera.pos;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beldera.rw.TTYTermios;
import com.beldera.utils.DataUtils;

import java.io.FileInputStream;
import java.util.Map;

public class UpdateFujitsuISP extends Thread {
    
    /**
     * Static so the static nested handler, which has no outer instance, can reach them;
     * constructing a second instance replaces them for every user.
     */
    private static Pos mPos;
    private static Context mContext;
    
    private static final int WHAT_DOWNLOAD = 1001;
    private static final int WHAT_ERASE = 1002;
    private static final int WHAT_BLANK_CHECK = 1003;
    private static final int WHAT_PROGRAM_AND_VERIFY = 1004;
    
    /**
     * Created in run; the handler reads every device reply through it and brackets each message
     * with startread and pauseread.
     */
    private static ReadThread readthread;
    /**
     * Both are overwritten by download from the BAUD and BAUD2 columns; baudrate2 is the rate the
     * port is reopened at once Cmd_Baudrate2 gets its reply.
     */
    private static int baudrate = 9600;
    private static int baudrate2 = 115200;
    /**
     * Parallel arrays filled by blank_check: entry n of each bounds one region. The handler loops
     * over startAddresses.length and indexes endAddresses with the same n, so endAddresses must be
     * at least as long.
     */
    private static int[] startAddresses;
    private static int[] endAddresses;
    
    public UpdateFujitsuISP(Pos pos, Context context)
    {
        mPos = pos;
        mContext = context;
    }
    
    /**
     * Keys into the chipdef map. Every value read through them is cast to String[], so another
     * value type throws ClassCastException in the caller; most keys use entry 0, while BAUD and
     * BAUD2 are indexed by modelindex.
     */
    public static class ChipdefConstant {
        public final static String CHIPNAME = "ChipName";
        public final static String LOADADDRESS = "LoadAddress";
        public final static String STARTADDRESS = "StartAddress";
        public final static String ENDADDRESS = "EndAddress";
        public final static String CLOCK = "Clock";
        public final static String BAUD = "Baud";
        public final static String BAUD2 = "Baud2";
        public final static String FLASHSIZE = "FlashSize";
        public final static String DOWNLOADFILE = "DownloadFile";
    }
    
    /**
     * Mutable frames shared by all instances: Cmd_Download, Cmd_Chip_Erase, Cmd_Blank_Check and
     * Cmd_Program patch bytes in place before sending, so each array keeps the last values sent.
     */
    public static class Cmd {
        public static byte[] reset = {0x18};
        public static byte[] download = {0x00, 0x00, 0x00, 0x00, 0x20, 0x00, 0x08, 0x00, 0x00, 0x28};
        public static byte[] baudrate = {0x40, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x40};
        public static byte[] e8 = {(byte) 0xE8};
        public static byte[] erase = {0x38, 0x00, 0x01, (byte) 0xFF, (byte) 0xFF};
        public static byte[] cr_data_read = {0x39, 0x11, 0x22, 0x33, 0x44};
        public static byte[] cr_data_set = {0x3A, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00};
        public static byte[] blank_check = {0x48, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        public static byte[] program = {0x08, 0x00, 0x00, 0x00, 0x00};
    }
    
    /**
     * Toggled together with the handler's own flag by setDebug.
     */
    private static boolean debug = true;
    public static final String DEBUG = "com.beldera.pos.UpdateFujitsuISP.debug";
    public static final String DEBUG_EXTRA = "com.beldera.pos.UpdateFujitsuISP.debug_extra";
    
    /**
     * Volatile so the spin in waitForHandlerReady sees the assignment made on the looper thread in
     * run.
     */
    private static volatile UpdateFujitsuISPHandler updateFujitsuISPHandler;
    /**
     * Defaults until download and erase overwrite them; Cmd_Download and Cmd_Chip_Erase read these
     * values.
     */
    private static int loadaddress = 0x20000000;
    private static int endaddress1 = 0xFFFF;
    private static String downloadfile;
    private static String programfile;
    private static String dumpfile;
    
    /**
     * Spins without sleeping until run has created the handler. Call it after start() and before
     * any command method, otherwise those methods return silently on a null handler.
     */
    public void waitForHandlerReady()
    {
        while(true) {
            if(updateFujitsuISPHandler != null)
                break;
        }
    }
    
    /**
     * Settings are parsed and stored even when the port is closed; only posting the message
     * depends on POS_IsOpen. Integer.decode accepts hex with a 0x prefix, so "0x20000000" becomes
     * 536870912, and a malformed value throws NumberFormatException to the caller.
     */
    public void download(String workpath, Map<String,Object> chipdef, int modelindex)
    {
        if(updateFujitsuISPHandler == null) return;
        if(mPos == null) return;
        
        // Plain concatenation with no separator inserted, so workpath must already end with one:
        // "/isp/" plus "boot.bin" gives "/isp/boot.bin".
        downloadfile = workpath + ((String[])chipdef.get(ChipdefConstant.DOWNLOADFILE))[0];
        debug("Download File: " + downloadfile + "\n");
        
        loadaddress = Integer.decode(((String[])chipdef.get(ChipdefConstant.LOADADDRESS))[0]);
        debug("Load Address: " + Integer.toHexString(loadaddress) + "\n");
        
        // modelindex picks the column for this model; an index past the array end throws
        // ArrayIndexOutOfBoundsException.
        baudrate = Integer.parseInt(((String[])chipdef.get(ChipdefConstant.BAUD))[modelindex]);
        baudrate2 = Integer.parseInt(((String[])chipdef.get(ChipdefConstant.BAUD2))[modelindex]);
        debug("Baudrate: " + baudrate + ", Baudrate2: " + baudrate2 + "\n");
        
        if(!mPos.POS_IsOpen()) return;
        
        Message msg = updateFujitsuISPHandler.obtainMessage();
        msg.what = WHAT_DOWNLOAD;
        updateFujitsuISPHandler.sendMessage(msg);
    }
    
    /**
     * Only the first ENDADDRESS entry is used, as the address encoded into the erase frame.
     */
    public void erase(Map<String,Object> chipdef)
    {
        if(updateFujitsuISPHandler == null) return;
        if(mPos == null) return;
        
        endaddress1 = Integer.decode(((String[])chipdef.get(ChipdefConstant.ENDADDRESS))[0]);
        debug("Erase Address: " + Integer.toHexString(endaddress1) + "\n");
        
        if(!mPos.POS_IsOpen()) return;
        
        Message msg = updateFujitsuISPHandler.obtainMessage();
        msg.what = WHAT_ERASE;
        updateFujitsuISPHandler.sendMessage(msg);
    }
    
    /**
     * Decodes every STARTADDRESS and ENDADDRESS entry, replacing the previous arrays before the
     * check is posted.
     */
    public void blank_check(Map<String,Object> chipdef)
    {
        if(updateFujitsuISPHandler == null) return;
        if(mPos == null) return;

        String[] tempStartAddress = (String[])chipdef.get(ChipdefConstant.STARTADDRESS);
        startAddresses = new int[tempStartAddress.length];
        for(int m = 0; m < tempStartAddress.length; m++) {
            startAddresses[m] = Integer.decode(tempStartAddress[m]);
        }
        
        String[] tempEndAddress = (String[])chipdef.get(ChipdefConstant.ENDADDRESS);
        endAddresses = new int[tempEndAddress.length];
        for(int n = 0; n < tempEndAddress.length; n++) {
            endAddresses[n] = Integer.decode(tempEndAddress[n]);
        }
        
        if(!mPos.POS_IsOpen()) return;
        
        Message msg = updateFujitsuISPHandler.obtainMessage();
        msg.what = WHAT_BLANK_CHECK;
        updateFujitsuISPHandler.sendMessage(msg);
    }
    
    public void program_and_verify(String workpath)
    {
        if(updateFujitsuISPHandler == null) return;
        if(mPos == null) return;
        
        if(!mPos.POS_IsOpen()) return;
        
        Message msg = updateFujitsuISPHandler.obtainMessage();
        msg.what = WHAT_PROGRAM_AND_VERIFY;
        updateFujitsuISPHandler.sendMessage(msg);
    }
    
    @Override
    public void run()
    {
        // The looper must exist before the handler is constructed, because the handler binds to
        // the current thread's looper.
        Looper.prepare();
        
        // The reader is started and ready before the handler exists, so any message the handler
        // receives finds readthread set.
        readthread = new ReadThread(mPos);
        readthread.start();
        readthread.waitforloopready();
        
        updateFujitsuISPHandler = new UpdateFujitsuISPHandler();
        
        // Blocks here dispatching messages until quit stops this looper.
        Looper.loop();
    }
    
    /**
     * Stopping the looper ends run. Clearing the handler field makes later command calls return
     * early, and the reader thread is then told to stop.
     */
    public void quit()
    {
        if(updateFujitsuISPHandler != null) {
            updateFujitsuISPHandler.getLooper().quit();
            updateFujitsuISPHandler = null;
        }
        
        if(readthread != null) {
            readthread.quit();
        }
    }

    /**
     * Sends msg as a broadcast with action DEBUG; it does nothing when logging is off or no
     * Context was given.
     */
    private void debug(String msg)
    {
        if(debug) {
            if(mContext == null) return;
            
            Intent intent = new Intent(DEBUG);
            intent.putExtra(DEBUG_EXTRA, msg);
            mContext.sendBroadcast(intent);
        }
    }
    
    /**
     * Messages run one at a time on the looper thread, so stages never overlap. Being static, it
     * works only through the outer class's static fields.
     */
    public static class UpdateFujitsuISPHandler extends Handler {
        
        public final static String UPDATE_INFO = "com.beldera.pos.UpdateFujitsuISP.UpdateFujitsuISPHandler.update_info";
        public final static String UPDATE_INFO_EXTRA_INDEX = "com.beldera.pos.UpdateFujitsuISP.UpdateFujitsuISPHandler.update_info_extra_index";
        public final static String UPDATE_INFO_EXTRA_SUM = "com.beldera.pos.UpdateFujitsuISP.UpdateFujitsuISPHandler.update_info_extra_sum";
        public final static String UPDATE_INFO_EXTRA_ARG1 = "com.beldera.pos.UpdateFujitsuISP.UpdateFujitsuISPHandler.update_info_extra_arg1";
        public final static String UPDATE_INFO_EXTRA_ARG2 = "com.beldera.pos.UpdateFujitsuISP.UpdateFujitsuISPHandler.update_info_extra_arg2";
        
        private static boolean debug = true;
        public final static String DEBUG = "com.beldera.pos.UpdateFujitsuISP.UpdateFujitsuISPHandler.debug";
        public final static String DEBUG_EXTRA = "com.beldera.UpdateFujitsuISP.UpdateFujitsuISPHandler.debug_extra";
        
        /**
         * Passed as the timeout argument to writes and reads; longtimeout is used for the replies
         * to CR data, erase, blank check and program commands.
         */
        int timeout = 2000;
        int longtimeout = 5000;
        
        /**
         * Filled by the download stage and read by Cmd_Download; both persist between messages.
         */
        byte[] downloadfiledata = null;
        int binflen = 0;
        
        @Override
        public void handleMessage(Message msg)
        {
            if(readthread == null) return;
            
            // The reader is active only while a stage runs. Every break exits just the switch, so
            // pauseread is reached after whichever case ran.
            readthread.startread();
            
            switch(msg.what)
            {
                case WHAT_DOWNLOAD:
                    debug("Stage: Download\n");
                    if(downloadfile == null) { debug("Error: download file point to null\n"); break; }
                    
                    try {
                        FileInputStream fs = new FileInputStream(downloadfile);
                        // The length comes from available(), and the whole array is filled with a
                        // single read call.
                        binflen = fs.available();
                        downloadfiledata = new byte[binflen];
                        fs.read(downloadfiledata, 0, binflen);
                        fs.close();
                        debug("Read download file success\n");
                        // Byte 7 of the image is overwritten before sending. A file shorter than 8
                        // bytes throws here and is reported by the catch as a read error.
                        downloadfiledata[7] = 0x01;
                    } catch (Exception e){
                        debug("Error: Exception in read download file\n");
                        break;
                    }
                    
                    // Each step logs its own failure and returns false, which stops the chain:
                    // reset, send image, reset, switch rate, then the E8 command.
                    if(Cmd_Reset()) {
                        if(Cmd_Download()) {
                            if(Cmd_Reset()) {
                                if(Cmd_Baudrate2()) {
                                    int m;
                                    // E8 is tried up to three times. If it succeeds on the third
                                    // try, m is 2 and the stage completes; m reaches 3 only when
                                    // all attempts failed.
                                    for(m = 0; m < 3; m++) {
                                        if(Cmd_E8())
                                            break;
                                    }

                                    if(m == 3) break;

                                    debug("Download Stage End\n");
                                }
                            }
                        }
                    }
                    break;
                    
                case WHAT_ERASE:
                    int m;
                    // Same three-try pattern: erase is sent only after one CR data read succeeds.
                    // The erase result is not acted on beyond what Cmd_Chip_Erase logs.
                    for(m = 0; m < 3; m++) {
                        if(Cmd_CR_Data_Read()) {
                            break;
                        }
                    }
                    
                    if(m == 3) break;
                    
                    Cmd_Chip_Erase();
                    break;
                    
                case WHAT_BLANK_CHECK:
                    // stops at the first region that is not blank
                    int n;
                    // The end address is passed plus one, so a region 0x0000–0xFFFF is sent with
                    // end 0x10000. With empty arrays the loop never runs and the flash is reported
                    // blank.
                    for(n = 0; n < startAddresses.length; n++) {
                        if(!Cmd_Blank_Check(startAddresses[n], (endAddresses[n] + 1)))
                            break;
                    }
                    
                    if(n == startAddresses.length) {
                        debug("The Flash is blank");
                    }
                    break;
                    
                case WHAT_PROGRAM_AND_VERIFY:
                    break;
            }
            
            readthread.pauseread();
        }
        
        /**
         * Clears stale input, sends the one-byte reset frame and accepts only a single reply byte
         * equal to 0x11.
         */
        private boolean Cmd_Reset()
        {
            byte[] recdata = new byte[128];
            int ret = -1;
            
            readthread.clear();
            ret = mPos.POS_Write(Cmd.reset, 0, Cmd.reset.length, timeout);
            if(ret != 1) {
                debug("Error: Write Reset Command Error - ret=" + ret + "\n");
                return false;
            }
            dumpWrite(ret, Cmd.reset);
            
            ret = readthread.read(recdata, 0, 1, timeout);
            if(ret != 1) {
                debug("Error: Reset Rec Transfer Failed - ret=" + ret + "\n");
                return false;
            } else {
                if(recdata[0] == 0x11) {
                    debug("Reset\n");
                    dumpRead(ret, recdata);
                } else {
                    debug("Error: Reset fault\n");
                    return false;
                }
            }

            return true;
        }
        
        /**
         * Sends a 10-byte header, waits for a reply, streams the image, then sends its checksum
         * and waits for the final status.
         */
        private boolean Cmd_Download()
        {
            byte[] recdata = new byte[128];
            int ret = -1;
            int i = 0;
            
            // Header layout: byte 0 is zero, bytes 1–4 hold loadaddress little-endian, bytes 5–8
            // hold binflen little-endian, and byte 9 is the 8-bit wrapping sum of bytes 0–8. For
            // 0x20000000 and length 0x1000 the bytes are 00 00 00 00 20 00 10 00 00, with sum
            // 0x30.
            Cmd.download[0] = 0x00;
            Cmd.download[1] = (byte)((loadaddress >>  0) & 0xff);
            Cmd.download[2] = (byte)((loadaddress >>  8) & 0xff);
            Cmd.download[3] = (byte)((loadaddress >> 16) & 0xff);
            Cmd.download[4] = (byte)((loadaddress >> 24) & 0xff);
            Cmd.download[5] = (byte)((binflen >>  0) & 0xff);
            Cmd.download[6] = (byte)((binflen >>  8) & 0xff);
            Cmd.download[7] = (byte)((binflen >> 16) & 0xff);
            Cmd.download[8] = (byte)((binflen >> 24) & 0xff);
            Cmd.download[9] = 0x00;
            for(i = 0; i <= 8; i ++)
                Cmd.download[9] += Cmd.download[i];

            readthread.clear();
            ret = mPos.POS_Write(Cmd.download, 0, Cmd.download.length, timeout);
            if(ret != Cmd.download.length) {
                debug("Error: Write Download Command Failed - ret=" + ret + "\n");
                return false;
            }
            dumpWrite(ret, Cmd.download);

            // ret is not compared here. recdata is freshly zeroed, so if the read stores nothing
            // the byte stays 0 and lands in the unknown-error branch.
            ret = readthread.read(recdata, 0, 1, timeout);
            if(recdata[0] == 0x01) {
                debug("Starting Download\n");
                dumpRead(ret, recdata);
            } else {
                if(recdata[0] == 0x02) {
                    debug("Error: Sum Error\n");
                    return false;
                } else if(recdata[0] == 0x04) {
                    debug("Error: Command Error\n");
                    return false;
                } else {
                    debug("Error: Unknow Error\n");
                    return false;
                }
            }

            // recdata[0] is reused as the running 8-bit sum of the image. Bytes go out one per
            // write so a progress broadcast follows each byte.
            recdata[0] = 0x00;
            for(i = 0; i < downloadfiledata.length; i ++) {
                recdata[0] += downloadfiledata[i]; // SUM
                
                ret = mPos.POS_Write(downloadfiledata, i, 1, timeout);
                if(ret != 1) {
                    debug("Error: Write Download File Failed - ret=" + ret + "\n");
                    break;
                }
                updateInfo(i, downloadfiledata.length, "", "");
                dumpWrite(ret, DataUtils.getSubBytes(downloadfiledata, i, ret));
            }
            // A write failure leaves i short of the length, and listeners then get
            // Integer.MIN_VALUE as the index.
            if(i != downloadfiledata.length) {
                updateInfo(Integer.MIN_VALUE, downloadfiledata.length, "", "");
                return false;
            }

            // The sum byte is sent after the image; the device answers 0x01 for success or 0x02,
            // logged as a sum error.
            readthread.clear();
            ret = mPos.POS_Write(recdata, 0, 1, timeout);
            if(ret != 1) {
                debug("Error: Write Download File Sum Failed - ret=" + ret + "\n");
                return false;
            }
            dumpWrite(ret, DataUtils.getSubBytes(recdata, 0, 1));

            ret = readthread.read(recdata, 0, 1, timeout);
            if(ret != 1) {
                debug("Download Transfer Error - ret=" + ret + "\n");
                return false;
            } else {
                if(recdata[0] == 0x01) {
                    debug("Download Success\n");
                    dumpRead(ret, recdata);
                } else if(recdata[0] == 0x02) {
                    debug("Error: Sum Error\n");
                    return false;
                } else {
                    debug("Unknow Download Error - ret=" + ret + "\n");
                    return false;
                }
            }
            
            return true;
        }

        /**
         * Sends the baud frame as stored, since no code patches it, and requires the reply 0x31.
         * The port is reopened at baudrate2 only afterwards, so the reply is read at the old rate;
         * the result of open does not change the return value.
         */
        private boolean Cmd_Baudrate2() {
            byte[] recdata = new byte[128];
            int ret = -1;

            readthread.clear();
            ret = mPos.POS_Write(Cmd.baudrate, 0, Cmd.baudrate.length, timeout);
            if(ret != Cmd.baudrate.length) {
                debug("Error: Write Baudrate Command Error - ret=" + ret + "\n");
                return false;
            }
            dumpWrite(ret, Cmd.baudrate);
            
            ret = readthread.read(recdata, 0, 1, timeout);
            if(ret != 1) {
                debug("Baudrate Transfer Error - ret=" + ret + "\n");
                return false;
            } else {
                if(recdata[0] == 0x31) {
                    dumpRead(ret, recdata);
                } else {
                    debug("Error: Baudrate Command Error - rec=" + Integer.toHexString(recdata[0] & 0xff) + "\n");
                    return false;
                }
            }

            open(baudrate2, TTYTermios.Parity.NONE);
            dump("\r\n baudrate2");

            return true;
        }
        
        /**
         * Same write-then-one-byte pattern as the baud command, also accepting only 0x31; the
         * download stage retries it.
         */
        private boolean Cmd_E8 (){
            byte[] recdata = new byte[128];
            int ret = -1;
            
            readthread.clear();
            ret = mPos.POS_Write(Cmd.e8, 0, Cmd.e8.length, timeout);
            if(ret != Cmd.e8.length) {
                debug("Error: Write E8 Command Error - ret=" + ret + "\n");
                return false;
            }
            dumpWrite(ret, Cmd.e8);
            
            ret = readthread.read(recdata, 0, 1, timeout);
            if(ret != 1) {
                debug("E8 Transfer Error - ret=" + ret + "\n");
                return false;
            } else {
                if(recdata[0] == 0x31) {
                    dumpRead(ret, recdata);
                } else {
                    debug("Error: E8 Command Error - rec=" + Integer.toHexString(recdata[0] & 0xff) + "\n");
                    return false;
                }
            }
            
            return true;
        }
        
        /**
         * Expects exactly six reply bytes: first 0x30 and last 0x31 is success, and first 0x30
         * with last 0x34 is logged as a read error.
         */
        private boolean Cmd_CR_Data_Read() {
            byte[] recdata = new byte[128];
            int ret = -1;
            
            readthread.clear();
            ret = mPos.POS_Write(Cmd.cr_data_read, 0, Cmd.cr_data_read.length, timeout);
            if(ret != Cmd.cr_data_read.length) {
                debug("Error: Write CR Data Read Command Error - ret=" + ret + "\n");
                return false;
            }
            dumpWrite(ret, Cmd.cr_data_read);
            
            ret = readthread.read(recdata, 0, 6, longtimeout);
            if(ret != 6) {
                debug("Cr Data Read Transfer Error - ret=" + ret + "\n");
                return false;
            } else {
                if(recdata[0] == 0x30 && recdata[5] == 0x31) {
                    debug("Cr Data Read Success\n");
                    dumpRead(ret, recdata);
                } else if(recdata[0] == 0x30 && recdata[5] == 0x34) {
                    debug("Cr Data Read Error\n");
                    return false;
                } else {
                    debug("Unknow Cr Data Read Error - ret=" + ret + "\n");
                    return false;
                }
            }
            
            return true;
        }

        private boolean Cmd_Chip_Erase() {
            byte[] recdata = new byte[128];
            int ret = -1;

            // Bytes 1–4 carry endaddress1 little-endian, and byte 0 is kept. For 0x1FFFF the frame
            // becomes 38 FF FF 01 00.
            Cmd.erase[1] = (byte)((endaddress1 >>  0) & 0xff);
            Cmd.erase[2] = (byte)((endaddress1 >>  8) & 0xff);
            Cmd.erase[3] = (byte)((endaddress1 >> 16) & 0xff);
            Cmd.erase[4] = (byte)((endaddress1 >> 24) & 0xff);
            
            readthread.clear();
            ret = mPos.POS_Write(Cmd.erase, 0, Cmd.erase.length, timeout);
            if(ret != Cmd.erase.length) {
                debug("Error: Write Erase Command Error - ret=" + ret + "\n");
                return false;
            }
            dumpWrite(ret, Cmd.erase);
            
            // The reply is two bytes: 0x30 0x31 means success, and 0x30 0x34 is logged as an erase
            // error.
            ret = readthread.read(recdata, 0, 2, longtimeout);
            if(ret != 2) {
                debug("Erase Transfer Error - ret=" + ret + "\n");
                return false;
            } else {
                if(recdata[0] == 0x30 && recdata[1] == 0x31) {
                    debug("Erase Success\n");
                    dumpRead(ret, recdata);
                } else if(recdata[0] == 0x30 && recdata[1] == 0x34) {
                    debug("Erase Error\n");
                    return false;
                } else {
                    debug("Unknow Erase Error - ret=" + ret + "\n");
                    return false;
                }
            }
            
            return true;
        }
        
        /**
         * Sends the stored frame unchanged; of the two-byte replies, 0x30 0x31 is success and 0x30
         * 0x32 is logged as an error.
         */
        private boolean Cmd_CR_Data_Set() {
            byte[] recdata = new byte[128];
            int ret = -1;
            
            readthread.clear();
            ret = mPos.POS_Write(Cmd.cr_data_set, 0, Cmd.cr_data_set.length, timeout);
            if(ret != Cmd.cr_data_set.length) {
                debug("Error: Write CR Data Set Command Error - ret=" + ret + "\n");
                return false;
            }
            dumpWrite(ret, Cmd.cr_data_set);
            
            ret = readthread.read(recdata, 0, 2, longtimeout);
            if(ret != 2) {
                debug("Cr Data Set Transfer Error - ret=" + ret + "\n");
                return false;
            } else {
                if(recdata[0] == 0x30 && recdata[1] == 0x31) {
                    debug("Cr Data Set Success\n");
                    dumpRead(ret, recdata);
                } else if(recdata[0] == 0x30 && recdata[1] == 0x32) {
                    debug("Cr Data Set Error\n");
                    return false;
                } else {
                    debug("Unknow Cr Data Set Error - ret=" + ret + " " + Integer.toHexString(recdata[0] & 0xFF) + " " + Integer.toHexString(recdata[1] & 0xFF) + "\n");
                    return false;
                }
            }
            
            return true;
        }

        private boolean Cmd_Blank_Check(int startaddress, int endaddress) {
            byte[] recdata = new byte[128];
            int ret = -1;

            // Byte 0 is rewritten each call. Bytes 1–4 hold the start address and bytes 5–8 the
            // end address, both little-endian.
            Cmd.blank_check[0] = 0x48;
            Cmd.blank_check[1] = (byte)((startaddress >>  0) & 0xff);
            Cmd.blank_check[2] = (byte)((startaddress >>  8) & 0xff);
            Cmd.blank_check[3] = (byte)((startaddress >> 16) & 0xff);
            Cmd.blank_check[4] = (byte)((startaddress >> 24) & 0xff);
            Cmd.blank_check[5] = (byte)((endaddress >>  0) & 0xff);
            Cmd.blank_check[6] = (byte)((endaddress >>  8) & 0xff);
            Cmd.blank_check[7] = (byte)((endaddress >> 16) & 0xff);
            Cmd.blank_check[8] = (byte)((endaddress >> 24) & 0xff);

            readthread.clear();
            ret = mPos.POS_Write(Cmd.blank_check, 0, Cmd.blank_check.length, timeout);
            if(ret != Cmd.blank_check.length) {
                debug("Error: Write Blank Check Command Error - ret=" + ret + "\n");
                return false;
            }
            dumpWrite(ret, Cmd.blank_check);

            ret = readthread.read(recdata, 0, 2, longtimeout);
            if(ret != 2) {
                debug("Blank Check Cmd Transfer Error - ret=" + ret + "\n");
                return false;
            } else {
                if(recdata[0] == 0x30 && recdata[1] == 0x31) {
                    debug("Blank Check Success\n");
                    dumpRead(ret, recdata);
                } else if(recdata[0] == 0x30 && recdata[1] == 0x34) {
                    debug("Blank Check Error\n");
                    return false;
                } else {
                    debug("Unknow Blank Check Error - ret=" + ret + " " + Integer.toHexString(recdata[0] & 0xFF) + " " + Integer.toHexString(recdata[1] & 0xFF) + "\n");
                    return false;
                }
            }

            return true;
        }

        /**
         * Two phases: the header with the start address must be answered by 0x30 0x31 before the
         * whole data array is sent in one write. The second status returns false only for an
         * unrecognised pair; 0x34 and 0x35 replies are reported through debug.
         */
        private boolean Cmd_Program(int startaddress, byte[] programdatafile){
            byte[] recdata = new byte[128];
            int ret = -1;
            
            Cmd.program[0] = 0x08;
            Cmd.program[1] = (byte)((startaddress >>  0) & 0xff);
            Cmd.program[2] = (byte)((startaddress >>  8) & 0xff);
            Cmd.program[3] = (byte)((startaddress >> 16) & 0xff);
            Cmd.program[4] = (byte)((startaddress >> 24) & 0xff);

            readthread.clear();
            ret = mPos.POS_Write(Cmd.program, 0, Cmd.program.length, timeout);
            if(ret != Cmd.program.length) {
                debug("Error: Write Program Command Error - ret=" + ret + "\n");
                return false;
            }
            dumpWrite(ret, Cmd.program);

            ret = readthread.read(recdata, 0, 2, longtimeout);
            if(ret != 2) {
                debug("Program Cmd Transfer Error - ret=" + ret + "\n");
                return false;
            } else {
                if(recdata[0] == 0x30 && recdata[1] == 0x31) {
                    debug("Ready\n");
                    dumpRead(ret, recdata);
                } else {
                    debug("Unknow Program Cmd Error - ret=" + ret + " " + Integer.toHexString(recdata[0] & 0xFF) + " " + Integer.toHexString(recdata[1] & 0xFF) + "\n");
                    return false;
                }
            }
            
            readthread.clear();
            ret = mPos.POS_Write(programdatafile, 0, programdatafile.length, longtimeout);
            if(ret != programdatafile.length) {
                debug("Error: Write Program Data Error - ret=" + ret + "\n");
                return false;
            }
            dumpWrite(ret, programdatafile);
            
            ret = readthread.read(recdata, 0, 2, longtimeout);
            if(ret != 2) {
                debug("Program Data Transfer Error - ret=" + ret + "\n");
                return false;
            } else {
                if(recdata[0] == 0x30 && recdata[1] == 0x31) {
                    debug("Program Data Sended\n");
                } else if(recdata[0] == 0x30 && recdata[1] == 0x34) {
                    debug("Program Data Write Error\n");
                } else if(recdata[0] == 0x30 && recdata[1] == 0x35) {
                    debug("Program Data CRC Error\n");
                } else {
                    debug("Unknow Program Data Transfer Error - ret=" + ret + " " + Integer.toHexString(recdata[0] & 0xFF) + " " + Integer.toHexString(recdata[1] & 0xFF) + "\n");
                    return false;
                }
                dumpRead(ret, recdata);
            }

            return true;
        }
        
        private void open(int baudrate, TTYTermios.Parity parity) {
            if(mPos == null) return;

            // The previous settings are kept and passed to pl2303_open along with the new ones: 8
            // data bits, one stop bit, no flow control. A return code of 0 is logged as success.
            TTYTermios oldtermios = mPos.serialPort.termios;
            mPos.serialPort.termios = new TTYTermios(baudrate, TTYTermios.FlowControl.NONE, parity, TTYTermios.StopBits.ONE, 8);
            int code = mPos.mSerial.pl2303_open(mPos.serialPort, oldtermios);
            if(code == 0)
                debug(System.currentTimeMillis() + ": 打开成功(" + mPos.serialPort.termios.baudrate + " " + mPos.serialPort.termios.parity + ")\n");
            else
                debug(System.currentTimeMillis() + ": 打开失败(" + code + ")\n");
        }
        
        /**
         * Static because dumpfile is shared by every dump call, including ones made before any
         * handler exists.
         */
        public static void setDumpFile(String filename)
        {
            dumpfile = filename;
        }

        /**
         * Does nothing without a Pos; otherwise the text and the current dumpfile go to
         * POS_WriteToFile.
         */
        private void dump(String data)
        {
            if(mPos != null)
                mPos.POS_WriteToFile(data, dumpfile);
        }
        
        private void dumpWrite(int size, byte[] data)
        {
            dump("\r\nWrite(" + size + "): " + DataUtils.bytesToStr(data));
        }
        
        /**
         * Only the first size bytes of the buffer are logged, so unused buffer space never appears
         * in the dump.
         */
        private void dumpRead(int size, byte[] data)
        {
            dump("\r\n Read(" + size + "): " + DataUtils.bytesToStr(DataUtils.getSubBytes(data, 0, size)));
        }
        
        public void setDebug(boolean d)
        {
            // Sets both the handler's flag and the outer class's flag, so both loggers switch
            // together.
            UpdateFujitsuISP.debug = debug = d;
        }
        
        private void debug(String msg)
        {
            if(debug) {
                if(mContext == null) return;

                Intent intent = new Intent(DEBUG);
                intent.putExtra(DEBUG_EXTRA, msg);
                mContext.sendBroadcast(intent);
            }
        }
        
        /**
         * Listeners receive the byte index and the total; Cmd_Download sends Integer.MIN_VALUE as
         * the index to mark a failed transfer.
         */
        private void updateInfo(int index, int sum, String arg1, String arg2)
        {
            if(mContext == null) return;

            Intent intent = new Intent(UPDATE_INFO);
            intent.putExtra(UPDATE_INFO_EXTRA_INDEX, index);
            intent.putExtra(UPDATE_INFO_EXTRA_SUM, sum);
            mContext.sendBroadcast(intent);
        }
    }
}
