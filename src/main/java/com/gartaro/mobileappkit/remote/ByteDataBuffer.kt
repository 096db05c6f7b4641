package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.utils.Logger
import com.gartaro.mobileappkit.utils.StringUtils
import kotlin.math.max

/*
 * ByteDataBuffer is an auto-growing class for collecting incoming stream bytes
 *
 */
class ByteDataBuffer private constructor(
    private var dataBuffer: ByteArray,
    private var dataStartIndex: Int,
    private var dataEndIndex: Int,
    private val bufferSizeIncrement: Int
) {
    /**
     * This starts with a zero-length array, so the first addData always allocates.
     */
    constructor(bufferSizeIncrement: Int = DEFAULT_BUFFER_SIZE_INCREMENT) : this(ByteArray(0), 0, 0, bufferSizeIncrement)
    constructor(byteArray: ByteArray) : this(byteArray, 0, byteArray.size, DEFAULT_BUFFER_SIZE_INCREMENT)
    /**
     * The copy clones the array, so the two buffers do not share storage.
     */
    constructor(byteDataBuffer: ByteDataBuffer) : this(
                byteDataBuffer.dataBuffer.clone(),
                byteDataBuffer.dataStartIndex,
                byteDataBuffer.dataEndIndex,
                byteDataBuffer.bufferSizeIncrement
    )

    fun clear() {
        dataStartIndex = 0
        dataEndIndex   = 0
        // Clearing also resets usedCount. The index reset in takeBytes does not.
        resetUsedCount()
    }

    val availableNumberOfBytes: Int
        get() = (dataEndIndex - dataStartIndex)

    /**
     * This counts bytes consumed by skip and take since the last reset or clear.
     */
    var usedCount: Int = 0
        private set

    fun resetUsedCount() {
        usedCount = 0
    }

    /*
     * addData
     *
     * Add data to the existing unparsed data.
     */
    fun addData(newData: ByteArray, offset: Int, numberOfBytes: Int) {
        val initialCapacity = dataBuffer.size
        val currentDataLength = availableNumberOfBytes

        // Grow the buffer if the new data won't fit
        // Round the new size up to the next granular increment to minimize re-allocations
        val newDataLength = currentDataLength + numberOfBytes
        // The size always rounds up past the needed length. With an increment of 64: 10 kept bytes
        // plus 60 new bytes is 70, giving 128. Exactly 64 bytes also gives 128.
        val newDataSize = ((newDataLength / bufferSizeIncrement) + 1) * bufferSizeIncrement
        // The buffer never shrinks.
        val newDataCapacity = max(newDataSize, initialCapacity)
        // Only the space after dataEndIndex counts. Space freed before dataStartIndex is reclaimed
        // only by the copy below.
        val capacityLeft = initialCapacity - dataEndIndex

        // If the new data won't fit, copy the unparsed data into the beginning of a new array
        if (numberOfBytes > capacityLeft) {
            // Allocate a new array to hold the data
            val newDataBuffer = ByteArray(newDataCapacity)
            // Only unread bytes are kept, moved to index 0. Bytes already consumed are dropped.
            System.arraycopy(dataBuffer, dataStartIndex, newDataBuffer, 0, currentDataLength)
            dataBuffer = newDataBuffer
            dataStartIndex = 0
            dataEndIndex = currentDataLength
        }

        // offset and numberOfBytes must lie within newData, otherwise System.arraycopy throws.
        System.arraycopy(newData, offset, dataBuffer, dataEndIndex, numberOfBytes)

        dataEndIndex += numberOfBytes
    }

    fun addData(newData: ByteArray) {
        addData(newData, 0, newData.size)
    }

    /*
     * Private method to see if data is available without exceptions
     */
    private fun areAvailable(numberOfBytes: Int) : Boolean {
        return (dataStartIndex + numberOfBytes) <= dataEndIndex
    }

    /*
     * Signal that a number of bytes are expected to exist and throw a RuntimeException if they don't
     */
    fun skipBytesOrThrow(numberOfBytes: Int) {
        // A negative count is ignored without throwing.
        if (numberOfBytes < 0) {
            return
        }

        if (!areAvailable(numberOfBytes)) {
            val errorMessage = "$numberOfBytes byte(s) not available to skip"

            throw RuntimeException(errorMessage)
        }

        // Unlike takeBytes, skipping to the end does not rewind the indices to 0.
        dataStartIndex += numberOfBytes
        usedCount += numberOfBytes
    }

    /*
     * Take a number of bytes.
     *
     * @param numberOfBytes
     * @return A byte array containing the requested number of bytes or `null` if not enough bytes are available.
     *
     * When not enough bytes are available, the accumulated data is kept in the internal data buffer, so the caller
     * may wait for more data and call this function again with the same [numberOfBytes] argument.
     */
    internal fun takeBytes(numberOfBytes: Int) : ByteArray? {
        // A negative count returns null, the same as too little data, so takeBytesOrThrow reports
        // it as "not enough available".
        if (numberOfBytes < 0) {
            return null
        }

        if (areAvailable(numberOfBytes)) {
            try {
                val bytes = dataBuffer.copyOfRange(dataStartIndex, dataStartIndex + numberOfBytes)
                dataStartIndex += numberOfBytes
                usedCount += numberOfBytes

                // Reset the indices once all of the data has been consumed
                if (dataStartIndex >= dataEndIndex) {
                    // Rewinding lets the next addData write from the start of the array, often
                    // with no reallocation.
                    dataStartIndex = 0
                    dataEndIndex   = 0
                }

                return bytes
            }
            catch (e: IllegalArgumentException) {
                Logger.logE(LOG_TAG, "Caught invalid copyOfRange: numberOfBytes = $numberOfBytes, dataStartIndex = $dataStartIndex, dataEndIndex = $dataEndIndex, dataBuffer.size = ${dataBuffer.size}", e)
                throw e
            }
        }
        else {
            return null
        }
    }

    fun takeBytesOrThrow(numberOfBytes: Int) : ByteArray {
        return takeBytes(numberOfBytes) ?: throw RuntimeException("Unable to take $numberOfBytes byte(s): not enough available")
    }

    fun takeStringOrThrow(length: Int) : String {
        // All length bytes are consumed, whatever their content.
        return StringUtils.fromNullTerminatedBytes(takeBytesOrThrow(length))
    }

    /*
     * Take one or more bytes and interpret them as a little-endian integer
     *
     * @param length The number of bytes to use to build the integer.
     * @return The integer value of the specified bytes
     *
     * Note: Unable to refactor common code due to specialized Byte to Int or Long / Int to Byte conversion logic
     */
    fun takeLEIntOrThrow(length: Int) : Int {
        // LE: Least Significant Byte First
        val bytes = takeBytesOrThrow(length)
        var sum = 0

        if (length > 0) {
            for (i in 0..< length) {
                // Each byte is masked to 0..255 before shifting. Example: bytes 0x34, 0x12 give
                // 0x1234. With length 4, a high bit in the last byte yields a negative Int.
                sum += (bytes[i].toInt() and 0xff) shl (BITS_PER_BYTE * i)
            }
        }

        return sum
    }

    /*
     * Take one or more bytes and interpret them as a little-endian long.
     *
     * @param length The number of bytes to use to build the long.
     * @return The long value of the specified bytes
     *
     * Note: Unable to refactor common code due to specialized Byte to Int or Long / Int to Byte conversion logic
     */
    fun takeLELongOrThrow(length: Int) : Long {
        // LE: Least Significant Byte First
        val bytes = takeBytesOrThrow(length)
        var sum = 0L

        if (length > 0) {
            for (i in 0..< length) {
                // This works like takeLEIntOrThrow but builds a Long, which holds up to 8 bytes.
                sum += (bytes[i].toLong() and 0xffL) shl (BITS_PER_BYTE * i)
            }
        }

        return sum
    }

    /*
     * Read all available data into a byte array
     *
     * @return The array of all of the data
     */
    fun peekAllAvailableBytes() : ByteArray {
        // The bytes are copied, and nothing is consumed.
        return dataBuffer.copyOfRange(dataStartIndex, dataEndIndex)
    }

    /*
     * Read at most n specified bytes into a byte array
     *
     * @param offset The offset of the first byte to read
     * @param numberOfBytes The maximum number of bytes to read
     * @return The array of at most the specified number of bytes or `null` if the offset or size is invalid.
     */
    fun peekAvailableBytes(offset: Int, numberOfBytes: Int) : ByteArray? {
        // offset counts from the first unread byte. The result is cut short at the end of the
        // data. An offset equal to the available count gives an empty array.
        if ((offset >= 0) && (numberOfBytes >= 0) && (dataStartIndex + offset <= dataEndIndex)) {
            return if (dataStartIndex + offset + numberOfBytes > dataEndIndex) {
                dataBuffer.copyOfRange(dataStartIndex + offset, dataEndIndex)
            } else {
                dataBuffer.copyOfRange(dataStartIndex + offset, dataStartIndex + offset + numberOfBytes)
            }
        }
        else {
            return null
        }
    }

     // Set the current buffer's data to the incoming ByteDataBuffer
     fun set(sourceByteDataBuffer: ByteDataBuffer) {
        clear()
        // This reads the source's fields directly and leaves the source unchanged.
        addData(sourceByteDataBuffer.dataBuffer, sourceByteDataBuffer.dataStartIndex, sourceByteDataBuffer.availableNumberOfBytes)
    }

    fun clone(): ByteDataBuffer {
        return ByteDataBuffer(this)
    }

    companion object {
        const val DEFAULT_BUFFER_SIZE_INCREMENT = 64
        const val LOG_TAG = "ByteDataBuffer"

        const val DEBUGGING_ENABLED = false

        const val BITS_PER_BYTE = 8
    }
}
