package com.gartaro.mobileappkit.artnet.messages

import com.gartaro.mobileappkit.extensions.writeLEInt
import com.gartaro.mobileappkit.extensions.writeString
import java.io.ByteArrayOutputStream

/**
 * Base for all Art-Net packets. It writes the shared header and leaves the body to subclasses
 * through buildByteArray.
 */
abstract class AMessage {
    // region Companion
    companion object {
        const val LOG_TAG = "AMessage"

        const val ID = "Art-Net"
        /**
         * 0xffff is used for both the default and the global or ESTA values.
         */
        const val DEFAULT_ESTA_MANUFACTURER_CODE = 0xffff
        const val DEFAULT_OEM_CODE = 0xffff

        const val OEM_CODE_GLOBAL = 0xffff
        const val OEM_CODE_UNKNOWN = 0xff

        const val ESTA_MANUFACTURER_CODE_DAS = 0x4441
        const val ESTA_MANUFACTURER_CODE_ESTA = 0xffff

        // Responder uids are 6 bytes long.
        const val LENGTH_DEFAULT_RESPONDER_UID: Int = 6

        // region Data Lengths
        /**
         * size of field in bytes, includes null terminator
         */
        const val LENGTH_ID: Int = 8

        /**
         * size of field in bytes
         */
        const val LENGTH_OP_CODE: Int = 2

        /**
         * size of field in bytes
         */
        const val LENGTH_PROTOCOL_VERSION: Int = 2

        /**
         * size of field in bytes
         */
        const val LENGTH_PORT: Int = 2

        /**
         * size of field in bytes
         */
        const val LENGTH_PORT_ADDRESS: Int = 2

        /**
         * size of field in bytes
         */
        const val LENGTH_DMX_LENGTH: Int = 2

        /**
         * size of field in bytes
         */
        const val LENGTH_USER_DATA: Int = 2

        /**
         * size of field in bytes
         */
        const val LENGTH_NUMBER_OF_PORTS: Int = 2

        /**
         * size of field in bytes
         */
        const val LENGTH_IP_ADDRESS: Int = 4

        /**
         * size of field in bytes
         */
        const val LENGTH_MAC_ADDRESS: Int = 6

        /**
         * size of field in bytes
         */
        const val LENGTH_SHORT_NAME: Int = 18

        /**
         * size of field in bytes
         */
        const val LENGTH_LONG_NAME: Int = 64

        /**
         * size of field in bytes
         */
        const val LENGTH_NODE_REPORT: Int = 64

        /**
         * size of field in bytes
         */
        const val LENGTH_SWITCH_IN_ARRAY: Int = 4

        /**
         * size of field in bytes
         */
        const val LENGTH_SWITCH_OUT_ARRAY: Int = 4

        /**
         * size of field in bytes
         */
        const val LENGTH_PORT_TYPE_ARRAY: Int = 4

        /**
         * size of field in bytes
         */
        const val LENGTH_GOOD_INPUT_ARRAY: Int = 4

        /**
         * size of field in bytes
         */
        const val LENGTH_GOOD_OUTPUT_ARRAY: Int = 4

        /**
         * size of field in bytes
         */
        const val LENGTH_FIRMWARE_REVISION: Int = 2

        /**
         * size of field in bytes
         */
        const val LENGTH_ESTA_MANUFACTURER_CODE: Int = 2

        /**
         * size of field in bytes
         */
        const val LENGTH_OEM_CODE: Int = 2

        /**
         * size of field in bytes
         */
        const val LENGTH_REFRESH_RATE: Int = 2
        // endregion
    }
    // endregion

    // region Properties and Backing Values
    abstract val opCode: OpCode
    /**
     * Subclasses override this to mark poll replies; every other message reports false.
     */
    open val isPollReply: Boolean
        get() {
            return false
        }


    // endregion

    // region Internal methods
    protected fun buildByteArray(buildFunction: ByteArrayOutputStream.() -> Unit): ByteArray =
        ByteArrayOutputStream().apply {
            // The ID string comes first, in a field of LENGTH_ID bytes, then the op code.
            // buildFunction runs only after both, so subclasses write just the fields after the op
            // code.
            writeString(ID, LENGTH_ID)
            // The op code is little-endian, while subclasses write the protocol version
            // big-endian; the two byte orders must not be swapped.
            writeLEInt(opCode.code, LENGTH_OP_CODE)
            buildFunction()
        }.toByteArray()

    protected fun buildFriendlyString(buildFunction: StringBuilder.() -> Unit): String =
        (StringBuilder("{\n") .apply {
            append("OpCode                           : $opCode\n")
            buildFunction()
        }).append("}")
            .toString()
    // endregion

    // region Open methods
    open fun toByteArray(): ByteArray {
        // Message types that are only parsed keep this default, so serialising them throws.
        throw NotImplementedError("toByteArray() has not been implemented for this message type")
    }
    // endregion

    // region Open methods

    open fun toFriendlyString() = buildFriendlyString {
        // this@AMessage picks the message rather than the StringBuilder receiver, so the runtime
        // subclass name is printed.
        append("Message : ${this@AMessage::class.java.simpleName}\n")
    }
    // endregion
}
