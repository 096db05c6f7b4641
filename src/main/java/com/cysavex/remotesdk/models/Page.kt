/*
 * A page with a Moshi-generated adapter that maps the page_name and size_cell keys, an optional
 * device and a mutable list of elements.
 */
package com.cysavex.remotesdk.models

import com.cysavex.remotesdk.devices.models.Device
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Page(
    var id: Int,
    @Json(name = "page_name") var pageName: String,
    @Json(name = "size_cell") var sizeCell: Int,
    var device: Device?,
    val elements: MutableList<Element>
)
