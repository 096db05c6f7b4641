/*
 * Decodes a poll-reply message from a ByteDataBuffer into an object and renders it as a labelled,
 * multi-line text dump. parse reads a fixed sequence of fields and fails on any shortfall. It then
 * tries a trailing group that may be absent, and any trailing field it cannot read stays null. The
 * style code must map to a Style or parsing fails. toFriendlyString prints codes and status bytes
 * in hex and uses getPortTypeString to describe each port-type byte.
 */
package com.gartaro.mobileappkit.artnet.messages

import com.gartaro.mobileappkit.artnet.isADB625PortType
import com.gartaro.mobileappkit.artnet.isArtNetPortType
import com.gartaro.mobileappkit.artnet.isAvabPortType
import com.gartaro.mobileappkit.artnet.isColortranCMXPortType
import com.gartaro.mobileappkit.artnet.isDALIPortType
import com.gartaro.mobileappkit.artnet.isDMX512PortType
import com.gartaro.mobileappkit.artnet.isInputPortType
import com.gartaro.mobileappkit.artnet.isMIDIPortType
import com.gartaro.mobileappkit.artnet.isOutputPortType
import com.gartaro.mobileappkit.extensions.toShortDump
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import com.gartaro.mobileappkit.utils.InsufficientDataException
import java.net.InetAddress

/**
 * Parameters from ipAddress through macAddress are non-null vals, while the trailing group are
 * nullable vars that stay null when the reply ended before them and can be reassigned after
 * construction.
 */
