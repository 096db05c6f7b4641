/*
 * Handles poll requests in both directions: parse reads the fields from a ByteDataBuffer, and
 * toByteArray writes them after the shared header. The five boolean options share one flags byte,
 * with each option mapped to its own bit by the FLAG_ constants, and the diagnostics priority
 * follows as a separate byte. parse begins by reading the protocol version, so the buffer must
 * already be past the ID and opcode.
 */
package com.gartaro.mobileappkit.artnet.messages

import com.gartaro.mobileappkit.artnet.ArtNet

import com.gartaro.mobileappkit.extensions.writeBEInt
import com.gartaro.mobileappkit.utils.ByteDataBuffer

class ArtPollMessage(
    val protocolVersion: Int = ArtNet.PROTOCOL_VERSION,
    val enabledTargetedMode: Boolean = false,
    val enabledVLCTransmission: Boolean = false,
    val diagnosticsMessagesAreUnicast: Boolean = true,
    val sendDiagnosticsMessages: Boolean = false,
    val proactivelySendPollReplies: Boolean = false,
    val diagnosticsPriority: DiagnosticsPriority = DiagnosticsPriority.Everything
) : AMessage() {
    companion object {
        const val LOG_TAG = "ArtPollMessage"

        //! Proactively send poll replies.
        const val FLAG_PROACTIVELY_SEND_POLL_REPLIES = 0b0000_0010

        //! Send diagnostics messages.
        const val FLAG_SEND_DIAGNOSTICS_MESSAGES = 0b0000_0100

        //! Diagnostics messages are unicast rather than broadcast.
        const val FLAG_DIAGNOSTICS_MESSAGES_ARE_UNICAST = 0b0000_1000

        //! Enable VLC transmission.
        const val FLAG_ENABLE_VLC_TRANSMISSION = 0b0001_0000

        //! Enable targeted mode.
        const val FLAG_ENABLE_TARGETED_MODE = 0b0010_0000

        /**
         * Reads fields in the same order that toByteArray writes them: version, then the flags
         * byte, then the priority byte. Bits outside the five flags, such as bit 0, are ignored.
         * For example, flags 0x0C turn on diagnostics unicast and send diagnostics and leave the
         * other three false.
         */
        fun parse(byteDataBuffer: ByteDataBuffer): ArtPollMessage {
            val protocolVersion =
                byteDataBuffer.takeBEUIntOrThrow(LENGTH_PROTOCOL_VERSION)

            //
            // Get the control flags.
            //
            val controlFlags = byteDataBuffer.take8BitIntOrThrow()

            val enableTargetedMode = (controlFlags and FLAG_ENABLE_TARGETED_MODE) != 0
            val enableVLCTransmission = (controlFlags and FLAG_ENABLE_VLC_TRANSMISSION) != 0
            val diagnosticMessagesAreUnicast = (controlFlags and FLAG_DIAGNOSTICS_MESSAGES_ARE_UNICAST) != 0
            val sendDiagnosticMessages = (controlFlags and FLAG_SEND_DIAGNOSTICS_MESSAGES) != 0
            val proactivelySendPollReplies = (controlFlags and FLAG_PROACTIVELY_SEND_POLL_REPLIES) != 0
            val diagnosticsPriority = DiagnosticsPriority.fromCodeOrThrow(byteDataBuffer.take8BitIntOrThrow())

            //
            // Create the final message:
            //
            return ArtPollMessage(
                protocolVersion,
                enableTargetedMode,
                enableVLCTransmission,
                diagnosticMessagesAreUnicast,
                sendDiagnosticMessages,
                proactivelySendPollReplies,
                diagnosticsPriority
            )
        }
    }

    override val opCode: OpCode = OpCode.OpPoll

    override fun toByteArray(): ByteArray = buildByteArray {
        writeBEInt(
            protocolVersion,
            LENGTH_PROTOCOL_VERSION
        )

        // Each enabled option ORs in its own bit. With the defaults only
        // diagnosticsMessagesAreUnicast is true, so the byte is 0x08.
        // ByteArrayOutputStream.write(Int) keeps only the low 8 bits, and all five flags fit in
        // those.
        write(
            (if (enabledTargetedMode) FLAG_ENABLE_TARGETED_MODE else 0) or
                    (if (enabledVLCTransmission) FLAG_ENABLE_VLC_TRANSMISSION else 0) or
                    (if (diagnosticsMessagesAreUnicast) FLAG_DIAGNOSTICS_MESSAGES_ARE_UNICAST else 0) or
                    (if (sendDiagnosticsMessages) FLAG_SEND_DIAGNOSTICS_MESSAGES else 0) or
                    (if (proactivelySendPollReplies) FLAG_PROACTIVELY_SEND_POLL_REPLIES else 0)
        )
        // Only the low 8 bits of code are written, as a single byte.
        write(diagnosticsPriority.code)
    }

    /**
     * Adds the message's fields between the opcode line and the closing brace that
     * buildFriendlyString supplies.
     */
    override fun toFriendlyString(): String = buildFriendlyString {

        append("Protocol Version                 : $protocolVersion\n")
        append("Enabled Targeted Mode            : $enabledTargetedMode\n")
        append("Enabled VLC transmission         : $enabledVLCTransmission\n")
        append("Diagnostics Messages Are Unicast : $diagnosticsMessagesAreUnicast\n")
        append("Send Diagnostics Messages        : $sendDiagnosticsMessages\n")
        append("Proactively Send Poll Replies    : $proactivelySendPollReplies\n")
        append("Diagnostics Priority             : $diagnosticsPriority\n")
    }

}
