/*
 * Collects incoming byte arrays in one growable array and lets callers consume them from the front
 * as raw bytes, little- or big-endian integers, floats or strings. Live data lies between a start
 * and an end index: reads move the start and appends move the end. Most reads reset both indices
 * to zero once everything is consumed. save, rollback and commit let a parser read ahead and
 * rewind the start index when a message is incomplete. While state is saved, bytes already read
 * are kept even when the array grows. tripCounter totals the bytes consumed since the last reset.
 */
package com.gartaro.mobileappkit.utils

/**
 * Fifo buffer class where input value is an array of Bytes and output value can take many forms
 * (Byte, Bytes, Float, Integer, String, etc)
 */
class ByteDataBuffer {
    companion object {
        const val LOG_TAG = "ByteDataBuffer"

        const val DATA_DEBUGGING_ENABLED = false
        const val SIZE_DEBUGGING_ENABLED = false

        const val BITS_PER_BYTE = 8

        const val DEFAULT_BUFFER_BLOCK_SIZE = 64 // Bytes
    }

    /**
     * The live bytes are dataBuffer from dataStartIndex up to dataEndIndex; the bytes below the
     * start have already been consumed.
     */
    private var dataBuffer: ByteArray
    private var dataStartIndex: Int
    private var dataEndIndex: Int
    /**
     * Growth step; each new capacity is rounded to a multiple of this.
     */
    private val bufferSizeIncrement: Int
    /**
     * Counts bytes consumed by skips and takes. rollback does not subtract them, and only clear or
     * resetTripCounter sets it back to zero.
     */
    var tripCounter = 0
        private set
    /**
     * Only one saved level exists, so a second save before commit or rollback throws.
     */
    private var stateIsSaved = false
    private var savedDataStartIndex = 0

    public fun resetTripCounter() {
        tripCounter = 0
    }

    /**
     * Uses the given array itself as storage, with all of it counted as available data.
     */
    constructor(byteArray: ByteArray) {
        dataBuffer = byteArray
        dataStartIndex = 0
        dataEndIndex = byteArray.size
        bufferSizeIncrement = DEFAULT_BUFFER_BLOCK_SIZE
    }

    /**
     * The supplied indices are not checked against the array.
     */
    constructor(dataBuffer: ByteArray, dataStartIndex: Int, dataEndIndex: Int) : this(dataBuffer = dataBuffer, dataStartIndex = dataStartIndex, dataEndIndex = dataEndIndex, bufferBlockSize = DEFAULT_BUFFER_BLOCK_SIZE)

    private constructor(
        dataBuffer: ByteArray,
        dataStartIndex: Int,
        dataEndIndex: Int,
        bufferBlockSize: Int,
    ) {
        this.dataBuffer = dataBuffer
        this.dataStartIndex = dataStartIndex
        this.dataEndIndex = dataEndIndex
        this.bufferSizeIncrement = bufferBlockSize
    }

    /**
     * Starts with an empty array, so the first addData allocates.
     */
    constructor(bufferBlockSize: Int = DEFAULT_BUFFER_BLOCK_SIZE) : this(
        dataBuffer = ByteArray(0),
        dataStartIndex = 0,
        dataEndIndex = 0,
        bufferBlockSize = bufferBlockSize
    )

    private fun logSizes(tag: String) {
        Logger.logD(LOG_TAG, "$tag : size = ${dataBuffer.size}, startIndex = $dataStartIndex, endIndex = $dataEndIndex")
    }

    fun save() {
        if (stateIsSaved) {
            throw IllegalStateException("Cannot saved state: it is already saved")
        }
        savedDataStartIndex = dataStartIndex
        stateIsSaved = true
    }

    fun rollback() {
        if (!stateIsSaved) {
            throw IllegalStateException("Cannot rollback state: it was not saved")
        }
        // Undoes every read since save; data appended in between stays.
        dataStartIndex = savedDataStartIndex
        stateIsSaved = false
    }

    fun commit() {
        if (!stateIsSaved) {
            throw IllegalStateException("Cannot commit state: it was not saved")
        }
        stateIsSaved = false
        // With nothing pinned any more, an emptied buffer can reset its indices.
        checkResetPointers()
    }

    /**
     * Keeps the allocated array for reuse.
     */
    fun clear() {
        if (stateIsSaved) {
            throw IllegalStateException("Cannot clear the buffer when the state is saved")
        }
        dataStartIndex = 0
        dataEndIndex = 0
        resetTripCounter()
    }

