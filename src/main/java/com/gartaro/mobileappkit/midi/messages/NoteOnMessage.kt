/*
 * Note on message holding a channel, a CommonKey and a velocity, with channel 0 and velocity 127
 * as defaults. parse turns the sub-identifier into the channel and the next two 7-bit bytes into
 * the key and velocity. writeMessageBytes writes the status byte, key index and velocity in that
 * order.
 */
package com.gartaro.mobileappkit.midi.messages

import android.os.Parcel
import android.os.Parcelable
import com.gartaro.mobileappkit.midi.MIDI
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.io.ByteArrayOutputStream

class NoteOnMessage(
    val channelIndex: Int = 0,
    val key: MIDI.CommonKey,
    val velocity: Int = 127
) : AMIDIMessage(MIDI.MessageType.NOTE_ON), Parcelable {

    companion object {
        const val LOG_TAG = "NoteOnMessage"

        fun parse(subIdentifier: Int, byteDataBuffer: ByteDataBuffer): NoteOnMessage {
            val channelIndex = subIdentifier
            // A throw from either take call reaches MessageDecoder. On InsufficientDataException
            // it rolls back and tries again once more bytes arrive. On any other exception it
            // drops the bytes read so far.
            val keyCode = byteDataBuffer.take7BitIntOrThrow()
            val velocity = byteDataBuffer.take7BitIntOrThrow()
            // The key is checked only after both data bytes have been taken. An unknown key throws
            // IllegalStateException, so the decoder drops the message rather than treating it as
            // incomplete.
            val key = MIDI.CommonKey.from(keyCode)
                ?: throw IllegalStateException("Invalid key: $keyCode")
            return NoteOnMessage(channelIndex, key, velocity)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<NoteOnMessage> {
            // Fields are read in the order writeToParcel writes them: channel int, key name
            // string, velocity int. The key comes back through valueOf, which throws for a name
            // that no CommonKey has.
            override fun createFromParcel(parcel: Parcel): NoteOnMessage =
                NoteOnMessage(
                    parcel.readInt(),
                    MIDI.CommonKey.valueOf(parcel.readString()!!),
                    parcel.readInt()
                )

            override fun newArray(size: Int): Array<NoteOnMessage?> =
                arrayOfNulls(size)
        }
    }

    /**
     * Accepts a raw key index and passes it through CommonKey.safeFrom, not through the nullable
     * from that parse uses.
     */
    constructor(
        channelIndex: Int = 0,
        keyIndex: Int,
        velocity: Int = 127
    ) : this(channelIndex, MIDI.CommonKey.safeFrom(keyIndex), velocity)


    override fun writeMessageBytes(byteArrayOutputStream: ByteArrayOutputStream) {
        byteArrayOutputStream.writeMessageIdentifier(messageType, channelIndex)
        byteArrayOutputStream.write(key.index)
        byteArrayOutputStream.write(velocity)
    }

    override fun toFriendlyString(): String =
        buildFriendlyString(
            "  Channel index : $channelIndex\n" +
                    "  Key index     : ${key.index} (${key.name})\n" +
                    "  Velocity      : $velocity\n"
        )

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(channelIndex)
        parcel.writeString(key.name)
        parcel.writeInt(velocity)
    }

}
