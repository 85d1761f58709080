package com.x99.core.Tunnel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;

import app.logging.AsyncLogger;

import b.b.k.l;
import b.k.d.l0;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.x99.core.R;
import com.x99.core.Validity.ValidityUpdationActivity;

/**
 * Settings screen. Back does not leave the screen while the stored username or password is empty.
 */
public class SettingsActivity extends l implements View.OnClickListener {

    public FrameLayout rootLayout;
    public ProgressBar waitingProgress;
    public TextView dayLeftText;
    public RelativeLayout validityLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is private. The expiry text is empty when "deactivation_time" was never saved.
        SharedPreferences shared = getSharedPreferences("vpn-welcome", 0);
        Toolbar toolbar = findViewById(R.id.custom_toolbar);

        validityLayout = findViewById(R.id.validity_layout);
        dayLeftText = findViewById(R.id.day_left_text);
        waitingProgress = findViewById(R.id.waiting_expiry_date);
        // Starts hidden. The saved expiry text is shown straight away.
        waitingProgress.setVisibility(View.GONE);
        validityLayout.setOnClickListener(this);

        dayLeftText.setText(shared.getString("deactivation_time",""));
        a(toolbar);
        q().c(true);
        q().d(true);
        q().a("");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        l0 fragmentManager = k().a();
        new SettingsFragment();
        fragmentManager.a();
    }

    /**
     * super.onBackPressed() is never called. Back either shows a snackbar or hands off to
     * SettingsCompletion. A missing key reads as "", so a credential that was never saved counts
     * as empty.
     */
    @Override
    public void onBackPressed() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String userName = prefs.getString("pref_key_vpn_username", "");
        String password = prefs.getString("pref_key_password", "");

        if (userName.isEmpty() || password.isEmpty()) {
            BaseTransientBottomBar snackbar = Snackbar.a(rootLayout, "Username or Password Can't be Empty!", -1);
            c.d.a.a.w.h_2.b().a(snackbar.c(), snackbar.i);
        } else {
            SettingsCompletion.onCredentialsEntered();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == validityLayout) {
            Intent validityUpdate = new Intent(this, ValidityUpdationActivity.class);
            startActivity(validityUpdate);
        }
    }

    /**
     * Keeps the username summary and the masked password summary in step with what is stored.
     */
    public static class SettingsFragment extends b.r.g_2 implements SharedPreferences.OnSharedPreferenceChangeListener {
        public static final String TAG = SettingsFragment.class.getSimpleName();

        @Override
        public void x0() {
            G = true;
            T0().n().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            T0().n().registerOnSharedPreferenceChangeListener(this);
            return super.a(inflater, container, savedInstanceState);
        }

        @Override
        public void a(Bundle savedInstanceState) {
            super.a(savedInstanceState);
            // These keys must match the ones SettingsActivity.onBackPressed checks.
            Preference usernamePref = a((CharSequence) "pref_key_vpn_username");
            Preference passwordPref = a((CharSequence) "pref_key_password");

            SharedPreferences preferences = S0().c();

            // Shows the stored username, or an empty summary when none is saved.
            usernamePref.a((CharSequence) preferences.getString("pref_key_vpn_username", ""));
            // The password itself is never shown, only a mask
            if (!preferences.getString("pref_key_password", "").isEmpty())
                passwordPref.a((CharSequence) "*****");
        }

        @Override
        public void a(Bundle savedInstanceState, String rootKey) {
            d(true);
            c(R.xml.app_settings_preference);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the two credential keys update summaries. Changes to any other key are ignored.
            if (key.equals("pref_key_vpn_username")) {
                Preference currentPreference = a((CharSequence) key);
                currentPreference.a((CharSequence) sharedPreferences.getString(key, ""));
                returnArgument(true);
                AsyncLogger.instance.info(TAG, "onSharedPreferenceChanged: UserNameChanged");
            } else if (key.equals("pref_key_password")) {
                Preference currentPreference = a((CharSequence) key);
                // The mask is applied even when the new password is empty. The initial setup, by
                // contrast, leaves the summary unchanged for an empty password.
                currentPreference.a((CharSequence) "*****");
                returnArgument(true);
                AsyncLogger.instance.info(TAG, "onSharedPreferenceChanged: PasswordChanged");
            }

        }
    }

    public static boolean returnArgument(boolean value){
        return value;
    }
}