    /**
     * Example with block size 64: end 60 plus 10 new bytes gives 70, so capacity becomes
     * (70/64+1)*64 = 128. An exact 64 also gives 128. Capacity is computed from the end before
     * compaction. If the bytes fit, nothing is moved, even when consumed bytes sit at the front.
     */
    fun addData(newData: ByteArray, offset: Int, numberOfBytes: Int) {
        val dataCurrentAmount = dataEndIndex - dataStartIndex
        val newDataEndIndex = dataEndIndex + numberOfBytes
        // If new bytes do not fit in the buffer, make new buffer
        if (newDataEndIndex > dataBuffer.size) {
            // Round up block buffer size
            val newLength = ((newDataEndIndex / bufferSizeIncrement) + 1) * bufferSizeIncrement
            val newDataBuffer = ByteArray(newLength)
            if (stateIsSaved) {
                // If state is saved, do not drop already parsed data to avoid invalidating the saved state
                System.arraycopy(dataBuffer, 0, newDataBuffer, 0, dataEndIndex)
            } else {
                // Copy only remaining data
                System.arraycopy(dataBuffer, dataStartIndex, newDataBuffer, 0, dataCurrentAmount)
                dataStartIndex = 0
                dataEndIndex = dataCurrentAmount
            }
            dataBuffer = newDataBuffer
        }

        // After any growth, dataEndIndex points at the first free slot, so this copy appends
        // there.
        System.arraycopy(newData, offset, dataBuffer, dataEndIndex, numberOfBytes)
        dataEndIndex += numberOfBytes
    }

    fun addData(newData: ByteArray) {
        addData(newData, 0, newData.size)
    }

    /**
     * Negative counts are ignored without error. Unlike the take methods, it does not reset the
     * indices when the buffer empties.
     */
    fun skipBytesOrThrow(numberOfBytes: Int) {
        if (numberOfBytes < 0) {
            return
        }
        if (!areAvailable(numberOfBytes = numberOfBytes)) {
            throw InsufficientDataException("$numberOfBytes byte(s) not available to skip")
        }
        dataStartIndex += numberOfBytes
        tripCounter += numberOfBytes
    }

    /**
     * Shared read step: copies and consumes the next bytes. It returns null, leaving the buffer
     * untouched, for a negative count or when too few bytes are available. A count of zero gives
     * an empty array.
     */
    internal fun requireBytesOrNull(requiredByteCount: Int): ByteArray? {
        if (requiredByteCount < 0) {
            return null
        }
        if (areAvailable(numberOfBytes = requiredByteCount)) {
            return try {
                val result = dataBuffer.copyOfRange(dataStartIndex, dataStartIndex + requiredByteCount)
                dataStartIndex += requiredByteCount
                tripCounter += requiredByteCount

                // Going back to index 0 lets later appends reuse the array from the front.
                checkResetPointers()

                result
            } catch (e: IllegalArgumentException) {
                Logger.logE(LOG_TAG, "Caught invalid copyOfRange: requiredByteCount = $requiredByteCount, dataStartIndex = $dataStartIndex, dataEndIndex = $dataEndIndex, dataBuffer.size = ${dataBuffer.size}", e)
                throw e
            }
        }
        return null
    }

    /**
     * Example: with 3 bytes available and 5 desired, it consumes the 3 and appends two copies of
     * defaultValue.
     */
    internal fun availableBytesPlusDefault(desiredByteCount: Int, defaultValue: Byte): ByteArray {
        if (desiredByteCount <= 0) {
            return ByteArray(0)
        }
        val availableNumberOfBytes = this.availableNumberOfBytes
        if (availableNumberOfBytes >= desiredByteCount) {
            return requireBytesOrNull(desiredByteCount)!! // we have explicitly checked availability
        }

        val availableBytes = requireBytesOrNull(availableNumberOfBytes)!! // we have explicitly checked availability
        val lengthDefault = desiredByteCount - availableNumberOfBytes
        val defaultBytes = ByteArray(lengthDefault) { defaultValue }
        val allBytes = availableBytes + defaultBytes
        if (allBytes.size != desiredByteCount) {
            throw IllegalStateException("Wanted $desiredByteCount byte(s), produced ${allBytes.size}")
        }
        return allBytes
    }

    fun takeBytesOrThrow(numberOfBytes: Int): ByteArray {
        return requireBytesOrNull(numberOfBytes) ?: throw InsufficientDataException("Unable to take $numberOfBytes byte(s): not enough available")
    }

    fun takeBytesOrElse(numberOfBytes: Int, defaultValue: Byte): ByteArray {
        return availableBytesPlusDefault(
            desiredByteCount = numberOfBytes,
            defaultValue = defaultValue
        )
    }

    /**
     * All length bytes are consumed, whatever StringUtils makes of them.
     */
    fun takeStringOrThrow(length: Int): String {
        return StringUtils.fromNullTerminatedBytes(takeBytesOrThrow(length))
    }

