package com.cysavex.remotesdk

/**
 * Each instance holds its own copy of this tag, and because it is a var, callers can change it.
 */
class RemoteSdk {
    var LOG_TAG: String = "REMOTE_SDK_LOG_TAG"
} // END RemoteSdk class