class ArtPollReplyMessage(
    val ipAddress: InetAddress,
    val port: Int,
    val firmwareRevision: Int,
    val netSwitch: Int,
    val subSwitch: Int,
    val oemCode: Int,
    val ubeaVersion: Int,
    val status1: Int,

    val estaManufacturerCode: Int,
    val shortName: String,
    val longName: String,
    val nodeReport: String,
    val numberOfPorts: Int,
    val portTypeArray: ByteArray,
    val goodInputArray: ByteArray,
    val goodOutputAArray: ByteArray,

    val swInArray: ByteArray,
    val swOutArray: ByteArray,
    val acnPriority: Int,
    val swMacro: Int,
    val swRemote: Int,

    val style: Style,
    val macAddress: ByteArray,
    var bindIPAddress: InetAddress?,
    var bindIndex: Int?,
    var status2: Int?,

    var goodOutputBArray: ByteArray?,
    var status3: Int?,
    var defaultResponderUID: ByteArray?,
    var userData: Int?,
    var refreshRate: Int?
) : AMessage() {
    /**
     * These two values are the same for every instance, whatever the parsed contents.
     */
    override val opCode = OpCode.OpPollReply
    override val isPollReply = true

    override fun toFriendlyString(): String {
        return buildFriendlyString {
            append("IP Address                       : ${ipAddress.hostAddress}\n")
            append("Port                             : 0x${port.toString(16)}\n")
            append("Firmware Revision                : 0x${firmwareRevision.toString(16)}\n")
            append("Net Switch                       : $netSwitch\n")
            append("Sub Switch                       : $subSwitch\n")
            append("OEM Code                         : 0x${oemCode.toString(16)}\n")
            append("UBEA Version                     : $ubeaVersion\n")
            append("Status 1                         : 0x${status1.toString(16)}\n")
            append("ESTA Manufacturer Code           : 0x${estaManufacturerCode.toString(16)}\n")
            append("Port Name                        : $shortName\n")
            append("Long Name                        : $longName\n")
            append("Node Report                      : $nodeReport\n")
            append("Number of Ports                  : $numberOfPorts\n")
            // Indexes entries 0 to 3 directly, so portTypeArray must hold at least four bytes or
            // formatting throws ArrayIndexOutOfBoundsException.
            append(
                ("Port Types                       : [ ${getPortTypeString(portTypeArray[0])}"
                        + ", ${getPortTypeString(portTypeArray[1])}"
                        + ", ${getPortTypeString(portTypeArray[2])}"
                        + ", ${getPortTypeString(portTypeArray[3])} ]\n")
            )
            append("Good Inputs                      : ${goodInputArray.toShortDump()}\n")
            append("Good Outputs A                   : ${goodOutputAArray.toShortDump()}\n")
            append("SW In Array                      : ${swInArray.toShortDump()}\n")
            append("SW Out Array                     : ${swOutArray.toShortDump()}\n")
            append("ACN Priority                     : $acnPriority\n")
            append("SW Macro                         : $swMacro\n")
            append("SW Remote                        : $swRemote\n")
            append("Style                            : $style\n")
            append("MAC Address                      : ${macAddress.toShortDump()}\n")
            // The trailing fields use safe calls, so a short reply prints null here instead of
            // failing.
            append("Bind IP Address                  : ${bindIPAddress?.hostAddress}\n")
            append("Bind Index                       : ${bindIndex}\n")
            // A null status prints as "0xnull" because the prefix sits outside the safe call, and
            // Status 3 below does the same.
            append("Status 2                         : 0x${status2?.toString(16)}\n")
            append("Good Outputs B                   : ${goodOutputBArray?.toShortDump()}\n")
            append("Status 3                         : 0x${status3?.toString(16)}\n")
            append("Default Responder UID            : ${defaultResponderUID?.toShortDump()}\n")
            append("User Data                        : ${userData}\n")
            append("Refresh Rate                     : ${refreshRate}\n")
        }
    }

    companion object {
        const val LOG_TAG = "ArtPollReplyMessage"
        /**
         * Count of unused bytes between swRemote and the style code, which parse skips.
         */
        private const val LENGTH_SPARE_1 = 3

        /**
         * Builds a label from optional direction prefixes followed by exactly one protocol name,
         * so a byte marked as output with a DMX512 protocol gives "Output | DMX512". The when
         * takes the first check that matches, so the order of the checks decides the name for a
         * byte that several of them accept.
         */
        private fun getPortTypeString(portType: Byte): String {
            val sb = StringBuilder()

            if (portType.isOutputPortType()) {
                sb.append("Output | ")
            }
            if (portType.isInputPortType()) {
                sb.append("Input | ")
            }

            // The else branch masks with 0x1f, which also drops sign extension: if byte 0xC7
            // reaches it, toInt gives -57, and -57 and 0x1f is 7, producing "Unrecognised ( 7 )".
            sb.append(
                when {
                    portType.isDMX512PortType() -> "DMX512"
                    portType.isMIDIPortType() -> "MIDI"
                    portType.isAvabPortType() -> "Avab"
                    portType.isColortranCMXPortType() -> "Colortran CMX"
                    portType.isADB625PortType() -> "ADB 62.5"
                    portType.isArtNetPortType() -> "Art-Net"
                    portType.isDALIPortType() -> "DALI"
                    else -> "Unrecognised ( ${portType.toInt() and 0x1f} )"
                }
            )

            return sb.toString()
        }

        /**
         * Reads fields strictly in wire order from the buffer's current position. A shortfall
         * anywhere before the trailing group propagates the buffer's exception to the caller, and
         * an unmapped style code throws IllegalArgumentException.
         */
        fun parse(byteDataBuffer: ByteDataBuffer): ArtPollReplyMessage {
            // getByAddress accepts only 4 or 16 bytes and throws UnknownHostException for any
            // other length.
            val ipAddress = InetAddress.getByAddress(byteDataBuffer.takeBytesOrThrow(LENGTH_IP_ADDRESS))
            // Port is read little-endian while the neighbouring multi-byte fields use big-endian
            // readers, so each field needs the reader that matches its byte order on the wire.
            val port = byteDataBuffer.takeLEUIntOrThrow(LENGTH_PORT)
            val firmwareRevision = byteDataBuffer.takeBEUIntOrThrow(LENGTH_FIRMWARE_REVISION)

            val netSwitch = byteDataBuffer.take8BitIntOrThrow()
            val subSwitch = byteDataBuffer.take8BitIntOrThrow()
            val oemCode = byteDataBuffer.takeBEUIntOrThrow(LENGTH_OEM_CODE)
            val ubeaVersion = byteDataBuffer.take8BitIntOrThrow()
            val status1 = byteDataBuffer.take8BitIntOrThrow()
            // The manufacturer code is also little-endian, like port.
            val estaManufacturerCode = byteDataBuffer.takeLEUIntOrThrow(LENGTH_ESTA_MANUFACTURER_CODE)

            val shortName = byteDataBuffer.takeStringOrThrow(LENGTH_SHORT_NAME)
            val longName = byteDataBuffer.takeStringOrThrow(LENGTH_LONG_NAME)
            val nodeReport = byteDataBuffer.takeStringOrThrow(LENGTH_NODE_REPORT)
            val numberOfPorts = byteDataBuffer.takeBEUIntOrThrow(LENGTH_NUMBER_OF_PORTS)

            val portTypeArray = byteDataBuffer.takeBytesOrThrow(LENGTH_PORT_TYPE_ARRAY)
            val goodInputArray = byteDataBuffer.takeBytesOrThrow(LENGTH_GOOD_INPUT_ARRAY)
            val goodOutputAArray = byteDataBuffer.takeBytesOrThrow(LENGTH_GOOD_OUTPUT_ARRAY)

            val swInArray = byteDataBuffer.takeBytesOrThrow(LENGTH_SWITCH_IN_ARRAY)
            val swOutArray = byteDataBuffer.takeBytesOrThrow(LENGTH_SWITCH_OUT_ARRAY)

            val acnPriority = byteDataBuffer.take8BitIntOrThrow()
            val swMacro = byteDataBuffer.take8BitIntOrThrow()
            val swRemote = byteDataBuffer.take8BitIntOrThrow()
            // The spare bytes carry no data but must be consumed so that styleCode is read from
            // the right offset.
            byteDataBuffer.skipBytesOrThrow(LENGTH_SPARE_1)
            val styleCode = byteDataBuffer.take8BitIntOrThrow()

            val style = Style.fromCode(styleCode)
            // require throws IllegalArgumentException for an unmapped code and smart-casts style
            // to non-null for the constructor call below.
            require(style != null) { "Invalid Style : $styleCode" }

            val macAddress = byteDataBuffer.takeBytesOrThrow(LENGTH_MAC_ADDRESS)

            // The trailing fields start as null, so any the buffer cannot supply stay null in the
            // result.
            var bindIPAddress: InetAddress? = null
            var bindIndex: Int? = null
            var status2: Int? = null

            var goodOutputBArray: ByteArray? = null
            var status3: Int? = null
            var defaultResponderUID: ByteArray? = null
            var userData: Int? = null
            var refreshRate: Int? = null

            // Trailing fields are optional: older nodes send shorter replies
            try {
                // Fields are assigned one by one, so a shortfall keeps those already read. For
                // example, a buffer ending just after status2 yields bindIPAddress, bindIndex and
                // status2 set and the rest null.
                bindIPAddress = InetAddress.getByAddress(byteDataBuffer.takeBytesOrThrow(LENGTH_IP_ADDRESS))
                bindIndex = byteDataBuffer.take8BitIntOrThrow()
                status2 = byteDataBuffer.take8BitIntOrThrow()

                goodOutputBArray = byteDataBuffer.takeBytesOrThrow(LENGTH_GOOD_OUTPUT_ARRAY)
                status3 = byteDataBuffer.take8BitIntOrThrow()
                defaultResponderUID = byteDataBuffer.takeBytesOrThrow(LENGTH_DEFAULT_RESPONDER_UID)
                // userData and refreshRate use the big-endian reader.
                userData = byteDataBuffer.takeBEUIntOrThrow(LENGTH_USER_DATA)
                refreshRate = byteDataBuffer.takeBEUIntOrThrow(LENGTH_REFRESH_RATE)
            } catch (e: InsufficientDataException) {
            }

            // The first four arguments are positional and must stay in constructor order, while
            // the rest are named.
            return ArtPollReplyMessage(
                ipAddress,
                port,
                firmwareRevision,
                netSwitch,
                subSwitch = subSwitch,
                oemCode = oemCode,
                ubeaVersion = ubeaVersion,
                status1 = status1,

                estaManufacturerCode = estaManufacturerCode,
                shortName = shortName,
                longName = longName,
                nodeReport = nodeReport,
                numberOfPorts = numberOfPorts,
                portTypeArray = portTypeArray,
                goodInputArray = goodInputArray,
                goodOutputAArray = goodOutputAArray,

                swInArray = swInArray,
                swOutArray = swOutArray,
                acnPriority = acnPriority,
                swMacro = swMacro,
                swRemote = swRemote,

                style = style,
                macAddress = macAddress,
                bindIPAddress = bindIPAddress,
                bindIndex = bindIndex,
                status2 = status2,
                goodOutputBArray = goodOutputBArray,
                status3 = status3,
                defaultResponderUID = defaultResponderUID,
                userData = userData,
                refreshRate = refreshRate
            )
        }
    }
}
