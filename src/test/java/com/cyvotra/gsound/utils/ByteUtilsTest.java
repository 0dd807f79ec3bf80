/*
 * Checks that intToBinaryArray puts bit 7 at index 0: 0x83 is 1000 0011, so indexes 0, 6 and 7
 * hold 1. binaryArrayToInt turns the array back into 0x83.
 */
package com.cyvotra.gsound.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilsTest {

    @Test
    public void channelInputMaskIsMostSignificantBitFirst() {
        // Inputs 0, 1 and 7 on: input i sits at index 7 - i, as ChannelView and ProfileManager read it.
        int[] states = ByteUtils.intToBinaryArray(0x83);
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 1, 1}, states);
        assertEquals(1, states[7 - 0]);
        assertEquals(0x83, ByteUtils.binaryArrayToInt(states));
    }
}
