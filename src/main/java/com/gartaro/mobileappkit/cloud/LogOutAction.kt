/*
 * Signs the user out, optionally telling the server first, then clears session state in memory and
 * in preferences and notifies the contract.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.utils.Logger

import java.io.IOException

internal class LogOutAction(private val executeLogOutQuery:Boolean, private val thread:CloudAgentThread):()->Unit {

    override fun invoke() {
        if(executeLogOutQuery) {
            try {
                // execute() runs synchronously; an IOException is only logged, so the local
                // sign-out still proceeds when the server cannot be reached.
                thread.cloudAPI.signOutCall(
                    thread.sharedValues.appVersionName,
                    thread.sharedValues.accessToken,
                    thread.clientId,
                    thread.redirectURI,
                    "code",
                    Cloud.AUTH_VALUE_SCOPE,
                    System.currentTimeMillis().toString()).execute()
            }catch(error:IOException){
                Logger.logE("CloudAgentThread", "Ignoring error executing log-out query", error)
            }
        }
        // Local state is cleared before onStateUpdated so that listeners see the signed-out state;
        // apply() saves the removals asynchronously.
        thread.sharedValues.setSession(null, null, null)
        val editor = thread.getSharedPreferences().edit()
        editor.remove("access_token")
        editor.remove("refresh_token")
        editor.remove("user")
        editor.apply()
        thread.agentContract.onStateUpdated()
        if(thread.sharedValues.useWebViews) thread.agentContract.onLogOutFinished()
    }

}
