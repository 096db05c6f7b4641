/*
 * Turns raw authentication state codes into constants, and any code with no match becomes
 * AUTHENTICATION_UNKNOWN.
 */
package com.gartaro.mobileappkit.remote.messages

/**
 * code is a var, so changing it also changes what fromValue matches for every user of the enum.
 */
enum class AuthenticationStatus(var code: Int) {
    AUTHENTICATION_UNKNOWN(-1),
    NOT_AUTHENTICATED(0),
    AUTHENTICATED(1);

    companion object {
        fun fromValue(searchState: Int): AuthenticationStatus {
            var authState: AuthenticationStatus? = null

            for (currentState in values()) {
                if (currentState.code == searchState) {
                    authState = currentState

                    break
                }
            }

            // A code with no match, such as 5, ends up here.
            if (authState == null) {
                authState = AUTHENTICATION_UNKNOWN
            }

            return authState
        }
    }
}
