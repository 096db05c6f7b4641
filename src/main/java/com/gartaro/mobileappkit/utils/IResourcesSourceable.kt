package com.gartaro.mobileappkit.utils

import android.content.Context

interface IResourcesSourceable {

    /**
     * Takes a Context so implementations can resolve their label from resources.
     */
    fun getStringLabel(context: Context): String

}
