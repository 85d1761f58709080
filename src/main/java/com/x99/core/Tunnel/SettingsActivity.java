/*
 * Shows the settings screen: a toolbar, a stored expiry text, a tappable validity row, and a
 * preference fragment holding the VPN username and password. Both the hardware back key and the
 * toolbar arrow go through onBackPressed. It reads the same two keys the fragment edits and passes
 * control to SettingsCompletion.onCredentialsEntered only when both are non-empty; otherwise it
 * shows a snackbar on rootLayout. The fragment keeps the two preference summaries in step with
 * stored values through a change listener.
 */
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.logging.AsyncLogger;

import com.google.android.material.snackbar.Snackbar;
import com.x99.core.R;
import com.x99.core.Validity.ValidityUpdationActivity;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    public FrameLayout rootLayout;
    public ProgressBar waitingProgress;
    public TextView dayLeftText;
    public RelativeLayout validityLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // rootLayout anchors the snackbar in onBackPressed, so it must be found before back can be
        // pressed.
        rootLayout = findViewById(R.id.settings_root);
        // The expiry text is empty when "deactivation_time" was never saved.
        SharedPreferences shared = getSharedPreferences("vpn-welcome", MODE_PRIVATE);
        Toolbar toolbar = findViewById(R.id.custom_toolbar);

        validityLayout = findViewById(R.id.validity_layout);
        dayLeftText = findViewById(R.id.day_left_text);
        waitingProgress = findViewById(R.id.waiting_expiry_date);
        // The spinner starts hidden, and nothing in this class shows it again.
        waitingProgress.setVisibility(View.GONE);
        validityLayout.setOnClickListener(this);

        // This text comes from the private "vpn-welcome" file, not the default preferences that
        // hold the credentials. It is set once here and not refreshed while the activity stays
        // open.
        dayLeftText.setText(shared.getString("deactivation_time",""));
        setSupportActionBar(toolbar);
        // These calls need setSupportActionBar to have run first; otherwise getSupportActionBar
        // returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setTitleTextColor(Color.WHITE);
        // The arrow reuses onBackPressed, so the same credential check guards both ways out.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is placed into settings_container on each onCreate.
        transaction.add(R.id.settings_container, new SettingsFragment());
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // This override never calls super, so the default back behaviour does not run from here.
        // What happens next depends on SettingsCompletion.onCredentialsEntered.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String userName = prefs.getString("pref_key_vpn_username", "");
        String password = prefs.getString("pref_key_password", "");

        // For example, username "ann" with an empty password shows the snackbar and the screen
        // stays put.
        if (userName.isEmpty() || password.isEmpty()) {
            Snackbar.make(rootLayout, "Username or Password Can't be Empty!", Snackbar.LENGTH_SHORT).show();
        } else {
            SettingsCompletion.onCredentialsEntered(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the validity row uses this listener, and any other view is ignored.
        if (view == validityLayout) {
            Intent validityUpdate = new Intent(this, ValidityUpdationActivity.class);
            startActivity(validityUpdate);
        }
    }

    /**
     * Preference screen loaded from app_settings_preference. It shows the username as its summary
     * and the password only as a mask, updating both through the change listener.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
        public static final String TAG = SettingsFragment.class.getSimpleName();

        @Override
        public void onResume() {
            super.onResume();
            // Registered here and removed in onPause, so live summary updates happen only while
            // the fragment is resumed.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The listener is also registered when the view is built, before onResume runs.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // onCreatePreferences runs inside super.onCreate, so the XML is already loaded and
            // these keys can be found.
            Preference usernamePref = findPreference("pref_key_vpn_username");
            Preference passwordPref = findPreference("pref_key_password");

            SharedPreferences preferences = getPreferenceManager().getSharedPreferences();

            usernamePref.setSummary(preferences.getString("pref_key_vpn_username", ""));
            // The password itself is never shown, only a mask
            if (!preferences.getString("pref_key_password", "").isEmpty())
                passwordPref.setSummary("*****");
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setHasOptionsMenu(true);
            // Every key looked up in this fragment must be declared in this XML resource.
            addPreferencesFromResource(R.xml.app_settings_preference);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Changes to keys other than these two are ignored.
            if (key.equals("pref_key_vpn_username")) {
                Preference currentPreference = findPreference(key);
                currentPreference.setSummary(sharedPreferences.getString(key, ""));
                returnArgument(true);
                AsyncLogger.instance.info(TAG, "onSharedPreferenceChanged: UserNameChanged");
            } else if (key.equals("pref_key_password")) {
                Preference currentPreference = findPreference(key);
                // The summary is masked on every change of this key, whatever the new value.
                currentPreference.setSummary("*****");
                returnArgument(true);
                AsyncLogger.instance.info(TAG, "onSharedPreferenceChanged: PasswordChanged");
            }

        }
    }

    /**
     * Returns its argument unchanged, so returnArgument(true) gives true.
     */
    public static boolean returnArgument(boolean value){
        return value;
    }
}
