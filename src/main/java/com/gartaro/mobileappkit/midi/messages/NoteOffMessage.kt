/*
 * Note off message holding a channel, a CommonKey and a velocity. parse reads the key code and the
 * velocity as 7-bit data bytes after the status byte. writeMessageBytes emits the status byte, key
 * index and velocity. The Parcel path stores the key by its enum name between the two ints.
 */
package com.gartaro.mobileappkit.midi.messages

import android.os.Parcel
import android.os.Parcelable
import com.gartaro.mobileappkit.midi.MIDI
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.io.ByteArrayOutputStream

class NoteOffMessage(
    val channelIndex: Int = 0,
    val key: MIDI.CommonKey,
    val velocity: Int = 127
) : AMIDIMessage(MIDI.MessageType.NOTE_OFF), Parcelable {

    companion object {
        const val LOG_TAG = "NoteOffMessage"

        fun parse(subIdentifier: Int, byteDataBuffer: ByteDataBuffer): NoteOffMessage {
            val channelIndex = subIdentifier
            val keyCode = byteDataBuffer.take7BitIntOrThrow()
            val velocity = byteDataBuffer.take7BitIntOrThrow()
            // Both data bytes are taken before the key is checked. An unknown key code therefore
            // throws IllegalStateException, which MessageDecoder reports and skips past instead of
            // waiting for more data.
            val key = MIDI.CommonKey.from(keyCode)
                ?: throw IllegalStateException("Invalid key: $keyCode")
            return NoteOffMessage(channelIndex, key, velocity)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<NoteOffMessage> {
            override fun createFromParcel(parcel: Parcel): NoteOffMessage =
                NoteOffMessage(
                    parcel.readInt(),
                    MIDI.CommonKey.valueOf(parcel.readString()!!),
                    parcel.readInt()
                )

            override fun newArray(size: Int): Array<NoteOffMessage?> =
                arrayOfNulls(size)
        }
    }

    /**
     * Unlike parse, which rejects an unknown code, this constructor takes whatever
     * CommonKey.safeFrom returns for keyIndex.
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
