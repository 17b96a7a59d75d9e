package com.dorriren.BluPoint.Utilities;

/**
 * Modbus CRC-16 (initial value 0xFFFF, reflected polynomial 0xA001).
 */
public class Crc16 {

    /**
     * Returns {low byte, high byte} of the CRC over len bytes of buf from off; Modbus sends the
     * low byte first.
     */
    public static int[] getCrc16(byte[] buf, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= buf[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return new int[]{crc & 0xFF, (crc >> 8) & 0xFF};
    }
}
