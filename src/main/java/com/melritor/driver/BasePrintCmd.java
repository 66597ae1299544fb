/*
 * Turns print requests into command bytes and text lines for several printer languages and passes
 * each one to the subclass through the abstract WriteCmd overloads. The outputs are escape-style
 * byte sequences and barcode blocks, TSC keyword lines joined by commas, CPCL lines joined by
 * spaces, ZPL fragments, network and Wi-Fi setup frames, and raster images. Most methods build one
 * command and write it at once, so the printer receives commands in the order they are called.
 * CPCL builders also copy their text into sbCmdStr, which Cpcl_Begin resets and Cpcl_endPro logs.
 * Image printing runs in PrintImageTask, which writes from an AsyncTask worker thread, and the
 * stored task reference gates both printImage and defineNVLogo.
 */
package com.melritor.driver;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.serialport.helper.FuncUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Subclasses supply only the WriteCmd overloads. Every command method here sends its bytes or text
 * through them, so the transport, how String commands are encoded and any buffering are all
 * decided by the subclass.
 */
public abstract class BasePrintCmd {
    /**
     * Connection state codes that are compared against mState. InitPrinter is the only method here
     * that tests one of them, STATE_CONNECTED.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_LISTEN = 3;
    /**
     * Charset name that printString passes to String.getBytes. A name the platform does not
     * support makes getBytes throw, printString catches that, and nothing is written.
     */
    protected String mCharsetName = "";
    /**
     * Last image task started. printImage and defineNVLogo refuse new work while it reports
     * RUNNING, but every printImage overload except the callback one sets this back to null right
     * after execute, so only a task from the callback overload is seen by that check.
     */
    protected PrintImageTask mPrintImageTask;
    /**
     * Read only by InitPrinter. No code in this class assigns it, so it keeps its default of 0
     * (STATE_NONE) until a subclass sets it.
     */
    protected int mState;

    private final String TAG = "BasePrintCmd";

    /**
     * All commands built in this class end up here: the byte overloads take binary sequences and
     * the String overloads take text command lines. How strings turn into bytes, and what the
     * isarrayCopy and isNv arguments change, is up to the implementing subclass.
     */
    abstract public void WriteCmd(byte[] buf);

    abstract public void WriteCmd(byte[] buf, int isarrayCopy);

    abstract public void WriteCmd(String str);

    abstract public void WriteCmd(String str, boolean isNv);


    /**
     * Debug transcript of CPCL text. Cpcl_Begin empties it and writes the job header, later CPCL
     * builders append what they send, and Cpcl_endPro adds the closing lines and logs it.
     * Cpcl_Align, CPCL_SETMAG, CPCL_BOX and Cpcl_ExecCMD write without appending, so the
     * transcript can differ from what was written.
     */
    public StringBuffer sbCmdStr = new StringBuffer("");
    /**
     * Nothing reassigns this, so every CPCL builder that tests it also records into sbCmdStr.
     */
    private boolean isDebug = true;

    /**
     * Mutable statics shared by every instance. Cpcl_Begin reads them on each call, so changing
     * one affects the header of every later CPCL job from any instance.
     */
    public static String Lateral_Resolution = "200";
    public static String Vertical_Resolution = "200";
    public static final String CPCL_CMD_GAPSENSE = "GAP-SENSE";
    public static final String CPCL_CMD_BARSENSE = "BAR-SENSE";

