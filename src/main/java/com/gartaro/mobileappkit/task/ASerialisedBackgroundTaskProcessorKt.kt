@file:JvmName("ASerialisedBackgroundTaskProcessorKt")

package com.gartaro.mobileappkit.task

/**
 * An extension function to safely shut down and erase a task processor
 */
fun <T: ASerialisedBackgroundTaskProcessor<*>> T?.ensureShutDown() : T? {
    // Returns null so callers can write p = p.ensureShutDown() and drop the reference.
    this?.shutDown()
    return null
}
