/*
 * Checks that splitData strips the AA 66 header, the length byte and the checksum, and keeps main,
 * sub, status and payload. It returns null for null input, a frame shorter than its length byte
 * promises, or a wrong second header byte.
 */
package com.cyvotra.gsound.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DataSplitUtilTest {

    @Test
    public void splitKeepsMainSubStatusAndPayloadOfAFrame() {
        // Handshake reply: AA 66 LEN MAIN SUB STATUS payload... CS
        byte[] frame = {(byte) 0xAA, 0x66, 0x07, 0x03, 0x08, (byte) 0xDD, (byte) 0xF1, 0x4F, 0x01, 0x02, (byte) 0xCE};
        assertArrayEquals(new byte[]{0x03, 0x08, (byte) 0xDD, (byte) 0xF1, 0x4F, 0x01, 0x02},
                DataSplitUtil.splitData(frame));
    }

    @Test
    public void splitRefusesShortOrForeignFrames() {
        assertNull(DataSplitUtil.splitData(null));
        // The length is 3, but only one byte follows it.
        assertNull(DataSplitUtil.splitData(new byte[]{(byte) 0xAA, 0x66, 0x03, 0x01}));
        // The second header byte is 0x67 where 0x66 is required.
        assertNull(DataSplitUtil.splitData(new byte[]{(byte) 0xAA, 0x67, 0x03, 0x01, 0x01, 0x00}));
    }
}
