/*
 * Shows a full-screen splash and checks for storage write permission. After a one-second delay it
 * asks SplashScreenViewModel to restore the last opened project. The answer comes through
 * goToLiveScreen, which opens the live screen or the projects list, and then the activity
 * finishes. The delayed runnable runs on the main looper and is removed in onDestroy.
 */
package com.cysavex.easyremotepro.ui.splashScreen

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.base.BaseActivity
import com.cysavex.easyremotepro.ui.live.LiveActivity
import com.cysavex.easyremotepro.ui.projects.ProjectsActivity
import com.cysavex.easyremotepro.utils.PreferenceHelper

import org.koin.android.viewmodel.ext.android.viewModel

class SplashScreenActivity : BaseActivity() {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private var WRITE_REQUEST_CODE = 0

    private var delayHandler: Handler? = null

    private val splashScreenViewModel: SplashScreenViewModel by viewModel()

    private val splashDelay: Long= 1000

    /**
     * Skipped if the activity is already finishing. The saved project name comes from default
     * preferences; a missing key gives an empty name, which the view model treats as no last
     * project.
     */
    private val runnable = Runnable {
        if (!isFinishing) {
            splashScreenViewModel
                .checkLastProjectLoad(PreferenceHelper.defaultPrefs(baseContext)
                .getString("PROJECT_NAME_LOADED_KEY", ""))
        }
    }

    companion object {
        const val LOG_TAG = "SplashScreenActivity"
    }

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        setContentView(R.layout.activity_splash_screen)

        supportActionBar?.hide()
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        delayHandler = Handler(Looper.getMainLooper())

        // true means the last project was found and made current. The activity finishes in both
        // cases, so back does not return to the splash.
        this.splashScreenViewModel.goToLiveScreen.observe(this, Observer<Boolean>  { boolean ->

            if (boolean) {
                this.startActivity(LiveActivity.getIntent(this))
            }
            else {
                this.startActivity(ProjectsActivity.getIntent(this))
            }

            this.finish()
        })

        setupPermissions()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        // Stops a still-pending delayed check from running after the activity is gone.
        delayHandler?.removeCallbacks(runnable)
        super.onDestroy()
    }

    private fun onPermissionsAcquired() {
        delayHandler?.postDelayed(runnable, splashDelay)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == WRITE_REQUEST_CODE) {
            // An empty results array, as when the request is interrupted, counts as denied, so the
            // delayed check is never posted and the splash stays.
            if((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                onPermissionsAcquired()
            }
            else {
                Toast.makeText(baseContext, "", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupPermissions() {
        // On API level R and later the write-storage permission is not requested; the flow goes
        // straight to the delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            onPermissionsAcquired()
            return
        }

        val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if(permission != PackageManager.PERMISSION_GRANTED) {
            makeRequest()
        }
        else {
           onPermissionsAcquired()
        }
    }

    private fun makeRequest() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        WRITE_REQUEST_CODE)
    }
}
