package com.cyvotra.gsound.utils;

import java.util.Arrays;

public class DataSplitUtil {
    /**
     * Example: AA 66 b2 b3 b4 b5 yields {b3, b4}, and a 5-byte frame yields one byte. Callers must
     * handle null.
     */
    public static byte[] splitData(byte[] data) {
        // Check if the data is valid and starts with 0xAA 0x66
        if (data != null && data.length >= 5 && data[0] == (byte) 0xAA && data[1] == (byte) 0x66) {
            // Return the middle part, excluding the first three bytes and the last byte
            return Arrays.copyOfRange(data, 3, data.length - 1);
        }
        return null; // Return null if the data is invalid or doesn't start with 0xAA 0x66
    }
}
