/*
 * Base activity that locks the screen orientation on creation unless a subclass opts out through
 * the overload. It also ties a MulticastRXEnabler to the visible lifetime, calling ensureEnabled
 * in each onStart and ensureDisabled in each onStop.
 */
package com.cysavex.easyremotepro.ui.base

import android.os.Bundle
import com.gartaro.mobileappkit.app.ADeviceSpecificActivity
import com.gartaro.mobileappkit.network.MulticastRXEnabler
import com.cysavex.easyremotepro.utils.ScreenUtils

abstract class BaseActivity : ADeviceSpecificActivity() {
    companion object {
        private const val LOG_TAG = "BaseActivity"
    }

    private val multicastRXEnabler = MulticastRXEnabler()

    /**
     * The plain onCreate locks the orientation; subclasses call this overload with false to leave
     * it free.
     */
    override fun onCreate(savedInstanceState: Bundle?) = onCreate(savedInstanceState, true)

    protected fun onCreate(savedInstanceState: Bundle?, lockOrientation: Boolean = true) {
        super.onCreate(savedInstanceState)
        if (lockOrientation) {
            ScreenUtils.lockOrientation(this)
        }
    }

    override fun onStart() {
        super.onStart()

        // Takes the activity as its argument; the matching call in onStop takes none.
        multicastRXEnabler.ensureEnabled(this)
    }

    override fun onStop() {
        super.onStop()

        multicastRXEnabler.ensureDisabled()
    }
}
