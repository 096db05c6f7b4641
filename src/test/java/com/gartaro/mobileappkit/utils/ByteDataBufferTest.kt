/*
 * Checks ByteDataBuffer reads of integers in both byte orders, fixed-length strings and raw bytes.
 * It also checks that save and rollback restore the read position after a read runs short.
 */
package com.gartaro.mobileappkit.utils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ByteDataBufferTest {

    @Test
    fun readsLittleAndBigEndianAndStrings() {
        val buffer = ByteDataBuffer()
        buffer.addData(byteArrayOf(0x34, 0x12, 0x12, 0x34, 'A'.code.toByte(), 'B'.code.toByte(), 0, 0x7f))
        assertEquals(0x1234, buffer.takeLEUIntOrThrow(2))
        assertEquals(0x1234, buffer.takeBEUIntOrThrow(2))
        // Three bytes are consumed (A, B and the zero), but only AB is returned.
        assertEquals("AB", buffer.takeStringOrThrow(3))
        assertEquals(0x7f, buffer.take8BitIntOrThrow())
    }

    @Test
    fun shortDataThrowsAndRollbackWaitsForMore() {
        val buffer = ByteDataBuffer()
        buffer.addData(byteArrayOf(1, 2))
        buffer.save()
        assertEquals(1, buffer.take8BitIntOrThrow())
        assertThrows(InsufficientDataException::class.java) { buffer.takeLEUIntOrThrow(4) }
        // The buffer is back at the save point, so the byte 1 taken above is read again.
        buffer.rollback()
        buffer.addData(byteArrayOf(3, 4))
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), buffer.takeBytesOrThrow(4))
        assertEquals(0x55, buffer.takeLEUIntOrElse(2, 0x55))
    }
}