    /**
     * Writes, then blocks the calling thread for 100 ms before returning. An interrupted sleep, or
     * any exception thrown from WriteCmd, is only printed and never reaches the caller.
     */
    public void WakeUpPritner() {
        try {
            WriteCmd(new byte[]{});
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the two-byte sequence only when mState equals STATE_CONNECTED and returns whether it
     * did. In any other state nothing is written and the result is false.
     */
    public boolean InitPrinter() {
        byte[] bs = new byte[]{0x1b, 0x40};
        if (mState == STATE_CONNECTED) {
            WriteCmd(bs);
            return true;
        }
        return false;
    }

    /**
     * 启动TSC指令
     **/
    public void Tsc_Begin() {
        // Delegates to Begin, so TSC callers get the same wake-then-initialize sequence.
        this.Begin();
    }

    /**
     * 启动指令
     */
    public void Begin() {
        // Wakes first, so the 100 ms pause has passed before the initialize bytes go out. The
        // boolean from InitPrinter is dropped, so when mState is not STATE_CONNECTED only the wake
        // write happens and the caller is not told.
        WakeUpPritner();
        InitPrinter();
    }

    public void SetDefaultSetting() {
        WriteCmd(new byte[]{});
    }

    public void LF() {
        WriteCmd(new byte[]{});
    }

    public void CR() {
        WriteCmd(new byte[]{});
    }

    public void LFCR() {
        WriteCmd(new byte[]{});
    }

    public void SelftestPrint() {
        WriteCmd(new byte[]{});
    }

    /**
     * Four bytes: the two-byte header, then the caller's two counts unchanged.
     */
    public void Beep(byte PulseOnCount, byte OffCount) {
        byte[] bs = new byte[]{0x1b, 0x42, PulseOnCount, OffCount};
        WriteCmd(bs);
    }

    public void StatusInquiry() {
        WriteCmd(new byte[]{});
    }

    /**
     * Three bytes: a fixed pair and the spacing value, sent without a range check.
     */
    public void SetRightSpacing(byte spacing) {
        byte[] bs = new byte[]{0x1b, 0x20, spacing};
        WriteCmd(bs);
    }

    /**
     * Callers split a 16-bit position into low and high bytes themselves. For example 300 becomes
     * pos_L 44 and pos_H 1, since 1*256+44 = 300.
     */
    public void SetAbsolutePrintPosition(byte pos_L, byte pos_H) {
        byte[] bs = new byte[]{0x1b, 0x24, pos_L, pos_H};
        WriteCmd(bs);
    }

    /**
     * Same low/high byte split as SetAbsolutePrintPosition. Only the second header byte differs.
     */
    public void SetRelativePrintPosition(byte pos_L, byte pos_H) {
        byte[] bs = new byte[]{0x1b, 0x5c, pos_L, pos_H};
        WriteCmd(bs);
    }

    public void SetDefaultLineSpacing() {
        WriteCmd(new byte[]{});
    }

    /**
     * The SpacePoint byte follows a fixed pair. Because it is a signed Java byte, callers pass
     * values from 128 to 255 as negative numbers or with a cast.
     */
    public void SetLineSpacing(byte SpacePoint) {
        byte[] bs = new byte[]{0x1b, 0x33, SpacePoint};
        WriteCmd(bs);
    }

    /**
     * Low byte first, then high byte, as in the position setters. A left margin of 520 is passed
     * as 8 and 2.
     */
    public void SetLeftStartSpacing(byte pos_L, byte pos_H) {
        byte[] bs = new byte[]{0x1d, 0x4c, pos_L, pos_H};
        WriteCmd(bs);
    }

    /**
     * The width is split into two bytes like the margin, for example 576 becomes width_L 64 and
     * width_H 2.
     */
    public void SetAreaWidth(byte width_L, byte width_H) {
        byte[] bs = new byte[]{0x1d, 0x57, width_L, width_H};
        WriteCmd(bs);
    }

    public void SetChineseMode() {
        WriteCmd(new byte[]{});
    }

    /**
     * Like the other one-argument setters below, the byte n is sent unchecked after a fixed
     * two-byte header, so its valid range is whatever the printer accepts.
     */
    public void SetCharacterPrintMode(byte n) {
        byte[] bs = new byte[]{0x1b, 0x21, n};
        WriteCmd(bs);
    }

    public void SetUnderline(byte setvalue) {
        byte[] bs = new byte[]{0x1b, 0x2d, setvalue};
        WriteCmd(bs);
    }

    public void SetBold(byte setvalue) {
        byte[] bs = new byte[]{0x1b, 0x45, setvalue};
        WriteCmd(bs);
    }

    public void SetCharacterFont(byte n) {
        byte[] bs = new byte[]{0x1b, 0x4d, n};
        WriteCmd(bs);
    }

    /**
     * SetRotate and SetPrintRotate send the same three-byte shape with different header pairs, so
     * the two are not interchangeable.
     */
    public void SetRotate(byte isRota) {
        byte[] bs = new byte[]{0x1b, 0x56, isRota};
        WriteCmd(bs);
    }

    public void SetPrintRotate(byte isRota) {
        byte[] bs = new byte[]{0x1f, 0x6a, isRota};
        WriteCmd(bs);
    }

    public void SetAlignMode(byte n) {
        byte[] bs = new byte[]{0x1b, 0x61, n};
        WriteCmd(bs);
    }

    public void SetInvertPrint(byte Open) {
        byte[] bs = new byte[]{0x1b, 0x7b, Open};
        WriteCmd(bs);
    }

    public void SetFontEnlarge(byte n) {
        byte[] bs = new byte[]{0x1d, 0x21, n};
        WriteCmd(bs);
    }

    public void SetBlackReversePrint(byte Open) {
        byte[] bs = new byte[]{0x1d, 0x42, Open};
        WriteCmd(bs);
    }

    public void SetChineseCharacterMode(byte n) {
        byte[] bs = new byte[]{0x1c, 0x21, n};
        WriteCmd(bs);
    }

    public void SelChineseCodepage() {
        WriteCmd(new byte[]{});
    }

    public void CancelChineseCodepage() {
        WriteCmd(new byte[]{});
    }

    public void SetChineseUnderline(byte Open) {
        byte[] bs = new byte[]{0x1c, 0x2d, Open};
        WriteCmd(bs);
    }

    /**
     * Three zero bytes come before the header, followed by m and the two timing bytes, eight bytes
     * in all.
     */
    public void OpenDrawer(byte m, byte t1, byte t2) {
        byte[] bs = new byte[]{0x00, 0x00, 0x00, 0x1b, 0x70, m, t1, t2};
        WriteCmd(bs);
    }

    public void CutPaper() {
        WriteCmd(new byte[]{});
    }

    public void PartialCutPaper() {
        WriteCmd(new byte[]{});
    }

    /**
     * Three bytes. The two-argument overload below inserts FeedType before FeedLen and sends four.
     */
    public void FeedAndCutPaper(byte FeedLen) {
        byte[] bs = new byte[]{0x1d, 0x56, FeedLen};
        WriteCmd(bs);
    }

    public void FeedAndCutPaper(byte FeedType, byte FeedLen) {
        byte[] bs = new byte[]{0x1d, 0x56, FeedType, FeedLen};
        WriteCmd(bs);
    }

    public void SetHRIPosition(byte n) {
        byte[] bs = new byte[]{0x1d, 0x48, n};
        WriteCmd(bs);
    }

    /**
     * The left margin is given as a low byte and a high byte, in the same order as
     * SetLeftStartSpacing.
     */
    public void SetCodeMarginLeft(byte pos_L, byte pos_H) {
        byte[] bs = new byte[]{0x1d, 0x78, pos_L, pos_H};
        WriteCmd(bs);
    }

    /**
     * ESC指令 按条码类型打印条码
     */
    public void AddCodePrint(BarcodeType type, String data) {
        // Dispatches on the barcode type to the matching builder. Types without a case fall to
        // default and send nothing, and a null type makes the switch throw NullPointerException
        // before anything is written.
        switch (type) {
            case UPC_A:
                UPCA(data);
                break;
            case UPC_E:
                UPCE(data);
                break;
            case EAN13:
                EAN13(data);
                break;
            case EAN8:
                EAN8(data);
                break;
            case CODE39:
                CODE39(data);
                break;
            case ITF:
                ITF(data);
                break;
            case CODABAR:
                CODEBAR(data);
                break;
            case CODE93:
                CODE93(data);
                break;
            case CODE128:
                Code128(data);
                break;
            case QR_CODE:
                CODE_QR_CODE(data);
                break;
            default:
                break;
        }
    }

    /**
     * Checks come before any write: a character outside '0'..'9', or more than 30 characters,
     * returns silently with nothing sent. The command is three header bytes, each digit as its
     * ASCII byte, then a 0x00 terminator, so bs is len+4 long; "123" gives 1d 6b 00 31 32 33 00.
     * An empty string passes both checks and sends only the header and terminator.
     */
    public void UPCA(String data) {
        int len = data.length();
        byte[] bs = new byte[len + 4];
        bs[0] = 0x1d;
        bs[1] = 0x6b;
        bs[2] = 0x00;
        // 只接受数字
        for (int i = 0; i < len; i++) {
            if (data.charAt(i) > '9' || data.charAt(i) < '0') {
                return;
            }
        }
        // The length check runs after the character check but before any byte is copied, so an
        // over-long digit string also sends nothing.
        if (len > 30) {
            return;
        }
        for (int i = 0; i < len; i++) {
            bs[3 + i] = (byte) data.charAt(i);
        }
        // The terminator fills the last slot of the len+4 array, so no bytes are left over after
        // it.
        bs[3 + len] = 0x00;
        WriteCmd(bs);
    }

    /**
     * Same layout and checks as UPCA. Only the third header byte differs (0x01).
     */
    public void UPCE(String data) {
        int len = data.length();
        byte[] bs = new byte[len + 4];
        bs[0] = 0x1d;
        bs[1] = 0x6b;
        bs[2] = 0x01;
        for (int i = 0; i < len; i++) {
            if (data.charAt(i) > '9' || data.charAt(i) < '0') {
                return;
            }
        }
        if (len > 30) {
            return;
        }
        for (int i = 0; i < len; i++) {
            bs[3 + i] = (byte) data.charAt(i);
        }
        bs[3 + len] = 0x00;
        WriteCmd(bs);
    }

    /**
     * Same digit-only, 30-character rule and layout as UPCA, with third byte 0x02. The length is
     * not checked against the symbology's fixed size here.
     */
    public void EAN13(String data) {
        int len = data.length();
        byte[] bs = new byte[len + 4];
        bs[0] = 0x1d;
        bs[1] = 0x6b;
        bs[2] = 0x02;
        for (int i = 0; i < len; i++) {
            if (data.charAt(i) > '9' || data.charAt(i) < '0') {
                return;
            }
        }
        if (len > 30) {
            return;
        }
        for (int i = 0; i < len; i++) {
            bs[3 + i] = (byte) data.charAt(i);
        }
        bs[3 + len] = 0x00;
        WriteCmd(bs);
    }

    /**
     * Same digit-only, 30-character rule and layout as UPCA, with third byte 0x03.
     */
    public void EAN8(String data) {
        int len = data.length();
        byte[] bs = new byte[len + 4];
        bs[0] = 0x1d;
        bs[1] = 0x6b;
        bs[2] = 0x03;
        for (int i = 0; i < len; i++) {
            if (data.charAt(i) > '9' || data.charAt(i) < '0') {
                return;
            }
        }
        if (len > 30) {
            return;
        }
        for (int i = 0; i < len; i++) {
            bs[3 + i] = (byte) data.charAt(i);
        }
        bs[3 + len] = 0x00;
        WriteCmd(bs);
    }

    public void CODE39(String data) {
        int len = data.length();
        byte[] bs = new byte[len + 4];
        bs[0] = 0x1d;
        bs[1] = 0x6b;
        bs[2] = 0x04;
        // 只接受可打印的 ASCII 字符
        for (int i = 0; i < len; i++) {
            if (data.charAt(i) > '\u007f' || data.charAt(i) < ' ') {
                return;
            }
        }
        if (len > 30) {
            return;
        }
        for (int i = 0; i < len; i++) {
            bs[3 + i] = (byte) data.charAt(i);
        }
        bs[3 + len] = 0x00;
        WriteCmd(bs);
    }

    /**
     * Digit-only like UPCA, with third byte 0x05. Odd lengths are not rejected here.
     */
    public void ITF(String data) {
        int len = data.length();
        byte[] bs = new byte[len + 4];
        bs[0] = 0x1d;
        bs[1] = 0x6b;
        bs[2] = 0x05;
        for (int i = 0; i < len; i++) {
            if (data.charAt(i) > '9' || data.charAt(i) < '0') {
                return;
            }
        }
        if (len > 30) {
            return;
        }
        for (int i = 0; i < len; i++) {
            bs[3 + i] = (byte) data.charAt(i);
        }
        bs[3 + len] = 0x00;
        WriteCmd(bs);
    }

    /**
     * Accepts the same 32..127 range as CODE39, with third byte 0x06. Start and stop characters
     * are not checked or added.
     */
    public void CODEBAR(String data) {
        int len = data.length();
        byte[] bs = new byte[len + 4];
        bs[0] = 0x1d;
        bs[1] = 0x6b;
        bs[2] = 0x06;
        for (int i = 0; i < len; i++) {
            if (data.charAt(i) > '\u007f' || data.charAt(i) < ' ') {
                return;
            }
        }
        if (len > 30) {
            return;
        }
        for (int i = 0; i < len; i++) {
            bs[3 + i] = (byte) data.charAt(i);
        }
        bs[3 + len] = 0x00;
        WriteCmd(bs);
    }

    /**
     * Same 32..127 range and 30-character limit as CODE39, with third byte 0x07.
     */
    public void CODE93(String data) {
        int len = data.length();
        byte[] bs = new byte[len + 4];
        bs[0] = 0x1d;
        bs[1] = 0x6b;
        bs[2] = 0x07;
        for (int i = 0; i < len; i++) {
            if (data.charAt(i) > '\u007f' || data.charAt(i) < ' ') {
                return;
            }
        }
        if (len > 30) {
            return;
        }
        for (int i = 0; i < len; i++) {
            bs[3 + i] = (byte) data.charAt(i);
        }
        bs[3 + len] = 0x00;
        WriteCmd(bs);
    }

    /**
     * No validation and no length limit. The byte cast keeps only the low 8 bits of each char, so
     * U+0141 is sent as 0x41. This method is private and is reached only through AddCodePrint.
     */
    private void Code128(String data) {
        byte[] bs = new byte[data.length() + 4];
        bs[0] = 0x1d;
        bs[1] = 0x6b;
        bs[2] = 0x08;
        for (int i = 0; i < data.length(); i++) {
            bs[3 + i] = (byte) data.charAt(i);
        }
        bs[3 + data.length()] = 0x00;
        WriteCmd(bs);
    }

    /**
     * ESC指令 打印 CODE128 码（B 字符集），校验字符在此计算
     */
    public void Code128_B(String data) {
        // Builds a variable-length command with an explicit length byte at bs[3] and computes the
        // check character here. Characters must be in 32..127 and there can be at most 42,
        // otherwise nothing is sent. The fixed 1024-byte buffer covers the worst case: 6 header
        // bytes, 84 data bytes if every character is a doubled '{', and 2 check bytes.
        int len = data.length();
        byte[] bs = new byte[1024];
        bs[0] = 0x1d;
        bs[1] = 0x6b;
        bs[2] = 0x49;
        // bs[3] 为数据长度，在算出校验字符后填入
        bs[4] = 0x7b;
        bs[5] = 0x42;
        for (int i = 0; i < len; i++) {
            if (data.charAt(i) > '\u007f' || data.charAt(i) < ' ') {
                return;
            }
        }
        if (len > 42) {
            return;
        }
        // pos is the next free slot. braceCount counts the extra bytes added by doubling, so the
        // length byte can include them.
        int pos = 6;
        int braceCount = 0;
        for (int i = 0; i < len; i++) {
            bs[pos++] = (byte) data.charAt(i);
            // '{' 需要写两次转义
            if (data.charAt(i) == '{') {
                bs[pos++] = (byte) data.charAt(i);
                braceCount++;
            }
        }
        // Mod-103 weighted sum: start at 104, then add each character's value (code minus 32)
        // times its 1-based position in the original data, ignoring the doubled braces. For "A"
        // this is 104 + 1*33 = 137, and 137 % 103 = 34, so the check byte is 34+32 = 66 ('B') and
        // bs[3] = 1+3+0 = 4.
        int sum = 104;
        for (int i = 0; i < len; i++) {
            sum += (i + 1) * (data.charAt(i) - 32);
        }
        int check = sum % 103;
        // Every accepted character is at least 32, so the sum is positive and check always falls
        // in 0..102 and one branch runs. Values 0..95 map to a single printable byte. Values
        // 96..102 are sent as '{' (0x7b) plus a second byte, which makes the length one larger.
        if (check >= 0 && check <= 95) {
            bs[pos] = (byte) (check + 32);
            // The length counts everything after bs[3]: the two prefix bytes at bs[4..5], len data
            // bytes, braceCount doubled braces and one check byte.
            bs[3] = (byte) (len + 3 + braceCount);
        } else if (check == 96) {
            bs[pos] = 0x7b;
            bs[pos + 1] = 0x33;
            bs[3] = (byte) (len + 4 + braceCount);
        } else if (check == 97) {
            bs[pos] = 0x7b;
            bs[pos + 1] = 0x32;
            bs[3] = (byte) (len + 4 + braceCount);
        } else if (check == 98) {
            bs[pos] = 0x7b;
            bs[pos + 1] = 0x53;
            bs[3] = (byte) (len + 4 + braceCount);
        } else if (check == 99) {
            bs[pos] = 0x7b;
            bs[pos + 1] = 0x43;
            bs[3] = (byte) (len + 4 + braceCount);
        } else if (check == 100) {
            bs[pos] = 0x7b;
            bs[pos + 1] = 0x34;
            bs[3] = (byte) (len + 4 + braceCount);
        } else if (check == 101) {
            bs[pos] = 0x7b;
            bs[pos + 1] = 0x41;
            bs[3] = (byte) (len + 4 + braceCount);
        } else if (check == 102) {
            bs[pos] = 0x7b;
            bs[pos + 1] = 0x31;
            bs[3] = (byte) (len + 4 + braceCount);
        }
        WriteCmd(bs);
    }

    private void CODE_QR_CODE(String data) {
        WriteCmd(new byte[]{});
        WriteCmd(new byte[]{});
        // getBytes uses the platform default charset, so the length fields are set by the byte
        // count, not the character count.
        byte[] dataBytes = data.getBytes();
        // pL and pH hold dataBytes.length + 3 split into low and high bytes; the +3 covers the
        // three header bytes after pH. For 300 data bytes, 303 gives pL 47 and pH 1.
        byte pL = (byte) ((dataBytes.length + 3) % 256);
        byte pH = (byte) ((dataBytes.length + 3) / 256);
        // The buffer holds exactly the header and the data, so array() returns the command with no
        // unused space at the end.
        ByteBuffer buffer = ByteBuffer.allocate(dataBytes.length + 8);
        buffer.put(new byte[]{0x1d, 0x28, 0x6b, pL, pH, 0x31, 0x50, 0x30}, 0, 8);
        buffer.put(dataBytes, 0, dataBytes.length);
        WriteCmd(buffer.array());
        WriteCmd(new byte[]{});
        WriteCmd(new byte[]{});
        WriteCmd(new byte[]{});
    }

    /**
     * 发送标签指令，自动追加换行
     */
    public void SendLabelCMD(String cmd) {
        // Appends CRLF to the caller's text and encodes it with the platform default charset here,
        // instead of leaving the encoding to the String WriteCmd overload.
        WriteCmd((cmd + "\r\n").getBytes());
    }

    /**
     * 添加打印条形码数据 TSC指令
     *
     * @param barcode_x      x上的起始坐标
     * @param barcode_y      y上的起始位置
     * @param codetype       条码类型
     * @param barcode_height 条码的高度
     * @param readable       设置字符的可读性；位置； 0/1/2/3：禁用条码文本；1：设置条形码文本； 2：可读字体1,3：可读字体2
     * @param rotation       旋转角度（顺时针旋转）； 0/90/180/270：对应0/90/180/270度旋转
     * @param narrow         窄单元的固有尺寸
     * @param wide           宽单位的固有尺寸
     * @param code_data      条码数据
     */
    public void Tsc_CodePrint(String barcode_x, String barcode_y, String codetype,
                              String barcode_height, String readable, String rotation, String narrow,
                              String wide, String code_data) {
        // Delegates unchanged, so the TSC-prefixed and plain names produce identical output.
        this.CodePrint(barcode_x, barcode_y, codetype, barcode_height, readable,
                rotation, narrow, wide, code_data);
    }

    /**
     * 添加打印条形码数据
     *
     * @param barcode_x      x上的起始坐标
     * @param barcode_y      y上的起始位置
     * @param codetype       条码类型
     * @param barcode_height 条码的高度
     * @param readable       设置字符的可读性；位置； 0/1/2/3：禁用条码文本；1：设置条形码文本； 2：可读字体1,3：可读字体2
     * @param rotation       旋转角度（顺时针旋转）； 0/90/180/270：对应0/90/180/270度旋转
     * @param narrow         窄单元的固有尺寸
     * @param wide           宽单位的固有尺寸
     * @param code_data      条码数据
     */
    public void CodePrint(String barcode_x, String barcode_y, String codetype,
                          String barcode_height, String readable, String rotation, String narrow,
                          String wide, String code_data) {
        // Builds one line by appending the first 24 slots of pnm. Only codetype and code_data are
        // quoted; the other values are copied as given.
        // ("10","20","128","50","1","0","2","2","ABC") gives BARCODE 10,20,"128",50,1,0,2,2,"ABC"
        // plus CRLF. A null argument is appended as the text null rather than causing an error.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "BARCODE";
        pnm[1] = " ";
        pnm[2] = barcode_x;
        pnm[3] = ",";
        pnm[4] = barcode_y;
        pnm[5] = ",";
        pnm[6] = "\"";
        pnm[7] = codetype;
        pnm[8] = "\"";
        pnm[9] = ",";
        pnm[10] = barcode_height;
        pnm[11] = ",";
        pnm[12] = readable;
        pnm[13] = ",";
        pnm[14] = rotation;
        pnm[15] = ",";
        pnm[16] = narrow;
        pnm[17] = ",";
        pnm[18] = wide;
        pnm[19] = ",";
        pnm[20] = "\"";
        pnm[21] = code_data;
        pnm[22] = "\"";
        pnm[23] = "\r\n";
        // The break at 24 stops just after the CRLF slot. The remaining slots of the 1024-element
        // array are null and would be appended as the text null if the bound were raised.
        for (int i = 0; i < pnm.length; i++) {
            if (i == 24)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 设置打印张数和份数 TSC指令
     *
     * @param sets    设置打印多少份
     * @param copyset 设置每份上打印多少张标签
     */
    public void Tsc_SetPRINT(String sets, String copyset) {
        this.SetPRINT(sets, copyset);
    }

    /**
     * 设置打印张数和份数
     *
     * @param sets    设置打印多少份
     * @param copyset 设置每份上打印多少张标签
     */
    public void SetPRINT(String sets, String copyset) {
        // Produces PRINT sets,copyset followed by CRLF, for example ("2","1") gives PRINT 2,1. The
        // values are not checked.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "PRINT";
        pnm[1] = " ";
        pnm[2] = sets;
        pnm[3] = ",";
        pnm[4] = copyset;
        pnm[5] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 6)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 打印文本 TSC指令
     *
     * @param text_x        x上的起始坐标
     * @param text_y        y上的起始位置
     * @param fontname      字体名称
     * @param text_rotation 文本字符的旋转角度（顺时针）； 0/90/180/270：度：0/90/180/270 旋转
     * @param font_xscale   文本字符的 X 方向扩展； 1-10：水平方向 1x-10x 字体扩展
     * @param font_yscale   文本字符的Y方向扩展； 1-10：垂直方向 1x-10x 字体缩放
     * @param text_data     打印的文案
     */
    public void Tsc_PrintText(String text_x, String text_y, String fontname,
                              String text_rotation, String font_xscale, String font_yscale,
                              String text_data) {
        this.PrintText(text_x, text_y, fontname, text_rotation, font_xscale,
                font_yscale, text_data);
    }

    /**
     * 打印文本
     *
     * @param text_x        x上的起始坐标
     * @param text_y        y上的起始位置
     * @param fontname      字体名称
     * @param text_rotation 文本字符的旋转角度（顺时针）； 0/90/180/270：度：0/90/180/270 旋转
     * @param font_xscale   文本字符的 X 方向扩展； 1-10：水平方向 1x-10x 字体扩展
     * @param font_yscale   文本字符的Y方向扩展； 1-10：垂直方向 1x-10x 字体缩放
     * @param text_data     打印的文案
     */
    public void PrintText(String text_x, String text_y, String fontname,
                          String text_rotation, String font_xscale, String font_yscale,
                          String text_data) {
        // Same slot pattern as CodePrint with 20 slots. The font name and the text are quoted, for
        // example TEXT 10,10,"3",0,1,1,"HELLO" plus CRLF.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "TEXT";
        pnm[1] = " ";
        pnm[2] = text_x;
        pnm[3] = ",";
        pnm[4] = text_y;
        pnm[5] = ",";
        pnm[6] = "\"";
        pnm[7] = fontname;
        pnm[8] = "\"";
        pnm[9] = ",";
        pnm[10] = text_rotation;
        pnm[11] = ",";
        pnm[12] = font_xscale;
        pnm[13] = ",";
        pnm[14] = font_yscale;
        pnm[15] = ",";
        pnm[16] = "\"";
        // Every space is removed from the text before it is quoted, so "A B" prints as "AB". A
        // null text_data throws NullPointerException here, before anything is written.
        pnm[17] = text_data.replaceAll(" ", "");
        pnm[18] = "\"";
        pnm[19] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 20)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * TSC指令 打印点阵图（ * 待验证 *）
     *
     * @param bit_x     位图数据的起始坐标(x 轴)
     * @param bit_y     位图数据的起始位置(y 轴)
     * @param bit_width 指定位图数据的字节数的位图； 位图每行的字节数
     * @param bit_len   指定位图数据的点阵数的位图； 位图每列的点数
     * @param mode      位图模式
     * @param data      点阵数据
     */
    public void Tsc_drawBitMap(String bit_x, String bit_y, String bit_width,
                               String bit_len, String mode, byte[] data) {
        this.drawBitMap(bit_x, bit_y, bit_width, bit_len, mode, data);
    }

    /**
     * 打印点阵图（ * 待验证 *）
     *
     * @param bit_x     位图数据的起始坐标(x 轴)
     * @param bit_y     位图数据的起始位置(y 轴)
     * @param bit_width 指定位图数据的字节数的位图； 位图每行的字节数
     * @param bit_len   指定位图数据的点阵数的位图； 位图每列的点数
     * @param mode      位图模式
     * @param data      点阵数据
     */
    public void drawBitMap(String bit_x, String bit_y, String bit_width,
                           String bit_len, String mode, byte[] data) {
        // The header ends with a comma and no CRLF, so the command is split across three writes:
        // the header, the raw bitmap bytes, then CRLF. Any other write issued between them lands
        // inside this command.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "BITMAP";
        pnm[1] = " ";
        pnm[2] = bit_x;
        pnm[3] = ",";
        pnm[4] = bit_y;
        pnm[5] = ",";
        pnm[6] = bit_width;
        pnm[7] = ",";
        pnm[8] = bit_len;
        pnm[9] = ",";
        pnm[10] = mode;
        pnm[11] = ",";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 12)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
        WriteCmd(data);
        WriteCmd("\r\n");
    }

    /**
     * 清标签图形及文本 TSC指令
     */
    public void Tsc_SetCLS() {
        this.SetCLS();
    }

    /**
     * 清标签图形及文本
     */
    public void SetCLS() {
        WriteCmd("".getBytes());
    }

    /**
     * TSC指令 打印机自检
     */
    public void Tsc_SelftestPrint() {
        // Sends the fixed text as bytes directly, without going through the String overload.
        WriteCmd("SELFTEST\r\n".getBytes());
    }

    /**
     * 打印机自检
     */
    public void Cpcl_SelftestPrint() {
        this.SelftestPrint();
    }

    /**
     * 标签尺寸 TSC指令
     *
     * @param width  标签的宽度
     * @param height 标签的高度
     */
    public void Tsc_SetSize(String width, String height) {
        this.SetSize(width, height);
    }

    /**
     * 标签尺寸
     *
     * @param width  标签的宽度
     * @param height 标签的高度
     */
    public void SetSize(String width, String height) {
        // Both values get a space and mm appended, so callers pass bare numbers: ("40","30") gives
        // SIZE 40 mm,30 mm plus CRLF.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "SIZE";
        pnm[1] = " ";
        pnm[2] = width;
        pnm[3] = " ";
        pnm[4] = "mm";
        pnm[5] = ",";
        pnm[6] = height;
        pnm[7] = " ";
        pnm[8] = "mm";
        pnm[9] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 10)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 间隙尺寸 TSC指令
     *
     * @param gap    间隙长度
     * @param offset 缺口、y 轴的偏移量
     */
    public void Tsc_SetGAP(String gap, String offset) {
        this.SetGAP(gap, offset);
    }

    /**
     * 间隙尺寸
     *
     * @param gap
     * @param offset
     */
    public void SetGAP(String gap, String offset) {
        // Same shape as SetSize: ("2","0") gives GAP 2 mm,0 mm plus CRLF.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "GAP";
        pnm[1] = " ";
        pnm[2] = gap;
        pnm[3] = " ";
        pnm[4] = "mm";
        pnm[5] = ",";
        pnm[6] = offset;
        pnm[7] = " ";
        pnm[8] = "mm";
        pnm[9] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 10)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 缺口、黑线 TSC指令
     *
     * @param offset 缺口、y 轴的偏移量
     */
    public void Tsc_SetOFFSET(String offset) {
        this.SetOFFSET(offset);
    }

    /**
     * 缺口、黑线
     *
     * @param offset
     */
    public void SetOFFSET(String offset) {
        // A single value with the mm unit appended, six slots in all. ("1") gives OFFSET 1 mm.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "OFFSET";
        pnm[1] = " ";
        pnm[2] = offset;
        pnm[3] = " ";
        pnm[4] = "mm";
        pnm[5] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 6)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 选择打印速度 TSC指令
     *
     * @param speed 表示打印速度
     */
    public void Tsc_SetSPEED(String speed) {
        this.SetSPEED(speed);
    }

    /**
     * 选择打印速度
     *
     * @param speed
     */
    public void SetSPEED(String speed) {
        // Keyword, a space, the value and CRLF (four slots). The speed is passed through without a
        // range check.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "SPEED";
        pnm[1] = " ";
        pnm[2] = speed;
        pnm[3] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 4)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 设置打印密度 TSC指令
     *
     * @param density 设置打印密度
     */
    public void Tsc_SetDENSITY(String density) {
        this.SetDENSITY(density);
    }

    /**
     * 设置打印密度
     *
     * @param density
     */
    public void SetDENSITY(String density) {
        // Same four-slot form as SetSPEED. ("8") gives DENSITY 8.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "DENSITY";
        pnm[1] = " ";
        pnm[2] = density;
        pnm[3] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 4)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 设置方向
     *
     * @param direction 打印方向，空字符串时使用 "0"
     */
    public void Tsc_SetDIRECTION(String direction) {
        this.SetDIRECTION(direction);
    }

    /**
     * 设置方向
     *
     * @param direction
     */
    public void SetDIRECTION(String direction) {
        // A null direction throws NullPointerException at equals. The substitution below means an
        // empty argument sends DIRECTION 0.
        if (direction.equals(""))
            direction = "0";
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "DIRECTION";
        pnm[1] = " ";
        pnm[2] = direction;
        pnm[3] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 4)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 标签原点坐标 TSC指令
     */
    public void Tsc_SetREFERENCE(String x, String y) {
        this.SetREFERENCE(x, y);
    }

    /**
     * 标签原点坐标
     *
     * @param x 原点的坐标x
     * @param y 原点的坐标y
     */
    public void SetREFERENCE(String x, String y) {
        // REFERENCE x,y with no units, for example ("0","0") gives REFERENCE 0,0.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "REFERENCE";
        pnm[1] = " ";
        pnm[2] = x;
        pnm[3] = ",";
        pnm[4] = y;
        pnm[5] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 6)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 移位标签偏移 TSC指令
     *
     * @param shift 打印偏移量
     */
    public void Tsc_SetSHIFT(String shift) {
        this.SetSHIFT(shift);
    }

    /**
     * 移位标签偏移
     *
     * @param shift 打印偏移量
     */
    public void SetSHIFT(String shift) {
        // Same four-slot form as SetSPEED. The shift value is sent as given, including any sign.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "SHIFT";
        pnm[1] = " ";
        pnm[2] = shift;
        pnm[3] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 4)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 选择代码页 TSC指令
     *
     * @param codepage 代码页名称
     */
    public void Tsc_SetCODEPAGE(String codepage) {
        this.SetCODEPAGE(codepage);
    }

    /**
     * 选择代码页
     *
     * @param codepage 代码页名称
     */
    public void SetCODEPAGE(String codepage) {
        // The code page name is inserted without quotes, exactly as the caller supplies it.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "CODEPAGE";
        pnm[1] = " ";
        pnm[2] = codepage;
        pnm[3] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 4)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 进纸 TSC指令
     *
     * @param feed 进纸点数
     */
    public void Tsc_SetFEED(String feed) {
        this.SetFEED(feed);
    }

    /**
     * 进纸
     *
     * @param feed 进纸点数
     */
    public void SetFEED(String feed) {
        // Single value, no unit added, unlike SIZE and GAP.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "FEED";
        pnm[1] = " ";
        pnm[2] = feed;
        pnm[3] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 4)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 退纸 TSC指令
     *
     * @param backfeed 退纸点数
     */
    public void Tsc_SetBACKFEED(String backfeed) {
        this.SetBACKFEED(backfeed);
    }

    /**
     * 退纸
     *
     * @param backfeed 退纸点数
     */
    public void SetBACKFEED(String backfeed) {
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "BACKFEED";
        pnm[1] = " ";
        pnm[2] = backfeed;
        pnm[3] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 4)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 走一张标签 TSC指令
     */
    public void Tsc_SetFORMFEED() {
        this.SetFORMFEED();
    }

    /**
     * 走一张标签
     */
    public void SetFORMFEED() {
        // Fixed text written as bytes, so no parameters and no String-overload encoding are
        // involved.
        WriteCmd("FORMFEED\r\n".getBytes());
    }

    /**
     * 设置标签原点 TSC指令（位置）
     */
    public void Tsc_SetHOME() {
        this.SetHOME();
    }

    /**
     * 设置标签原点
     */
    public void SetHOME() {
        WriteCmd("HOME\r\n".getBytes());
    }

    /**
     * 控制内置蜂鸣器 TSC指令
     *
     * @param sound    声音级别
     * @param interval 蜂鸣器鸣响时间
     */
    public void Tsc_SetSOUND(String sound, String interval) {
        this.SetSOUND(sound, interval);
    }

    /**
     * 控制内置蜂鸣器
     *
     * @param sound    声音级别
     * @param interval 蜂鸣器鸣响时间
     */
    public void SetSOUND(String sound, String interval) {
        // SOUND sound,interval plus CRLF, for example ("5","100") gives SOUND 5,100.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "SOUND";
        pnm[1] = " ";
        pnm[2] = sound;
        pnm[3] = ",";
        pnm[4] = interval;
        pnm[5] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 6)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 蜂鸣器鸣响 TSC指令
     */
    public void Tsc_Beep() {
        // Only two slots are used: the keyword and CRLF.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "BEEP";
        pnm[1] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 2)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 每次操作的限制馈送 TSC指令
     *
     * @param limitfeed
     */
    public void Tsc_SetLIMITFEED(String limitfeed) {
        // The value gets a space and mm appended, the same way SetOFFSET does.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "LIMITFEED";
        pnm[1] = " ";
        pnm[2] = limitfeed;
        pnm[3] = " ";
        pnm[4] = "mm";
        pnm[5] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 6)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * TSC指令 打印线段
     *
     * @param bar_x          x上的起始坐标
     * @param bar_y          y上的起始位置
     * @param bar_width      线宽
     * @param bar_height_mid 线高
     */
    public void Tsc_SetBAR(String bar_x, String bar_y, String bar_width, String bar_height_mid) {
        // BAR x,y,width,height with no unit added, for example ("10","10","200","3").
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "BAR";
        pnm[1] = " ";
        pnm[2] = bar_x;
        pnm[3] = ",";
        pnm[4] = bar_y;
        pnm[5] = ",";
        pnm[6] = bar_width;
        pnm[7] = ",";
        pnm[8] = bar_height_mid;
        pnm[9] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 10)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 画矩形 TSC指令
     *
     * @param box_x_s    x上的起始坐标
     * @param box_y_s    y上的起始位置
     * @param box_x_end  x上的结束位置
     * @param box_y_end  y上的结束位置
     * @param box_pixels 盒子线宽
     */
    public void Tsc_drawBox(String box_x_s, String box_y_s, String box_x_end, String box_y_end,
                            String box_pixels) {
        // Five comma-separated values with no units, for example BOX 0,0,100,50,2 plus CRLF.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "BOX";
        pnm[1] = " ";
        pnm[2] = box_x_s;
        pnm[3] = ",";
        pnm[4] = box_y_s;
        pnm[5] = ",";
        pnm[6] = box_x_end;
        pnm[7] = ",";
        pnm[8] = box_y_end;
        pnm[9] = ",";
        pnm[10] = box_pixels;
        pnm[11] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 12)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 打印打印机中的 BMP 文件
     *
     * @param bmp_x     x上的起始坐标
     * @param bmp_y     y上的起始y位置
     * @param file_name 图片文件名，包括扩展名
     */
    public void Tsc_PutBmp(String bmp_x, String bmp_y, String file_name) {
        // The file name is quoted and the coordinates are not, so a name containing a double quote
        // ends the quoted field early.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "PUTBMP";
        pnm[1] = " ";
        pnm[2] = bmp_x;
        pnm[3] = ",";
        pnm[4] = bmp_y;
        pnm[5] = ",";
        pnm[6] = "\"";
        pnm[7] = file_name;
        pnm[8] = "\"";
        pnm[9] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 10)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * PCX 文件打印
     *
     * @param pcx_x     x上的起始坐标
     * @param pcx_y     y上的起始位置
     * @param file_name 文件名
     */
    public void Tsc_PutPcx(String pcx_x, String pcx_y, String file_name) {
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "";
        pnm[1] = " ";
        pnm[2] = pcx_x;
        pnm[3] = ",";
        pnm[4] = pcx_y;
        pnm[5] = ",";
        pnm[6] = "\"";
        pnm[7] = file_name;
        pnm[8] = "\"";
        pnm[9] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 10)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 清除指定区域的数据
     *
     * @param clear_x_start  清除区域的起始坐标
     * @param clear_y_start
     * @param clear_x_width  清除区域的宽度
     * @param clear_y_height 清除区域的高度
     */
    public void Tsc_ClearData(String clear_x_start, String clear_y_start,
                              String clear_x_width, String clear_y_height) {
        // Four comma-separated numbers in the same order as REVERSE: x, y, width, height.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "ERASE";
        pnm[1] = " ";
        pnm[2] = clear_x_start;
        pnm[3] = ",";
        pnm[4] = clear_y_start;
        pnm[5] = ",";
        pnm[6] = clear_x_width;
        pnm[7] = ",";
        pnm[8] = clear_y_height;
        pnm[9] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 10)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 反向区域 TSC指令
     *
     * @param areax_start     反转区域的起始坐标
     * @param areay_start
     * @param areax_width     反转区域的宽度
     * @param areay_height    反向区域的高度
     */
    public void Tsc_SetReverse(String areax_start, String areay_start,
                               String areax_width, String areay_height) {
        // Same four-value shape as Tsc_ClearData, with only the keyword different.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "REVERSE";
        pnm[1] = " ";
        pnm[2] = areax_start;
        pnm[3] = ",";
        pnm[4] = areay_start;
        pnm[5] = ",";
        pnm[6] = areax_width;
        pnm[7] = ",";
        pnm[8] = areay_height;
        pnm[9] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 10)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 加载命令 TSC指令
     *
     * @param command_data DOWNLOAD 命令参数
     */
    public void Tsc_loadProFile(String command_data) {
        // command_data is placed raw after DOWNLOAD and a space, so any quoting the name needs has
        // to be part of command_data.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "DOWNLOAD";
        pnm[1] = " ";
        pnm[2] = command_data;
        pnm[3] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 4)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 加载数据(*待验证*)
     *
     * @param data_name     数据文件的名称（包括扩展）
     * @param data_size     文件大小（计数据总字节数）
     * @param command_data  点阵数据
     */
    public void Tsc_loadDateFile(String data_name, String data_size, String command_data) {
        // Quotes the name and then places the size and the data as given. The data travels as a
        // String, so its bytes depend on how the subclass encodes strings, and data_size is not
        // computed here.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "DOWNLOAD";
        pnm[1] = " ";
        pnm[2] = "\"";
        pnm[3] = data_name;
        pnm[4] = "\"";
        pnm[5] = ",";
        pnm[6] = data_size;
        pnm[7] = ",";
        pnm[8] = command_data;
        pnm[9] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 10)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * 加载命令结束指令 TSC指令
     */
    public void Tsc_endPro() {
        this.endPro();
    }

    /**
     * 加载命令结束指令
     */
    public void endPro() {
        WriteCmd("".getBytes());
    }

    /**
     * @description TSC变量设置
     * @param indexl     计数器编号
     * @param counterset 设置计数器值
     */
    public void Tsc_setCounter(String indexl, String counterset) {
        // The @ is added here, so ("1","5") gives SET COUNTER @1,5 plus CRLF.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "SET COUNTER";
        pnm[1] = " ";
        pnm[2] = "@";
        pnm[3] = indexl;
        pnm[4] = ",";
        pnm[5] = counterset;
        pnm[6] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 7)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * @description TSC指令 下载文件到打印机
     * @param bmp        文件路经
     * @param filename 存到打印机的文件名称
     */
    public void Tsc_downloadfile(String bmp, String filename) {
        // Declares the length from fis.available(), taken before reading, then sends the DOWNLOAD
        // header, the file bytes and CRLF as three writes. Any exception, including a missing
        // file, is printed with System.out and the method returns without telling the caller.
        try {
            FileInputStream fis = new FileInputStream(bmp);
            byte[] data = new byte[fis.available()];
            int[] readbuf = new int[data.length];
            // The header ends in a comma with no CRLF, so the raw file bytes that follow belong to
            // the same command.
            byte[] header = ("DOWNLOAD " + "\"" + filename + "\"" + "," + data.length + ",").getBytes();
            while ((fis.read(data)) > 0) {
            }
            WriteCmd(header);
            WriteCmd(data);
            WriteCmd("\r\n");
            fis.close();
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        }
    }

    /**
     * @description 删除文件
     * @param file_name
     */
    public void Tsc_KILL(String file_name) {
        // KILL "name" plus CRLF. The name is quoted here, so callers pass it bare.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "KILL";
        pnm[1] = " ";
        pnm[2] = "\"";
        pnm[3] = file_name;
        pnm[4] = "\"";
        pnm[5] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 6)
                break;
            buff.append(pnm[i]);
        }
        WriteCmd(buff.toString());
    }

    /**
     * @description CPCL指令 可用于一些CMD命令没有的，需要自行实现的指令
     * @param cmd
     */
    public void Cpcl_ExecCMD(String cmd) {
        // Pass-through: the caller's line plus CRLF in the default charset. Nothing is recorded in
        // sbCmdStr.
        WriteCmd((cmd + "\r\n").getBytes());
    }

    /**
     * @description CPCL指令 开始标签
     * @param pageHeight 打印编辑区高度（单位：点）
     * @param printCount 打印份数
     */
    public void Cpcl_Begin(String pageHeight, String printCount) {
        // Builds the job header ! 0 <lateral> <vertical> <height> <count> from the static
        // resolutions. With the defaults, ("400","1") gives ! 0 200 200 400 1 plus CRLF.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "!";
        pnm[1] = " ";
        pnm[2] = "0";
        pnm[3] = " ";
        pnm[4] = Lateral_Resolution;
        pnm[5] = " ";
        pnm[6] = Vertical_Resolution;
        pnm[7] = " ";
        pnm[8] = pageHeight;
        pnm[9] = " ";
        pnm[10] = printCount;
        pnm[11] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 12)
                break;
            buff.append(pnm[i]);
        }
        String tstr = buff.toString();

