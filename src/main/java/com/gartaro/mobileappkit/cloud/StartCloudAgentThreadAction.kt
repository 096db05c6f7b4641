/*
 * Wraps starting the given thread as a no-argument action.
 */
package com.gartaro.mobileappkit.cloud

internal class StartCloudAgentThreadAction(private val thread: CloudAgentThread):()->Unit {

    override fun invoke() {
        thread.start()
    }

}
