/*
 * Binds a file path and its data bytes to the listener, so one invocation later passes both
 * through unchanged.
 */
package com.gartaro.mobileappkit.remote

internal class AgentFileDataDispatch(
    private val onFileDataListener: (path: String, fileDataBytes: ByteArray) -> Unit,
    private val path: String,
    private val fileDataBytes: ByteArray,
) : () -> Unit {
    override fun invoke() {
        onFileDataListener(path, fileDataBytes)
    }
}
