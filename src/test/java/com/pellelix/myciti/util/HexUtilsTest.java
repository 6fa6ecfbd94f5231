/*
 * Checks HexUtils conversions. Hex strings parse into bytes with either letter case, slice
 * includes its end index so indices 1 to 3 yield three bytes, bytesToLong reads bytes as unsigned
 * big-endian, and statusWord comes from the final two bytes.
 */
package com.pellelix.myciti.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class HexUtilsTest {

    @Test
    public void sliceIncludesItsEndIndex() {
        byte[] data = HexUtils.toBytes("0011223344");
        assertEquals("112233", HexUtils.toHex(HexUtils.slice(data, 1, 3)));
    }

    @Test
    public void bytesAreReadUnsignedBigEndian() {
        assertEquals(0x1250L, HexUtils.bytesToLong(new byte[]{0x12, 0x50}));
        // "ff80" gives 0xFF80 rather than a negative value, so the high bit of the first byte is
        // not sign-extended.
        assertEquals(0xFF80L, HexUtils.bytesToLong(HexUtils.toBytes("ff80")));
        assertArrayEquals(new byte[]{(byte) 0xAB}, HexUtils.toBytes("aB"));
    }

    @Test
    public void statusWordIsTheLastTwoBytes() {
        assertEquals(0x9000, HexUtils.statusWord(HexUtils.toBytes("01029000")));
    }
}
