/*
 * Starts Koin with the application context and appModules when the Application is created, which
 * happens before any activity starts.
 */
package com.cysavex.easyremotepro

import android.app.Application
import com.cysavex.easyremotepro.injection.appModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class EasyRemoteProApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        startKoin {
            androidContext(this@EasyRemoteProApplication)
            modules(appModules)
        }
    }
}
