/*
 * Converts between most-significant-first bit arrays, ints, bytes and upper-case hex text.
 */
package com.cyvotra.gsound.utils;

public class ByteUtils {

    /**
     * Reads bits most significant first: {0,0,0,0,0,0,1,1} gives 3, so bits[7] is bit 0 of an
     * 8-element array.
     */
    public static int binaryArrayToInt(int[] bits) {
        int value = 0;
        for (int bit : bits) {
            // Only bit 0 of each element counts. More than 32 elements push the earliest bits out
            // of the int.
            value = (value << 1) | (bit & 1);
        }
        return value;
    }

    /**
     * The inverse of binaryArrayToInt for the low 8 bits: element 7 - i holds bit i.
     */
    public static int[] intToBinaryArray(int value) {
        int[] bits = new int[8];
        for (int i = 0; i < 8; i++) {
            // Bits above bit 7 are dropped: 258 gives {0,0,0,0,0,0,1,0}.
            bits[7 - i] = (value >> i) & 1;
        }
        return bits;
    }

    /**
     * Each element keeps its low 8 bits.
     */
    public static byte[] convertIntArrayToByteArray(int[] data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The cast keeps the low 8 bits, so 255 becomes -1 and 256 becomes 0.
            bytes[i] = (byte) data[i];
        }
        return bytes;
    }

    public static String getHexString(byte b) {
        // Masking first turns the signed byte back into 0..255, so (byte) -1 prints as "FF" rather
        // than as a sign-extended value.
        return String.format("%02X", b & 0xFF);
    }

    /**
     * Bytes as upper-case hex pairs separated by spaces, e.g. "AA 66 07"; for log text.
     */
    public static String getHexString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(getHexString(data[i]));
        }
        return builder.toString();
    }
}
