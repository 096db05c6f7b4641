/*
 * Models a numeric selector element: values assigned after construction are copied as text into
 * area or scene, and its bounds are named for JSON and default to 0 and 2000.
 */
package com.cysavex.remotesdk.models

import com.cysavex.remotesdk.commands.TriggerType
import com.squareup.moshi.Json

data class NumberSelector(
    override var id: Int,
    override var x: Int,
    override var y: Int,
    override var width: Int,
    override var height: Int,
    var valu: Int,
    override var title: String = TriggerType.SCENE_NUMBER.stringType,
    override var triggerType: TriggerType =  TriggerType.SCENE_NUMBER,
    override var type: Element.TypeElement = Element.TypeElement.NUMBER_SELECTOR,
) : Element(id, type, x, y, width, height, valu, title){

    @Json(name = "min_value")
    var minValue: Int = 0

    // Setting the value updates the area or the scene depending on the trigger type
    override var value: Int = valu
        set(value) {
            // The initializer bypasses this setter, so only later assignments update area or
            // scene; e.g. value = 12 under ZONE_NUMBER sets area to "12", and any other trigger
            // sets scene.
            field = value
            if (triggerType == TriggerType.ZONE_NUMBER)
                area = value.toString()
            else
                scene = value.toString()
        }

    @Json(name = "max_value")
    var maxValue: Int = 2000
}
