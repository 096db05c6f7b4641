package com.gartaro.mobileappkit.artnet.messages

/**
 * Op code values as read little-endian from the packet; bytes 0x00 0x21 read as 0x2100
 * (OpPollReply).
 */
enum class OpCode(val code: Int) {

    OpPoll(0x2000),// This is an ArtPollMessage packet
    OpPollReply(0x2100), // This is an ArtPollMessage reply (Node Report)
    OpDiagData(0x2300), // Diagnostics and data logging packet.
    OpCommand(0x2400), // Used to send text based parameter commands.
    OpDataRequest(0x2700), // Used to request a data packet.
    OpDataReply(0x2800), // Data reply sent in response to ArtDataRequest.
    /**
     * OpOutput and OpDmx share 0x5000. Because fromCode returns the first match, it always yields
     * OpOutput for that value.
     */
    OpOutput(0x5000), // Outputs a universe of DMX data.
    OpDmx(0x5000), // Outputs a universe of DMX data.
    OpNzs(0x5100), // Outputs an universe of non zero start code DMX data.
    OpSync(0x5200), // Forces synchronous transfer of Art-Net data
    OpAddress(0x6000), // Sent to a node to re-programme it¹s address.
    OpInput(0x7000), // Downloads input gather configuration to nodes.
    OpTodRequest(0x8000), // Used to request a Table of Devices (ToD).
    OpTodData(0x8100), // ToD data packet. One per universe of ToD.
    OpTodControl(0x8200), // Used to send RDM discovery control messages.
    OpRdm(0x8300),// Used to send all non discovery RDM messages.
    OpRdmSub(0x8400), // Used to send compressed, RDM Sub-Device data
    OpVideoSetup(0xa010),
    OpVideoPalette(0xa020),
    OpVideoData(0xa040),
    OpMacMaster(0xf000),
    OpMacSlave(0xf100),
    OpFirmwareMaster(0xf200),
    OpFirmwareReply(0xf300),
    OpFileTnMaster(0xf400),
    OpFileFnMaster(0xf500),
    OpFileFnReply(0xf600),
    OpIpProg(0xf800),
    OpIpProgReply(0xf900),

    /**
     * Declaration order matters only for shared codes; fromCode compares every entry, so numeric
     * order is not needed.
     */
    OpMedia(0x9000), // Used to download media packet from a media server
    OpMediaPatch(0x9100), // Used to download id patch info from a media server
    OpMediaControl(0x9200), // Used to send player control command
    OpMediaContrlReply(0x9300), // Used at the moment transport changes state in a player
    OpTimeCode(0x9700), // Used to broadcast timecodes between nodes
    OpTimeSync(0x9800), // Used to syncronise real time date and clock
    OpTrigger(0x9900), // Used to send trigger macros.
    OpDirectory(0x9a00), // Used to request a directory of media
    OpDirectoryReply(0x9b00); // Used to send the directory data.

    companion object {

        const val LOG_TAG = "OpCode"

        /**
         * Returns null for unlisted values, which MessageDecoder logs as an unknown op code.
         */
        fun fromCode(soughtCode: Int) = entries.firstOrNull { it.code == soughtCode }

    }

}
