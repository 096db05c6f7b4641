package com.gartaro.mobileappkit;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class for the app's activities.
 */

public abstract class AGartaroActivity extends AppCompatActivity {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = AGartaroActivity.class.getSimpleName();
}
