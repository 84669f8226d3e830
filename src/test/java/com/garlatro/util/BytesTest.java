/*
 * Checks that Bytes conversions round-trip and that reading or writing past the array's end throws
 * DataCastOutOfBound.
 */
package com.garlatro.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BytesTest {
    @Test
    void convertsBothWaysAndRefusesShortArrays() {
        assertEquals(-123456789, Bytes.toInt(Bytes.toByte(-123456789)));
        assertEquals((short) -1234, Bytes.toShort(Bytes.toByte((short) -1234)));
        assertEquals(Long.MIN_VALUE + 5, Bytes.toLong(Bytes.toByte(Long.MIN_VALUE + 5)));
        byte[] bytes = new byte[6];
        Bytes.toByte(bytes, 0x0102A3F4, 2);
        assertEquals(0x0102A3F4, Bytes.toInt(bytes, 2));
        // The int was written least significant byte first, starting at index 2.
        assertEquals("00 00 F4 A3 02 01 ", Bytes.toString(bytes));
        // Index 3 leaves only three of the four bytes an int needs.
        assertThrows(DataCastOutOfBound.class, () -> Bytes.toInt(bytes, 3));
        assertThrows(DataCastOutOfBound.class, () -> Bytes.toByte(bytes, 1L, 0));
    }
}