        // 调试格式
        if (isDebug) {
            // Clearing here starts a fresh transcript for each job, so calling Cpcl_Begin again
            // throws away anything recorded since the last Cpcl_endPro.
            sbCmdStr.setLength(0);
            sbCmdStr.append(tstr);
        }
        WriteCmd(tstr);
    }

    /**
     * @description CPCL指令 结束
     */
    public void Cpcl_endPro() {
        // 调试格式
        if (isDebug) {
            // Logs before writing and does not clear the transcript; only the next Cpcl_Begin does
            // that. FORM and PRINT go out together in one write.
            sbCmdStr.append("FORM\r\nPRINT\r\n");
            Log.d(TAG, "sbCmdStr=" + sbCmdStr.toString());
        }
        WriteCmd("FORM\r\nPRINT\r\n".getBytes());
    }

    public void Cpcl_SetPageWeight(String weight) {
        String tmpCmd = "" + weight + "\r\n";

        // 调试格式
        if (isDebug) {
            // Recorded before sending, like the other CPCL builders, so the log also holds lines
            // whose write later failed.
            sbCmdStr.append(tmpCmd);
        }
        WriteCmd(tmpCmd);
    }


    /**
     * @description CPCL指令 使用此命令打印文本行
     */
    public void Cpcl_PrintText(String textX, String textY, String fontSize,
                               String multiple, String textData) {
        // Joins textX, textY, fontSize, multiple and textData with single spaces and ends with
        // CRLF. The same text goes to sbCmdStr and then to WriteCmd. textData is not quoted, so
        // its spaces stay part of the line.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "";
        pnm[1] = " ";
        pnm[2] = textX;
        pnm[3] = " ";
        pnm[4] = textY;
        pnm[5] = " ";
        pnm[6] = fontSize;
        pnm[7] = " ";
        pnm[8] = multiple;
        pnm[9] = " ";
        pnm[10] = textData;
        pnm[11] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 12)
                break;
            buff.append(pnm[i]);
        }
        String tempcmd = buff.toString();
        // 调试格式
        if (isDebug) {
            sbCmdStr.append(tempcmd);
        }
        WriteCmd(tempcmd);
    }

    /**
     * @description CPCL指令 使用此命令打印文本行翻转90
     */
    public void Cpcl_PrintText90(String textX, String textY,
                                 String fontSize, String multiple, String textData) {
        // Assembles its line slot for slot in the same way as Cpcl_PrintText, recording it before
        // writing.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "";
        pnm[1] = " ";
        pnm[2] = textX;
        pnm[3] = " ";
        pnm[4] = textY;
        pnm[5] = " ";
        pnm[6] = fontSize;
        pnm[7] = " ";
        pnm[8] = multiple;
        pnm[9] = " ";
        pnm[10] = textData;
        pnm[11] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 12)
                break;
            buff.append(pnm[i]);
        }

        String tempcmd = buff.toString();
        // 调试格式
        if (isDebug) {
            sbCmdStr.append(tempcmd);
        }
        WriteCmd(tempcmd);
    }

    /**
     * @description CPCL指令 使用此命令打印文本行翻转180
     */
    public void Cpcl_PrintText180(String textX, String textY,
                                  String fontSize, String multiple, String textData) {
        // Same twelve slots and order as Cpcl_PrintText, then recorded and written as one string.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "";
        pnm[1] = " ";
        pnm[2] = textX;
        pnm[3] = " ";
        pnm[4] = textY;
        pnm[5] = " ";
        pnm[6] = fontSize;
        pnm[7] = " ";
        pnm[8] = multiple;
        pnm[9] = " ";
        pnm[10] = textData;
        pnm[11] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 12)
                break;
            buff.append(pnm[i]);
        }
        String tempcmd = buff.toString();
        // 调试格式
        if (isDebug) {
            sbCmdStr.append(tempcmd);
        }
        WriteCmd(tempcmd);
    }

    /**
     * @description CPCL指令 使用此命令打印文本行翻转270
     */
    public void Cpcl_PrintText270(String textX, String textY, String fontSize,
                                  String multiple, String textData) {
        // Same twelve slots and order as Cpcl_PrintText, then recorded and written as one string.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "";
        pnm[1] = " ";
        pnm[2] = textX;
        pnm[3] = " ";
        pnm[4] = textY;
        pnm[5] = " ";
        pnm[6] = fontSize;
        pnm[7] = " ";
        pnm[8] = multiple;
        pnm[9] = " ";
        pnm[10] = textData;
        pnm[11] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 12)
                break;
            buff.append(pnm[i]);
        }
        String tempcmd = buff.toString();
        // 调试格式
        if (isDebug) {
            sbCmdStr.append(tempcmd);
        }
        WriteCmd(tempcmd);
    }

    /*
     * Description :set TONE string CMD
     */
    public void Cpcl_TONE(String value) {
        // Keyword, a space, the value and CRLF, recorded first and then written as default-charset
        // bytes. Cpcl_SPEED and Cpcl_ONFEED follow the same form.
        String tmpCmd = "TONE " + value + "\r\n";

        // 调试格式
        if (isDebug) {
            sbCmdStr.append(tmpCmd);
        }
        WriteCmd(tmpCmd.getBytes());
    }

    /*
     * Description :set SPEED string CMD
     */
    public void Cpcl_SPEED(String value) {
        String tmpCmd = "SPEED " + value + "\r\n";
        // 调试格式
        if (isDebug) {
            sbCmdStr.append(tmpCmd);
        }
        WriteCmd(tmpCmd.getBytes());
    }

    /*
     * Description :set SETFF string CMD
     */
    public void Cpcl_SETFF(String str1, String str2) {
        // Two values separated by a single space, for example ("10","5") gives SETFF 10 5 plus
        // CRLF.
        String tmpCmd = "SETFF " + str1 + " " + str2 + "\r\n";
        // 调试格式
        if (isDebug) {
            sbCmdStr.append(tmpCmd);
        }
        WriteCmd(tmpCmd.getBytes());
    }

    /*
     * Description :set ON-FEED string CMD
     */
    public void Cpcl_ONFEED(String value) {
        String tmpCmd = "ON-FEED " + value + "\r\n";
        // 调试格式
        if (isDebug) {
            sbCmdStr.append(tmpCmd);
        }
        WriteCmd(tmpCmd.getBytes());
    }

    /*
     * Description :set NO-PACE string CMD
     */
    public void Cpcl_NOPACE() {
        // 调试格式
        if (isDebug) {
            // Fixed keyword line, recorded and written like the other parameterless CPCL setters
            // that follow.
            sbCmdStr.append("NO-PACE\r\n");
        }
        WriteCmd("NO-PACE\r\n".getBytes());
    }

    /*
     * Description :set AUTO-PACE string CMD
     */
    public void Cpcl_AUTOPACE() {
        // 调试格式
        if (isDebug) {
            sbCmdStr.append("AUTO-PACE\r\n");
        }
        WriteCmd("AUTO-PACE\r\n".getBytes());
    }

    /*
     * Description :set PACE string CMD
     */
    public void Cpcl_PACE() {
        // 调试格式
        if (isDebug) {
            sbCmdStr.append("PACE\r\n");
        }
        WriteCmd("PACE\r\n".getBytes());
    }

    /*
     * Description :set JOURNAL string CMD
     */
    public void Cpcl_JOURNAL() {
        // 调试格式
        if (isDebug) {
            sbCmdStr.append("JOURNAL\r\n");
        }
        WriteCmd("JOURNAL\r\n".getBytes());
    }

    /*
     * Description :set ALIGN string CMD
     */
    public void Cpcl_Align(int n, String str) {
        // Maps n to LEFT, CENTER or RIGHT with an optional argument, and does not record in
        // sbCmdStr. (1,"200") gives CENTER 200 and (0,"") gives LEFT, each plus CRLF. A null str
        // throws NullPointerException at trim.
        String sTmp = str.trim();
        String tmpCmd = "";

        // The blank test uses the trimmed copy, but the untrimmed str is what is appended. (1,"
        // 200") therefore gives CENTER followed by two spaces and 200, and a whitespace-only " "
        // gives LEFT followed by one space.
        if (!sTmp.equals("")) {
            str = " " + str;
        }

        switch (n) {
            case 0:// LEFT
                tmpCmd = "LEFT" + str + "\r\n";
                break;
            case 1: // CENTER
                tmpCmd = "CENTER" + str + "\r\n";
                break;
            case 2: // RIGHT
                tmpCmd = "RIGHT" + str + "\r\n";
                break;
            // Any n other than 0, 1 or 2 leaves tmpCmd empty, so a zero-length write still
            // happens.
            default:
                break;
        }
        WriteCmd(tmpCmd.getBytes());
    }

    public void Cpcl_BARCODETEXT(String str1, String str2, String str3) {
        String tmpCmd = String.format("", str1, str2, str3);
        // 调试格式
        if (isDebug) {
            sbCmdStr.append(tmpCmd);
        }
        WriteCmd(tmpCmd.getBytes());
    }

    /**
     * @description CPCL指令 使用此命令打印条形码
     */
    public void Cpcl_BARCODE(String codeType, String deeps, String ratio,
                             String heights, String x, String y, String code) {
        // BARCODE followed by type, deeps, ratio, heights, x, y and the data, all separated by
        // spaces and ending with CRLF, for example BARCODE 128 1 1 50 0 0 ABC.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "BARCODE";
        pnm[1] = " ";
        pnm[2] = codeType;
        pnm[3] = " ";
        pnm[4] = deeps;
        pnm[5] = " ";
        pnm[6] = ratio;
        pnm[7] = " ";
        pnm[8] = heights;
        pnm[9] = " ";
        pnm[10] = x;
        pnm[11] = " ";
        pnm[12] = y;
        pnm[13] = " ";
        pnm[14] = code;
        pnm[15] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 16)
                break;
            buff.append(pnm[i]);
        }
        String tempcmd = buff.toString();
        // 调试格式
        if (isDebug) {
            sbCmdStr.append(tempcmd);
        }
        WriteCmd(tempcmd);
    }

    /**
     * @description CPCL指令 使用此命令打印纵向条形码
     */
    public void Cpcl_VBARCODE(String codeType, String deeps, String ratio,
                              String heights, String x, String y, String code) {
        // Same seven fields in the same order as Cpcl_BARCODE, under the VBARCODE keyword.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "VBARCODE";
        pnm[1] = " ";
        pnm[2] = codeType;
        pnm[3] = " ";
        pnm[4] = deeps;
        pnm[5] = " ";
        pnm[6] = ratio;
        pnm[7] = " ";
        pnm[8] = heights;
        pnm[9] = " ";
        pnm[10] = x;
        pnm[11] = " ";
        pnm[12] = y;
        pnm[13] = " ";
        pnm[14] = code;
        pnm[15] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 16)
                break;
            buff.append(pnm[i]);
        }
        String tempcmd = buff.toString();
        // 调试格式
        if (isDebug) {
            sbCmdStr.append(tempcmd);
        }
        WriteCmd(tempcmd);
    }

    /**
     * Description :使用此命令可打印 PCX 文件
     */
    public void CPCL_PrintPCX(String strFileName, String ax, String ay) {
        // Reads the whole file, then writes a header, the file contents as lowercase hex text (two
        // characters per byte, so twice the file size) and CRLF. Exceptions are printed and the
        // caller is not told.
        try {
            FileInputStream fis = new FileInputStream(strFileName);
            byte[] data = new byte[fis.available()];
            int[] readbuf = new int[data.length];
            String tmpCmd = String.format("", ax, ay);
            byte[] header = tmpCmd.getBytes();
            while ((fis.read(data)) > 0) {
            }
            // 调试格式
            if (isDebug) {
                sbCmdStr.append(tmpCmd);
            }
            WriteCmd(header);
            WriteCmd(bytesToHexStr(data));
            WriteCmd("\r\n");
            fis.close();
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        }
    }

    /**
     * Description :使用此命令可打印 PCX 数据
     */
    public void CPCL_PrintPCX(String ax, String ay, byte[] data) {
        // Unlike the file overload, data goes out as raw bytes rather than hex, and nothing is
        // recorded in sbCmdStr.
        try {
            int[] readbuf = new int[data.length];
            String tmpCmd = String.format("", ax, ay);
            byte[] header = tmpCmd.getBytes();

            WriteCmd(header);
            WriteCmd(data);
            WriteCmd("\r\n");
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        }
    }

    /**
     * Two lowercase hex digits per byte, zero-padded and without separators: {0x0A, (byte)0xFF}
     * gives "0aff". An empty array gives an empty string and null throws NullPointerException.
     */
    public static String bytesToHexStr(final byte[] buff) {
        StringBuffer stringBuffer = new StringBuffer(buff.length);
        String temp = null;
        for (int i = 0; i < buff.length; i++) {
            temp = Integer.toHexString(buff[i] & 0xFF);// byte 有符号，先转成 0-255
            // Integer.toHexString drops leading zeros, so values below 16 get an explicit 0 in
            // front to keep every byte two characters wide.
            if (temp.length() < 2)
                stringBuffer.append(0);
            stringBuffer.append(temp.toLowerCase());
        }
        return stringBuffer.toString();
    }


    /**
     * Description :使用此命令可打印点阵图像
     */
    public void CPCL_PrintEGImage(String d_x, String d_y, String bytesnum, String binums,
                                  byte[] data) {
        // Writes the header with x, y, bytes per row and row count, then the image as hex text
        // from bytesToHexStr, then CRLF. Only the header is recorded, and only after all three
        // writes.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = "";
        pnm[1] = " ";
        pnm[2] = d_x;
        pnm[3] = " ";
        pnm[4] = d_y;
        pnm[5] = " ";
        pnm[6] = bytesnum;
        pnm[7] = " ";
        pnm[8] = binums;
        pnm[9] = " ";
        pnm[10] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 11)
                break;
            buff.append(pnm[i]);
        }
        String tmpCmd = buff.toString();
        WriteCmd(tmpCmd);
        WriteCmd(bytesToHexStr(data));
        WriteCmd("\r\n");
        // 调试格式
        if (isDebug) {
            sbCmdStr.append(tmpCmd);
        }
    }

    /**
     * Description : 发送 SETMAG 指令
     */
    public void CPCL_SETMAG(String a, String b) {
        // Two writes: the SETMAG line, then CRLF on its own. Neither is recorded.
        WriteCmd(String.format("SETMAG %s %s", a, b));
        WriteCmd("\r\n");
    }

    /**
     * Description : 使用此命令可打印 SETBOLD 设置打印的字体加粗
     */
    public void CPCL_SETBOLD(String mode) {
        // %s is replaced by mode, and the template already ends with CRLF.
        String str = "!U1 SETBOLD %s\r\n";
        WriteCmd(String.format(str, mode));
    }

    /**
     * Description : 使用此命令可打印 BOX 画矩形
     */
    public void CPCL_BOX(String x, String y, String xend, String yend, String thickness) {
        // Five space-separated values in the order x, y, xend, yend, thickness. Nothing is
        // recorded in sbCmdStr.
        String str = "BOX %s %s %s %s %s\r\n";
        WriteCmd(String.format(str, x, y, xend, yend, thickness));
    }

    /**
     * Description : 使用此命令可打印 LINE 画线
     */
    public void CPCL_LINE(String x, String y, String xend, String yend,
                          String thickness) {
        String str = "";
        WriteCmd(String.format(str, x, y, xend, yend, thickness));
    }

    /**
     * Description : 使用此命令可打印 INVERSELINE 反白
     */
    public void CPCL_INVERSELINE(String x, String y, String      xend, String yend,
                                 String thickness) {
        String str = "";
        WriteCmd(String.format(str, x, y, xend, yend, thickness));
    }

    /**
     * Description : 使用此命令可打印 打印结束
     */
    public void CPCL_End() {
        // Fixed terminator line, written without being recorded in sbCmdStr.
        WriteCmd("END\r\n");
    }

    public void CPCL_ABORT() {
        WriteCmd("ABORT\r\n");
    }

    /**
     * Description : 使用此命令可打印二维码
     */
    public void CPCL_QRCODE(String d_n, String d_x, String d_y,
                            String d_R, String c_b, String dataText) {
        // Three writes: the header line (d_n first, then x, y, d_R and c_b), the data text as
        // given, then ENDQR. sbCmdStr receives the header and the data but not ENDQR.
        StringBuffer buff = new StringBuffer();
        String[] pnm = new String[1024];
        pnm[0] = d_n;
        pnm[1] = " ";
        pnm[2] = "";
        pnm[3] = " ";
        pnm[4] = d_x;// x坐标
        pnm[5] = " ";
        pnm[6] = d_y;// y坐标
        pnm[7] = " ";
        pnm[8] = "" + d_R;
        pnm[9] = " ";
        pnm[10] = "" + c_b;
        pnm[11] = "\r\n";
        for (int i = 0; i < pnm.length; i++) {
            if (i == 12)
                break;
            buff.append(pnm[i]);
        }
        String tmpCmd = buff.toString();
        WriteCmd(tmpCmd);
        WriteCmd(dataText);
        WriteCmd("ENDQR\r\n");
        // 调试格式
        if (isDebug) {
            sbCmdStr.append(tmpCmd);
            sbCmdStr.append(dataText);
        }
    }

    /**
     * Description : TSC用于打印QRCODE 二维码
     */
    public void TSC_QRCODE(String qrx, String qry,String ErrorCorrectionLevel, String modulesize, String QRCODE_Mode, String dataText) {
        // Comma-separated fields: x, y, error level, module size, a fixed field, the mode, the
        // data in double quotes, and the fixed values 1 and 2, then CRLF. The line is recorded
        // after it is sent.
        String textNo = "QRCODE";
        String Mode = "";
        String TSPL = new StringBuffer().append(textNo).append(" ").append(qrx).append(",").append(qry)
                .append(",").append(ErrorCorrectionLevel).append(",").append(modulesize).append(",")
                .append(Mode).append(",").append(QRCODE_Mode).append(",")
                .append("\"" + dataText + "\"").append(",").append("1").append(",").append("2").append("\r\n").toString();
        WriteCmd(TSPL);
        // 调试格式
        if (isDebug) {
            sbCmdStr.append(TSPL);
        }
    }

    public void zpl_test() {
        WriteCmd(new StringBuffer()
                .append("").toString());
    }

    public void zpl_printText() {
        WriteCmd(new StringBuffer().append("")
                .toString());
    }

    public void zpl_printImage(String x, String y, String name, Bitmap bitmap) throws Exception {
        new StringBuffer("").append("").append("").append("" + x + "," + y + "\n\r");
        byte[] bs = new byte[38400];
        try {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Download", "123");
            new FileInputStream(file).read(bs);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.e("", "bs64Datas:" + BitmapConvertUtil.zlibCompress(bs));
    }

    public void zpl_printImage22(String x, String y, String name) {
        StringBuffer buff = new StringBuffer("");
        byte[] bs = new byte[38400];
        try {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Download", "123");
            // Reads at most 38400 bytes into a buffer that starts as all zeros, so a shorter file
            // leaves zeros at the end that are compressed as well. Any read error returns before
            // anything is sent.
            new FileInputStream(file).read(bs, 0, bs.length);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The CRC is computed over the default-charset bytes of the compressed text and rendered
        // as hex with spaces removed, after a colon.
        String compressed = BitmapConvertUtil.zlibCompress(bs);
        Log.e("", "bs64Datas:" + compressed);
        buff.append("" + compressed + ":"
                + FuncUtils.ByteArrToHex(CRCUtil.getCRCByteValue(compressed.getBytes())).replace(" ", "") + "\n\r");
        buff.append("");
        Log.e("", buff.toString());
        WriteCmd(buff.toString());
    }

    /**
     * Converts the bitmap with zpl_bmpToDatas, hex-encodes it, and breaks the hex into rows of
     * rowBytes*2 characters, each followed by \n\r. The sizes assume one bit per pixel with rows
     * padded to whole bytes: width 100 and height 50 give rowBytes 13 and totalSize 650.
     */
    public void zpl_printImage_DG(String x, String y, String name, Bitmap bitmap) {
        String hex = FuncUtils.ByteArrToHex(BitmapConvertUtil.zpl_bmpToDatas(bitmap)).replace(" ", "");
        int totalSize = (bitmap.getWidth() + 7) / 8 * bitmap.getHeight();
        int rowBytes = (bitmap.getWidth() + 7) / 8;
        StringBuffer hexBuff = new StringBuffer();
        for (int i = 0; i < hex.length(); i++) {
            hexBuff.append(hex.charAt(i));
            if ((i + 1) % (rowBytes * 2) == 0) {
                hexBuff.append("\n\r");
            }
        }
        Log.e("", hexBuff.toString());
        StringBuffer buff = new StringBuffer();
        buff.append("" + totalSize + "," + rowBytes + "," + hexBuff + "\n\r");
        buff.append("");
        buff.append("" + x + "," + y + "");
        buff.append("");
        buff.append("");
        Log.e("", buff.toString());
        WriteCmd(buff.toString());
    }

    public void zpl_printImage_GF(String x, String y, String tail, String head, Bitmap bitmap) {
        // Same byte counts as zpl_printImage_DG, but the data is zlib-compressed and followed by a
        // colon and its CRC in hex, with head and tail placed around it.
        String compressed = BitmapConvertUtil.zlibCompress(BitmapConvertUtil.zpl_bmpToDatas(bitmap));
        StringBuffer buff = new StringBuffer("");
        buff.append("");
        buff.append("");
        buff.append("" + head + "\n");
        buff.append("" + x + "," + y + "\n");
        int totalBytes = (bitmap.getWidth() + 7) / 8 * bitmap.getHeight();
        int rowBytes = (bitmap.getWidth() + 7) / 8;
        Log.e("", "totalBytes:" + totalBytes + ",rowCount:" + rowBytes);
        // totalBytes is written twice, followed by rowBytes. Both figures describe the
        // uncompressed bitmap, not the compressed text.
        buff.append("" + totalBytes + "," + totalBytes + "," + rowBytes + "" + compressed + ":"
                + FuncUtils.ByteArrToHex(CRCUtil.getCRCByteValue(compressed.getBytes())).replace(" ", "") + "\n");
        buff.append("" + tail + "");
        Log.e("", "ZPL Commands:\n" + buff.toString());
        WriteCmd(buff.toString());
    }

    public String zpl_printImage_GF(String x, String y, Bitmap bitmap) {
        // Returns the positioned graphic fragment instead of writing it, so callers can join it
        // with other returned fragments before a single write.
        String compressed = BitmapConvertUtil.zlibCompress(BitmapConvertUtil.zpl_bmpToDatas(bitmap));
        StringBuffer buff = new StringBuffer("").append("" + x + "," + y + "\n");
        int totalBytes = (bitmap.getWidth() + 7) / 8 * bitmap.getHeight();
        return buff.append("" + totalBytes + "," + totalBytes + "," + (bitmap.getWidth() + 7) / 8 + "" + compressed + ":"
                + FuncUtils.ByteArrToHex(CRCUtil.getCRCByteValue(compressed.getBytes())).replace(" ", "") + "\n").toString();
    }

    public String zpl_QRCode(String x, String y, String options, String data) {
        return "" + x + "," + y + "" + options + "" + data + "";
    }

    public String zpl_code128(String x, String y, String data) {
        return "" + x + "," + y + "" + data + "";
    }

    public String zpl_printCopies(String copies) {
        return "" + copies + "\n";
    }

    public String zpl_end() {
        return "";
    }

    public void zpl_printImage(String x, String y, String name, String data) throws Exception {
    }

    public String zpl_start() {
        return "";
    }

    /**
     * Pass-through of caller-built bytes with no framing added.
     */
    public void printParameterSet(byte[] buff) {
        WriteCmd(buff);
    }

    public void printString(String printString) {
        try {
            // Encodes with mCharsetName. An unsupported name throws UnsupportedEncodingException,
            // which is an IOException, so it is printed here and neither write happens.
            WriteCmd(printString.getBytes(mCharsetName));
            WriteCmd(new byte[]{});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void printByteData(byte[] printData) {
        WriteCmd(printData);
        WriteCmd(new byte[]{});
    }

    /**
     * DHCP模式
     *
     * @param mode
     */
    public void setDhcp(boolean mode) {
        // Four bytes: three fixed, then 1 when mode is true and 0 otherwise.
        byte[] msgFormat = new byte[4];
        msgFormat[0] = ((byte) 0x1F);
        msgFormat[1] = ((byte) 0x62);
        msgFormat[2] = ((byte) 0x44);

        if (mode) {
            msgFormat[3] = '\001';
        } else {
            msgFormat[3] = '\000';
        }
        WriteCmd(msgFormat);
    }

    /**
     * 静态IP
     *
     * @param ip
     * @param mask
     * @param gateway
     */
    public void setStaticIp(String ip, String mask, String gateway) {
        // Twenty bytes in three groups, each starting with a fixed byte pair. The IP group carries
        // its four octets directly. The mask and gateway groups share the same pair and are told
        // apart by a selector byte, 0 or 1, placed before their four octets.
        byte[] msgFormat = new byte[20];

        String[] ips = ip.split("\\.");

        String[] masks = mask.split("\\.");

        String[] gateways = gateway.split("\\.");
        // IP operation
        msgFormat[0] = ((byte) 31);
        msgFormat[1] = ((byte) 105);
        // Each part is parsed with Short.parseShort and then cast to byte, so 200 goes out as 0xC8
        // and 256 wraps to 0x00. A non-numeric part throws NumberFormatException and fewer than
        // four dot-separated parts throw ArrayIndexOutOfBoundsException; both happen before
        // anything is written and neither is caught here.
        msgFormat[2] = ((byte) Short.parseShort(ips[0]));
        msgFormat[3] = ((byte) Short.parseShort(ips[1]));
        msgFormat[4] = ((byte) Short.parseShort(ips[2]));
        msgFormat[5] = ((byte) Short.parseShort(ips[3]));

        // subnet mask operation
        msgFormat[6] = ((byte) 31);
        msgFormat[7] = ((byte) 37);
        msgFormat[8] = ((byte) 0);
        msgFormat[9] = ((byte) Short.parseShort(masks[0]));
        msgFormat[10] = ((byte) Short.parseShort(masks[1]));
        msgFormat[11] = ((byte) Short.parseShort(masks[2]));
        msgFormat[12] = ((byte) Short.parseShort(masks[3]));

        // gateway
        msgFormat[13] = ((byte) 31);
        msgFormat[14] = ((byte) 37);
        msgFormat[15] = ((byte) 1);
        msgFormat[16] = ((byte) Short.parseShort(gateways[0]));
        msgFormat[17] = ((byte) Short.parseShort(gateways[1]));
        msgFormat[18] = ((byte) Short.parseShort(gateways[2]));
        msgFormat[19] = ((byte) Short.parseShort(gateways[3]));

        WriteCmd(msgFormat);
    }

    /**
     * 开放网络
     *
     * @param encryption
     */
    private void setOpen(String ssid, byte encryption) {
        // Layout: two fixed bytes, the SSID length, one byte per SSID character, three zero bytes,
        // then 0 or 1 from encryption, ssid.length()+7 bytes in all. Characters and the length are
        // cast to byte, so non-ASCII characters keep only their low 8 bits and lengths above 255
        // wrap.
        int i = 0;
        byte[] msgFormat = new byte[3 + 3 + ssid.length() + 1];
        msgFormat[0] = ((byte) 31);
        msgFormat[1] = ((byte) 119);
        msgFormat[2] = ((byte) ssid.length());

        for (i = 0; i < ssid.length(); i++) {
            msgFormat[(3 + i)] = ((byte) ssid.charAt(i));
        }
        // After the loop i equals ssid.length(), so these indices follow the last SSID byte.
        msgFormat[(3 + i)] = ((byte) 0);
        msgFormat[(3 + i + 1)] = ((byte) 0);
        msgFormat[(3 + i + 2)] = ((byte) 0);
        if (0 == encryption) {
            msgFormat[(3 + i + 2 + 1)] = ((byte) 0);
        } else {
            msgFormat[(3 + i + 2 + 1)] = ((byte) 1);
        }
        WriteCmd(msgFormat);
    }

    /**
     * WPA PSK
     *
     * @param password
     * @param encryption
     */
    private void setWPA(String ssid, String password, byte encryption, byte passwordtype, byte encryptionType) {
        // ssid.length()+password.length()+7 bytes: header, SSID length and bytes, a key-type byte
        // (2 when passwordtype is 0, otherwise 3), a cipher byte (1 when encryptionType is 0,
        // otherwise 0), the password length and bytes, then the 0/1 flag from encryption. A null
        // password throws before anything is written.
        int i = 0;
        byte[] msgFormat = new byte[3 + 3 + ssid.length() + 1 + password.length()];
        msgFormat[0] = ((byte) 31);
        msgFormat[1] = ((byte) 119);
        msgFormat[2] = ((byte) ssid.length());

        for (i = 0; i < ssid.length(); i++) {
            msgFormat[(3 + i)] = ((byte) ssid.charAt(i));
        }
        if (0 == passwordtype) {
            //passwordtype :WPA-PSK
            msgFormat[(3 + i)] = ((byte) 2);
        } else {
            //passwordtype : WPA2-PSK
            msgFormat[(3 + i)] = ((byte) 3);
        }

        if (0 == encryptionType) {
            //ENCRYPTION CCMP/AES
            msgFormat[(3 + i + 1)] = ((byte) 1);
        } else {
            //ENCRYPTION TKIP
            msgFormat[(3 + i + 1)] = ((byte) 0);
        }

        // The password length is cast to byte, so the length field wraps for passwords longer than
        // 255 characters, while the array still holds every character.
        msgFormat[(3 + i + 2)] = ((byte) password.length());
        int j;
        for (j = 0; j < password.length(); j++) {
            msgFormat[(3 + i + 3 + j)] = ((byte) password.charAt(j));
        }
        if (0 == encryption) {
            msgFormat[(3 + i + 3 + j)] = ((byte) 0);
        } else {
            msgFormat[(3 + i + 3 + j)] = ((byte) 1);
        }
        WriteCmd(msgFormat);
    }


    /**
     * WEP KEY
     *
     * @param password
     * @param encryption
     * @param encryptionType
     */
    private void setWEP(String ssid, String password, byte encryption, byte encryptionType) {
        // Same frame size and order as setWPA, but the two bytes after the SSID are 0,1 when
        // encryptionType is 0 and 1,0 otherwise.
        int i = 0;
        byte[] msgFormat = new byte[3 + 3 + ssid.length() + 1 + password.length()];
        msgFormat[0] = ((byte) 31);
        msgFormat[1] = ((byte) 119);
        msgFormat[2] = ((byte) ssid.length());

        for (i = 0; i < ssid.length(); i++) {
            msgFormat[(3 + i)] = ((byte) ssid.charAt(i));
        }


        if (0 == encryptionType) {
            //ENCRYPTION OPEN
            msgFormat[(3 + i)] = ((byte) 0);
            msgFormat[(3 + i + 1)] = (byte) (0x01);
        } else {
            //ENCRYPTION Strong KEY
            msgFormat[(3 + i)] = ((byte) 1);
            msgFormat[(3 + i + 1)] = ((byte) 0);
        }

        msgFormat[(3 + i + 2)] = ((byte) password.length());
        int j;
        for (j = 0; j < password.length(); j++) {
            msgFormat[(3 + i + 3 + j)] = ((byte) password.charAt(j));
        }
        if (0 == encryption) {
            msgFormat[(3 + i + 3 + j)] = ((byte) 0);
        } else {
            msgFormat[(3 + i + 3 + j)] = ((byte) 1);
        }
        WriteCmd(msgFormat);
    }

    /**
     * 设置WiFi参数
     *
     * @param ssid        名称
     * @param password    密码
     * @param encrypt     0 公开 1 WPA 2 WEP
     * @param keyMgmt     0 WPA-PSK 1 WPA2-PSK
     * @param encryptType WPA 加密方式 0 CCMP/AES 1 TKIP
     * @param wep_passMgt 0 OPEN 1 KEY
     * @param character   写在指令末尾的标志位 0/1
     */
    public void setWifiParam(String ssid, String password, byte encrypt, byte keyMgmt, byte encryptType, byte wep_passMgt, byte character) {
        // Dispatches on encrypt: 0 sends the open frame, 1 the WPA frame, and every other value
        // the WEP frame. character becomes the final flag of each frame, and keyMgmt and
        // encryptType reach setWPA as passwordtype and encryptionType. Exceptions from the
        // builders, such as a null password, are printed and the caller is not told.
        if (ssid == null) {
            return;
        }
        if (ssid.length() < 0) {
            return;
        }
        try {
            if (0 == encrypt) {
                //Open
                setOpen(ssid, character);
            } else {
                if (1 == encrypt) {
                    //WPA
                    setWPA(ssid, password, character, keyMgmt, encryptType);
                } else {
                    //WEP
                    setWEP(ssid, password, character, wep_passMgt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printNVLogo(byte m, int kc1) {
        // Four bytes: a fixed pair, m, then 0x00.
        byte[] bs = new byte[]{0x1c, 0x70, m, 0x00};
        WriteCmd(bs);
    }

    /**
     * @description ESC指令定义图片
     * @param logolist
     * @param nHorizonalDensity (0:384 其它:576)
     */
    public boolean defineNVLogo(String[] logolist, int nHorizonalDensity) {
        // Writes a count header, then for each path a four-byte size block followed by the logo
        // bytes. It returns false without sending anything while the stored image task is running.
        // If a path fails to load, it returns false partway through, after the header and any
        // earlier logos have already been written.
        boolean result = true;
        if (mPrintImageTask != null && mPrintImageTask.getStatus() == AsyncTask.Status.RUNNING) {
            result = false;
            return result;
        }
        // The count is cast to byte, so more than 255 entries wrap in the header even though the
        // loop sends all of them.
        byte[] buffer = new byte[]{0x1c, 0x71, (byte) logolist.length};// 1c 71 n [x L] [x H] [y L] [y H] d1…dk
        WriteCmd(buffer);
        byte[] nvLogoByte = null;
        for (int i = 0; i < logolist.length; i++) {
            Bitmap nvBmp = BitmapConvertUtil.returnBitmap(logolist[i]);
            if (nvBmp == null) {
                Log.e("logolist============", logolist[i]);
                result = false;
                return result;
            }
            // The width target is 384 when nHorizonalDensity is 0 and 576 for any other value,
            // with 4000 as the height argument.
            nvBmp = BitmapConvertUtil.decodeSampledBitmapFromBitmap(nvBmp, nHorizonalDensity == 0 ? 384 : 576, 4000);
            nvLogoByte = BitmapConvertUtil.getNVLogoByte(nvBmp);
            // Sizes are in units of 8 dots, rounded up and split into low and high bytes. A
            // 384x100 image gives xL 48, xH 0, yL 13, yH 0.
            byte xL = (byte) (((nvBmp.getWidth() + 7) / 8) % 256);
            byte xH = (byte) (((nvBmp.getWidth() + 7) / 8) / 256);
            byte yL = (byte) ((nvBmp.getHeight() + 7) / 8 % 256);
            byte yH = (byte) ((nvBmp.getHeight() + 7) / 8 / 256);
            buffer = new byte[]{xL, xH, yL, yH};
            WriteCmd(buffer); // [x L] [x H] [y L] [y H] d1…dk
            WriteCmd(nvLogoByte);
        }
        return result;
    }

    public boolean printImage(Bitmap bitmap, int type, PrintImageTaskCallBack callBack, int curcopies, int currpage, boolean isPrintPDF) {
        // Starts a PrintImageTask unless the stored one reports RUNNING, and returns whether it
        // started one. Clearing the reference right after execute means a task started here is not
        // seen by later checks.
        if (mPrintImageTask == null || mPrintImageTask.getStatus() != AsyncTask.Status.RUNNING) {
            mPrintImageTask = new PrintImageTask(bitmap, type, callBack, curcopies, currpage, isPrintPDF);
            mPrintImageTask.execute();
            mPrintImageTask = null;
            return true;
        }
        return false;
    }

    public boolean printImage(Bitmap bitmap, int type, PrintImageTaskCallBack callBack, int curcopies, int currpage) {
        if (mPrintImageTask == null || mPrintImageTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Same as the six-argument overload with isPrintPDF fixed to true, including clearing
            // the reference after execute.
            mPrintImageTask = new PrintImageTask(bitmap, type, callBack, curcopies, currpage, true);
            mPrintImageTask.execute();
            mPrintImageTask = null;
            return true;
        }
        return false;
    }

    /**
     * This overload keeps the reference, so while its task runs, further printImage and
     * defineNVLogo calls return false. The callback is attached before execute so it is in place
     * when doInBackground finishes.
     */
    public boolean printImage(Bitmap bitmap, int type, PrintImageCallback callback) {
        if (mPrintImageTask == null || mPrintImageTask.getStatus() != AsyncTask.Status.RUNNING) {
            mPrintImageTask = new PrintImageTask(bitmap, type, null, 0, 0, false);
            mPrintImageTask.setPrintImageCallback(callback);
            mPrintImageTask.execute();
            return true;
        }
        return false;
    }

    public boolean printImage(Bitmap bitmap, int type, boolean isPrintPDF) {
        if (mPrintImageTask == null || mPrintImageTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Passes no page callback and zero copy and page numbers, and clears the reference
            // after execute.
            mPrintImageTask = new PrintImageTask(bitmap, type, null, 0, 0, isPrintPDF);
            mPrintImageTask.execute();
            mPrintImageTask = null;
            return true;
        }
        return false;
    }

    public boolean printImage(Bitmap bitmap, int type) {
        if (mPrintImageTask == null || mPrintImageTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Same as the three-argument boolean overload with isPrintPDF fixed to false.
            mPrintImageTask = new PrintImageTask(bitmap, type, null, 0, 0, false);
            mPrintImageTask.execute();
            mPrintImageTask = null;
            return true;
        }
        return false;
    }

    /**
     * Page-job callback. ExecEnd is called from PrintImageTask.doInBackground after the last band,
     * so it runs on the AsyncTask worker thread, not the caller's thread. Subclasses override
     * ExecEnd, which does nothing by default.
     */
    public abstract static class PrintImageTaskCallBack {
        public int frompage = 0;
        public int topage = 0;
        public int totalCopies = 0;
        public BasePrintCmd basePrintCmd;

        public PrintImageTaskCallBack(BasePrintCmd basePrintCmd) {
            this.basePrintCmd = basePrintCmd;
        }

        public void ExecEnd(int curcopies, int currpage) {
        }
    }

    /**
     * Holds one image job. doInBackground does every write from the worker thread, so WriteCmd
     * implementations receive calls from a thread other than the one that called printImage.
     */
    protected class PrintImageTask extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmap;
        private int type;
        private PrintImageTaskCallBack mprintImageCallBack;
        private int curcopies, currpage;
        private boolean isPrintPDF = false;
        private PrintImageCallback printImageCallback = null;

        public void setPrintImageCallback(PrintImageCallback printImageCallback) {
            this.printImageCallback = printImageCallback;
        }

        public PrintImageTask(Bitmap bit, int type, PrintImageTaskCallBack printImageCallBack, int curcopies, int currpage, boolean isPrintPDF) {
            super();
            this.bitmap = bit;
            this.type = type;
            this.mprintImageCallBack = printImageCallBack;
            this.curcopies = curcopies;
            this.currpage = currpage;
            this.isPrintPDF = isPrintPDF;
        }

        @Override
        protected Void doInBackground(Void... params) {
            byte[] bs, xL, xH;
            Log.d(TAG, "type=" + type);
            // type selects the width passed to the scaler: 384 for 0 and 576 for anything else.
            Bitmap mBitmap = BitmapConvertUtil.decodeSampledBitmapFromBitmap(this.bitmap, type == 0 ? 384 : 576, 4000);
            xL = new byte[]{(byte) (((mBitmap.getWidth() + 7) / 8) % 256)};
            xH = new byte[]{(byte) (((mBitmap.getWidth() + 7) / 8) / 256)};
            // 按 30 行一段发送 1d 76 30 00 [xL][xH][yL][yH] data
            int strips = 30, h = (mBitmap.getHeight() + strips - 1) / strips, byteWidth = (mBitmap.getWidth() + 7) / 8;
            // Slicing below assumes hs_bmpToDatas returns byteWidth bytes for each row in row
            // order. h is ceil(height/30), so height 100 gives 4 bands of 30, 30, 30 and 10 rows,
            // and with width 384 byteWidth is 48, so a full band is 1440 bytes.
            byte[] datas = BitmapConvertUtil.hs_bmpToDatas(mBitmap);
            for (int i = 0; i < h; i++) {
                if (i != h - 1) {
                    // Each band is at most 30 rows, so the row count fits in one byte and the high
                    // byte is always 0. xL and xH carry byteWidth split into low and high bytes.
                    WriteCmd(new byte[]{0x1d, 0x76, 0x30, 0x00, xL[0], xH[0], (byte) strips, 0});
                    // Band i covers the bytes from byteWidth*30*i up to byteWidth*30*(i+1).
                    bs = Arrays.copyOfRange(datas, byteWidth * i * strips, byteWidth * strips * (i + 1));
                    WriteCmd(bs);
                    WriteCmd(new byte[]{0x0a});
                } else {
                    // 最后一段的行数为剩余行数
                    WriteCmd(new byte[]{0x1d, 0x76, 0x30, 0x00, xL[0], xH[0], (byte) (mBitmap.getHeight() - i * strips), 0});
                    // The last band takes everything left, from byteWidth*30*i to the end. With
                    // height 100 and width 384 that is offset 4320 onward, or 480 bytes.
                    bs = Arrays.copyOfRange(datas, byteWidth * i * strips, datas.length);
                    WriteCmd(bs);
                    WriteCmd(new byte[]{0x0a});
                }
            }

            // Both callbacks fire only after every band has been written, and they run on the
            // worker thread. An exception from a write ends doInBackground before either runs.
            if (printImageCallback != null) {
                printImageCallback.onFinishPrint();
            }
            if (mprintImageCallBack != null) {
                mprintImageCallBack.ExecEnd(curcopies, currpage);
            }

            return null;
        }
    }

}
