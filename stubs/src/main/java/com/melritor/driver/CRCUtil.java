// Stand-in for the melritor printer SDK's CRCUtil: the CRC-16/CCITT (poly 0x1021, init 0) of ZPL Z64 data.
package com.melritor.driver;

public class CRCUtil {
    public static byte[] getCRCByteValue(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}
