/*
 * Models a banked fader element on the scene-dimmer trigger, holding an int array of values plus
 * bank size and bank count.
 */
package com.cysavex.remotesdk.models

import com.cysavex.remotesdk.commands.TriggerType
import com.squareup.moshi.Json

data class FaderCollection(
    override var id: Int,
    override var x: Int,
    override var y: Int,
    override var width: Int,
    override var height: Int,
    override var value: Int,
    override var title: String = TriggerType.SCENE_DIMMER.stringType,
    override var triggerType: TriggerType = TriggerType.SCENE_DIMMER,
    override var type: TypeElement = TypeElement.FADER_COLLECTION
) : Element(id, type, x, y, width, height, value, title) {
    @Suppress("unused")
    var isPercent = false

    /**
     * As a body property it is outside equals and copy, and clone shares the array.
     */
    var values = intArrayOf()

    /**
     * Moshi maps this to the JSON key fader_per_bank, and nbBanks to nb_of_banks.
     */
    @Json(name = "fader_per_bank")
    var faderPerBank = 8

    @Json(name = "nb_of_banks")
    var nbBanks = 8
}
