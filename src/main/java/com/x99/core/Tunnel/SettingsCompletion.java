package com.x99.core.Tunnel;

import android.app.Activity;

/**
 * What follows once the settings hold both credentials: the user leaves the settings screen.
 */
public class SettingsCompletion {

    public static void onCredentialsEntered(Activity settings) {
        settings.finish();
    }
}