    /**
     * Example: bytes 0x34 0x12 with length 2 give 0x1234. An Int holds 4 bytes, and with length 4
     * a set top bit makes the result negative.
     */
    fun takeLEUIntOrThrow(length: Int): Int {
        val bytesData = takeBytesOrThrow(length)
        var intValue = 0

        for (i in 0 until length) {
            intValue = intValue or ((bytesData[i].toInt().and(0xFF)) shl (BITS_PER_BYTE * i))
        }

        return intValue
    }

    /**
     * When too few bytes are available, nothing is consumed and defaultValue is returned.
     */
    fun takeLEUIntOrElse(length: Int, defaultValue: Int): Int {
        val bytesData = requireBytesOrNull(length)
        if (bytesData != null) {
            var intValue = 0
            for (i in 0 until length) {
                intValue = intValue or ((bytesData[i].toInt().and(0xFF)) shl (BITS_PER_BYTE * i))
            }
            return intValue
        }
        return defaultValue
    }

    /**
     * The first byte is the most significant, so 0x12 0x34 gives 0x1234.
     */
    fun takeBEUIntOrThrow(length: Int): Int {
        val bytesData = takeBytesOrThrow(length)
        var intValue = 0

        for (i in 0 until length) {
            intValue = intValue or ((bytesData[i].toInt().and(0xFF)) shl (BITS_PER_BYTE * (length - 1 - i)))
        }

        return intValue
    }

    fun takeBEUIntOrElse(length: Int, defaultValue: Int): Int {
        val bytesData = requireBytesOrNull(length)
        if (bytesData != null) {
            var intValue = 0
            for (i in 0 until length) {
                intValue = intValue or ((bytesData[i].toInt().and(0xFF)) shl (BITS_PER_BYTE * (length - 1 - i)))
            }
            return intValue
        }
        return defaultValue
    }

    /**
     * Example: bytes 0xFE 0xFF read as 0xFFFE; bit 15 is set, so filling the upper half gives -2.
     */
    fun takeLE16BitSignedIntOrThrow(): Int {
        return takeLEUIntOrThrow(2).let {
            if (it and 0x8000 != 0) {
                it or 0xFFFF0000.toInt() // Apply sign extension
            } else {
                it // No sign extension needed
            }
        }
    }

    /**
     * Same little-endian assembly widened to Long, which holds up to 8 bytes.
     */
    fun takeLELongOrThrow(length: Int): Long {
        val bytesData = takeBytesOrThrow(length)
        var intValue = 0L

        for (i in 0 until length) {
            intValue = intValue or ((bytesData[i].toLong().and(0xFFL)) shl (BITS_PER_BYTE * i))
        }

        return intValue
    }

    fun take8BitIntOrThrow(): Int {
        return takeLEUIntOrThrow(length = 1)
    }

    fun take8BitIntOrElse(defaultValue: Int): Int {
        return takeLEUIntOrElse(length = 1, defaultValue = defaultValue)
    }

    /**
     * The byte is consumed even when this throws.
     */
    fun take7BitIntOrThrow(): Int {
        val value = takeLEUIntOrThrow(length = 1)
        if (value and 0x80 != 0) {
            throw IllegalStateException("Found non-7-bit integer : $value")
        }
        return value
    }

    /**
     * Reinterprets the four little-endian bytes as an IEEE 754 single-precision value.
     */
    fun takeLEFloatOrThrow(): Float {
        return Float.fromBits(takeLEUIntOrThrow(4))
    }

    /**
     * Copies without consuming.
     */
    fun peekAllAvailableBytes(): ByteArray {
        return dataBuffer.copyOfRange(dataStartIndex, dataEndIndex)
    }

    /**
     * Returns fewer bytes than asked when the data runs out, and an empty array when the offset
     * equals the available count. It returns null for negative arguments or an offset past the
     * data. Nothing is consumed.
     */
    fun peekAvailableBytes(offset: Int, numberOfBytes: Int): ByteArray? {
        if (offset < 0 || numberOfBytes < 0 || dataStartIndex + offset > dataEndIndex) {
            return null
        }

        return if (dataStartIndex + offset + numberOfBytes > dataEndIndex) {
            dataBuffer.copyOfRange(dataStartIndex + offset, dataEndIndex)
        } else {
            dataBuffer.copyOfRange(dataStartIndex + offset, dataStartIndex + offset + numberOfBytes)
        }
    }

    /**
     * A negative count also passes this check, so callers reject negatives first.
     */
    private fun areAvailable(numberOfBytes: Int): Boolean {
        return dataStartIndex + numberOfBytes <= dataEndIndex
    }

    /**
     * Skipped while saved, because rollback still needs the old bytes at their indices.
     */
    private fun checkResetPointers() {
        if (!stateIsSaved && dataStartIndex >= dataEndIndex) {
            dataEndIndex = 0
            dataStartIndex = 0
        }
    }

    val availableNumberOfBytes: Int
        get() = dataEndIndex - dataStartIndex
}
