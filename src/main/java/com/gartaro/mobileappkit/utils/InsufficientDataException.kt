package com.gartaro.mobileappkit.utils

/**
 * Thrown by [ByteDataBuffer] when fewer bytes are available than a read needs: the decoders catch it
 * and wait for more data.
 */
class InsufficientDataException(message: String) : RuntimeException(message)
