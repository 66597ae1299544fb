package com.melritor.driver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.serialport.helper.ComHelper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.InflaterOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The command builders, sent through HsComPrintDriver to a serial port that is a file here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BasePrintCmdTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final HsComPrintDriver driver = new HsComPrintDriver();
    private File port;

    @Before
    public void connect() throws Exception {
        port = tmp.newFile();
        ComHelper.device = port.getPath();
        driver.connect();
        driver.setCharsetName("UTF-8");
    }

    private String sent() throws Exception {
        return new String(Files.readAllBytes(port.toPath()), ISO_8859_1);
    }

    /** Black dots at the given x of each row, the rest white. */
    private static Bitmap bitmap(int w, int h, int... black) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        for (int y = 0; y < h; y++) for (int x : black) bmp.setPixel(x, y, Color.BLACK);
        return bmp;
    }

    @Test
    public void tsplLabel() throws Exception {
        driver.Tsc_SetSize("2", "13");
        driver.Tsc_PrintText("10", "20", "3", "0", "1", "1", "A B");
        driver.Tsc_CodePrint("0", "0", "128", "50", "1", "0", "2", "2", "123");
        driver.TSC_QRCODE("5", "5", "L", "4", "A", "hi");
        driver.Tsc_drawBitMap("0", "0", "2", "1", "0", BitmapConvertUtil.TSCSDK_bmpToDatas(bitmap(10, 1, 0, 9)));
        driver.Tsc_SetPRINT("1", "1");
        assertEquals("SIZE 2 mm,13 mm\r\nTEXT 10,20,\"3\",0,1,1,\"AB\"\r\nBARCODE 0,0,\"128\",50,1,0,2,2,\"123\"\r\n"
                + "QRCODE 5,5,L,4,,A,\"hi\",1,2\r\nBITMAP 0,0,2,1,0,\u007f\u00bf\r\nPRINT 1,1\r\n", sent());
    }

    @Test
    public void escPosReceipt() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        driver.SetAlignMode((byte) 1);
        driver.SetBold((byte) 1);
        driver.AddCodePrint(BarcodeType.EAN13, "123");
        driver.printImage(bitmap(8, 2, 0, 7), 0);
        assertEquals("\u001ba\u0001\u001bE\u0001\u001dk\u0002123\u0000\u001dv0\u0000\u0001\u0000\u0002\u0000\u0081\u0081\n", sent());
    }

    @Test
    public void escPosBarcodesAndATallImageInStrips() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        driver.AddCodePrint(BarcodeType.QR_CODE, "hi");
        driver.AddCodePrint(BarcodeType.CODE93, "AB");
        // 31 rows: a strip of 30, then one of 1; the callback variant says it started
        assertTrue(driver.printImage(bitmap(8, 31, 0, 7), 0, () -> { }));
        assertEquals("\u001d(k\u0005\u00001P0hi\u001dk\u0007AB\u0000"
                + "\u001dv0\u0000\u0001\u0000\u001e\u0000" + "\u0081".repeat(30) + "\n"
                + "\u001dv0\u0000\u0001\u0000\u0001\u0000\u0081\n", sent());
    }

    @Test
    public void nvLogoAndZplDgHeadersMatchTheirData() throws Exception {
        // 800 dots wide, scaled to 384 x 4: 48 bytes by 1 band of 8 dots
        File logo = tmp.newFile("logo.png");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            bitmap(800, 8, 0).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(driver.defineNVLogo(new String[]{logo.getPath()}, 0));
        assertEquals("\u001cq\u00010\u0000\u0001\u0000", sent().substring(0, 7));
        assertEquals(7 + 48 * 8, sent().length());
        driver.connect();
        // 2 rows of 2 bytes, a set bit black
        driver.zpl_printImage_DG("10", "20", "R", bitmap(10, 2, 0, 9));
        assertEquals("4,2,8040\n\r8040\n\r\n\r10,20", sent());
    }

    @Test
    public void downloadsAnEmptyFileThenDisconnects() throws Exception {
        File empty = tmp.newFile("e.bmp");
        Thread download = new Thread(() -> driver.Tsc_downloadfile(empty.getPath(), "E.BMP"));
        download.setDaemon(true);
        download.start();
        download.join(5000);
        assertFalse(download.isAlive());
        assertEquals("DOWNLOAD \"E.BMP\",0,\r\n", sent());
        driver.disConnect();
        assertFalse(driver.InitPrinter());
    }

    @Test
    public void cpclLabel() throws Exception {
        driver.Cpcl_Begin("400", "1");
        driver.CPCL_SETBOLD("1");
        driver.Cpcl_BARCODE("128", "1", "1", "50", "0", "10", "123");
        driver.CPCL_BOX("0", "0", "100", "50", "1");
        driver.Cpcl_endPro();
        assertEquals("! 0 200 200 400 1\r\n!U1 SETBOLD 1\r\nBARCODE 128 1 1 50 0 10 123\r\nBOX 0 0 100 50 1\r\nFORM\r\nPRINT\r\n", sent());
    }

    @Test
    public void zplGraphicField() throws Exception {
        String gf = driver.zpl_printImage_GF("10", "20", bitmap(10, 2, 0, 9));
        assertTrue(gf, gf.matches("10,20\n4,4,2[A-Za-z0-9+/=]+:[0-9A-F]{4}\n"));
        ByteArrayOutputStream raster = new ByteArrayOutputStream();
        try (InflaterOutputStream out = new InflaterOutputStream(raster)) {
            out.write(Base64.decode(gf.substring(11, gf.indexOf(':')), Base64.DEFAULT));
        }
        assertArrayEquals(new byte[]{(byte) 0x80, 0x40, (byte) 0x80, 0x40}, raster.toByteArray());
    }

    @Test
    public void lz77RoundTrip() {
        String text = "TOBEORNOTTOBEORTOBEORNOT";
        String coded = new LZ77(text).encode();
        assertTrue(coded.matches("[01]+"));
        assertEquals(text, new LZ77(coded).decode());
        // the next code is the entry being made
        assertEquals("aaa", new LZ77(new LZ77("aaa").encode()).decode());
        // a match that ends at the data's end, then an offset of 1000
        assertEquals("1100a1111b", LZ77.compressLZ77("aab"));
        StringBuilder far = new StringBuilder();
        for (char c = 0x100; c < 0x100 + 1000; c++) far.append(c);
        assertTrue(LZ77.compressLZ77(far + "\u0100z").endsWith("4110001z"));
    }
}
