/*
 * Singleton () -> Unit action. Invoking it has no effect.
 */
package com.gartaro.mobileappkit.cloud.sync

// No-op action
internal object StopAutoSyncCallback : () -> Unit {
    override fun invoke() {
    }
}
