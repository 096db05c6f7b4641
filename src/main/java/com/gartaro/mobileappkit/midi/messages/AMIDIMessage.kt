/*
 * Base for MIDI messages that subclasses turn into bytes: toByteArray hands a fresh stream to
 * writeMessageBytes, and each subclass fills it by writing the status byte with
 * writeMessageIdentifier and then its own data bytes.
 */
package com.gartaro.mobileappkit.midi.messages

import com.gartaro.mobileappkit.midi.MIDI
import java.io.ByteArrayOutputStream

abstract class AMIDIMessage(protected val messageType: MIDI.MessageType) {

    companion object {
        const val LOG_TAG = "MIDIMessage"
    }

    internal abstract fun writeMessageBytes(byteArrayOutputStream: ByteArrayOutputStream)


    protected fun ByteArrayOutputStream.writeMessageIdentifier(
        messageType: MIDI.MessageType,
        subIdentifier: Int
    ) {
        val messageTypeCode = messageType.code and MIDI.MessageType.CODE_MASK
        val subIdentifierMasked = subIdentifier and MIDI.MessageType.SUB_IDENTIFIER_MASK
        write(messageTypeCode or subIdentifierMasked)
    }


    /**
     * Inside run the stream is the nearest receiver, so the toByteArray call below is the stream's
     * own method and does not call this one again.
     */
    fun toByteArray(): ByteArray = ByteArrayOutputStream().run {
        writeMessageBytes(this)
        toByteArray()
    }

    protected open fun buildFriendlyString(customString: String): String =
        "{\n" +
                "  Message type  : ${messageType.name}\n" +
                "$customString" +
                "}"


    open fun toFriendlyString(): String =
        javaClass.simpleName
}
