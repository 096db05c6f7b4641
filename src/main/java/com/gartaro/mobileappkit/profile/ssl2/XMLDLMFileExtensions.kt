package com.gartaro.mobileappkit.profile.ssl2

import com.gartaro.mobileappkit.dmx.DMX512

import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLDLMFile
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLChannel
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLChannelBeam
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLMode
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLPreset
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLPropertiesBeam

// SSLLIBRARY.SSLNAME
fun XMLDLMFile?.name() : String {
    // Returns an empty string when any link in the chain is null.
    return this?.SSLLIBRARY?.SSLNAME ?: ""
}


// SSLLIBRARY.SSLPROPERTIES.SSLBEAMS.beamlist
fun XMLDLMFile?.beamCount() : Int {
    return this?.SSLLIBRARY?.SSLPROPERTIES?.SSLBEAMS?.beamList?.size ?: 0
}


// SSLLIBRARY.SSLPROPERTIES.SSLBEAMS.beamlist[]
@Throws(Exception::class)
fun XMLDLMFile?.forEachBeamIndexed(strictChecking: Boolean = false, block: (Int, XMLSSLPropertiesBeam) -> Unit) : Unit? {
    // Returns null when any link is missing, and Unit after iterating. Indices count null entries
    // too, so in non-strict mode a skipped null leaves a gap: [a, null, b] calls block with 0 and
    // 2.
    return this?.SSLLIBRARY?.SSLPROPERTIES?.SSLBEAMS?.beamList?.forEachIndexed{ index: Int, beam: XMLSSLPropertiesBeam? ->
        if (beam != null) {
            block(index, beam)
        } else if (strictChecking) {
            // Throw an exception
            throw Exception("null properties beam found")
        } else {
            // do nothing if an invalid beam is found
        }
    }
}


// SSLLIBRARY.SSLMODES.modelist[index]
fun XMLDLMFile?.getMode(index: Int) : XMLSSLMode? {
    // A null link anywhere gives a count of 0.
    val modeCount = this?.SSLLIBRARY?.SSLMODES?.modeList?.size ?: 0
    // An index at or past the count returns null instead of throwing. A positive count means every
    // link the !! cross is present.
    return if (index < modeCount) {
        this!!.SSLLIBRARY!!.SSLMODES!!.modeList!![index]
    } else {
        null
    }
}


// SSLLIBRARY.SSLMODES.modelist[index]
@Throws(Exception::class)
fun XMLDLMFile?.getModeOrThrow(index: Int) : XMLSSLMode {
    return this.getMode(index) ?: throw Exception("No mode corresponding to index $index")
}


// SSLLIBRARY.SSLMODES.modelist[index].count()
fun XMLDLMFile?.getModeChannelCounts() : ArrayList<Int> {
    // There is one entry per mode, in list order. A null mode or missing channelList counts as 0,
    // so [3 channels, null] gives [3, 0].
    val result = this?.SSLLIBRARY?.SSLMODES?.modeList?.let { modeList ->
        ArrayList<Int>(
            modeList.map { element ->
                element?.channelList?.size ?: 0
            }
        )
    }
    return result ?: ArrayList()
}


@Throws(Exception::class)
fun XMLSSLMode?.forEachChannelIndexed(strictChecking: Boolean = false, block: (Int, XMLSSLChannel) -> Unit) : Unit? {
    // As with beams, null channels still use up an index, so indices stay aligned with
    // channelList.
    return this?.channelList?.forEachIndexed { index: Int, channel: XMLSSLChannel? ->
        if (channel != null) {
            block(index, channel)
        } else
        if (strictChecking) {
            throw Exception("null channel found")
        } else {
            // do nothing if an invalid channel is found
        }
    }
}


// name of the given channel
fun XMLSSLChannel?.safeName() : String {
    return this?.SSLCHANNELNAME ?: "?"
}


// isMain computed from the channel
fun XMLSSLChannel?.isMain() : Boolean {
    // Only the value 1 counts as true; null, 0 or any other value gives false.
    return this?.SSLCHANNELMSB?.let {
        it == 1
    } ?: false
}


// isMicro computed from the channel
fun XMLSSLChannel?.isMicro() : Boolean {
    return this?.SSLCHANNELLSB?.let {
        it == 1
    } ?: false
}


// beams for the given channel
fun XMLSSLChannel?.beamCount() : Int {
    return this?.SSLBEAMS?.beamList?.size ?: 0
}


// beams for the given channel
@Throws(Exception::class)
fun XMLSSLChannel?.forEachBeamIndexed(strictChecking: Boolean = false, block: (Int, XMLSSLChannelBeam) -> Unit) : Unit? {
    return this?.SSLBEAMS?.beamList?.forEachIndexed{ index: Int, beam: XMLSSLChannelBeam? ->
        if (beam != null) {
            block(index, beam)
        } else if (strictChecking) {
            // Throw an exception
            throw Exception("null channel beam found")
        } else {
            // do nothing if an invalid beam is found
        }
    }
}


fun XMLSSLChannel?.getFirstPresetList() : List<XMLSSLPreset> {
    var result: List<XMLSSLPreset>? = null
    // Only the first presets group is read; any later groups are ignored.
    if (this?.presetsList?.isNotEmpty() == true) {
        this?.presetsList?.get(0)?.presetList?.let {
            result = it
        }
    }
    return result ?: emptyList()
}


// preset for the given channel
@Throws(Exception::class)
fun XMLSSLChannel?.forEachPresetInFirstListIndexed(strictChecking: Boolean = false, block: (Int, XMLSSLPreset) -> Unit) {
    // Indices are positions in the first preset list only.
    val presets = this.getFirstPresetList()
    presets.forEachIndexed{ index: Int, preset: XMLSSLPreset? ->
        if (preset != null) {
            block(index, preset)
        } else if (strictChecking) {
            // Throw an exception
            throw Exception("null preset found")
        } else {
            // do nothing if an invalid preset is found
        }
    }
}


fun XMLSSLChannel?.presetCount() : Int {
    // The count includes null entries, which forEachPresetInFirstListIndexed skips.
    val presets = this.getFirstPresetList()
    return presets.size
}


// name of the given preset
fun XMLSSLPreset?.safeName() : String {
    return this?.SSLPRESETNAME ?: "?"
}


// first dmx value for the preset
fun XMLSSLPreset?.safeDMXFirstValue() : Int {
    // With no preset, the first and last values default to the full 0..255 DMX range.
    return this?.SSLPRESETDMXSTART ?: DMX512.MIN_VALUE8
}


// last dmx value for the preset
fun XMLSSLPreset?.safeDMXLastValue() : Int {
    return this?.SSLPRESETDMXEND ?: DMX512.MAX_VALUE8
}


// default dmx value for the preset
fun XMLSSLPreset?.safeDMXDefaultValue() : Int {
    return this?.SSLPRESETDMXDEFAULT ?: 0
}


// isRotary computed from the preset
fun XMLSSLPreset?.isRotary() : Boolean {
    // The same rule as isMain: only 1 is true.
    return this?.SSLPRESETROTARY?.let {
        it == 1
    } ?: false
}


// isShake computed from the preset
fun XMLSSLPreset?.isShake() : Boolean {
    return this?.SSLPRESETSHAKE?.let {
        it == 1
    } ?: false
}


// isDefault computed from the preset
fun XMLSSLPreset?.isDefault() : Boolean {
    return this?.SSLPRESETDEFAULTPRESET?.let {
        it == 1
    } ?: false
}
