/*
 * Robolectric tests of the smaller screens. They cover the settings screen's credential summaries
 * and back guard, the help screen's version and close button, and the validity screen's snackbar.
 * They also cover a shortcut for a stored VPN profile and what LaunchVPN does with it. Snackbars
 * are found by searching the window's views for their text. The shortcut test carries the launch
 * intent from CreateShortcuts into LaunchVPN, once with the validity flag set and once without.
 */
package com.x99.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.Preference;

import app.permission.VpnPreferences;

import com.x99.core.Tunnel.CreateShortcuts;
import com.x99.core.Tunnel.LaunchVPN;
import com.x99.core.Tunnel.SettingsActivity;
import com.x99.core.Utilities.HelpDialogActivity;
import com.x99.core.Validity.NewValidityUpdationActivity;
import com.x99.core.Validity.ValidityUpdationActivity;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** True when a view under root shows exactly this text. */
    static boolean shows(View root, String text) {
        // Searches depth first: a TextView whose text equals the given string ends the search; any
        // ViewGroup is searched child by child; anything else counts as a miss.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void settingsShowTheUserAndLeaveOnlyWithBothCredentials() {
        // commit writes the values at once, so the settings screen built next reads the user name
        // and the empty password.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StandIns.app());
        prefs.edit().putString("pref_key_vpn_username", StandIns.USER).putString("pref_key_password", "").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        Preference user = fragment.findPreference("pref_key_vpn_username");
        Preference password = fragment.findPreference("pref_key_password");
        assertEquals(StandIns.USER, user.getSummary().toString());
        // An empty password gives the preference no summary at all.
        assertEquals(null, password.getSummary());

        // With one credential empty, back shows a snackbar and the screen stays open.
        settings.onBackPressed();
        StandIns.await("the snackbar", () -> shows(settings.getWindow().getDecorView(), "Username or Password Can't be Empty!"));
        assertFalse(settings.isFinishing());

        // The summaries follow changes made to the shared preferences while the screen is open,
        // and the password is masked as five asterisks.
        prefs.edit().putString("pref_key_password", "changed").putString("pref_key_vpn_username", "0550000000").commit();
        assertEquals("*****", password.getSummary().toString());
        assertEquals("0550000000", user.getSummary().toString());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        // The validity row still starts ValidityUpdationActivity after back has finished the
        // screen.
        settings.validityLayout.performClick();
        assertEquals(ValidityUpdationActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpShowsTheVersionAndCloses() {
        HelpDialogActivity help = Robolectric.buildActivity(HelpDialogActivity.class).setup().get();
        assertEquals("v.1.0.0", ((TextView) help.findViewById(R.id.tv_version)).getText().toString());
        help.cancelButton.performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void newValidityButtonShowsItsSnackbar() {
        NewValidityUpdationActivity screen = Robolectric.buildActivity(NewValidityUpdationActivity.class).setup().get();
        screen.findViewById(R.id.fab).performClick();
        View root = screen.getWindow().getDecorView();
        StandIns.await("the snackbar", () -> shows(root, "Replace with your own action"));
    }

    @Test
    public void aShortcutNamesTheStoredProfileAndConnectsOnlyWhileValid() {
        VpnProfile profile = new VpnProfile();
        profile.mName = "Shortcut Profile";
        ProfileManager.getInstance(StandIns.app()).saveProfile(StandIns.app(), profile);
        CreateShortcuts shortcuts = Robolectric.buildActivity(CreateShortcuts.class).setup().get();
        ListView list = shortcuts.getListView();
        // Scans the adapter for the row whose item is the saved profile's name.
        int row = 0;
        while (!"Shortcut Profile".equals(list.getAdapter().getItem(row)))
            row++;
        View rowView = list.getAdapter().getView(row, null, list);
        // The click is called directly, with the row index passed as both position and id.
        shortcuts.onItemClick(list, rowView, row, row);

        // The result carries the profile's name and a launch intent for LaunchVPN keyed by the
        // profile's UUID string.
        assertEquals(Activity.RESULT_OK, shadowOf(shortcuts).getResultCode());
        Intent result = shadowOf(shortcuts).getResultIntent();
        assertEquals("Shortcut Profile", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        assertEquals(profile.getUUIDString(), launch.getStringExtra(LaunchVPN.EXTRA_KEY));
        assertTrue(shortcuts.isFinishing());

        VpnPreferences store = new VpnPreferences(StandIns.app());
        // With the flag set, LaunchVPN shows the expiry toast and finishes; no activity or service
        // is started.
        store.setValidityExpired(true);
        LaunchVPN expired = Robolectric.buildActivity(LaunchVPN.class, launch).setup().get();
        assertEquals("Your validity expired", ShadowToast.getTextOfLatestToast());
        assertTrue(expired.isFinishing());
        assertNull(shadowOf(expired).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        store.setValidityExpired(false);
        LaunchVPN valid = Robolectric.buildActivity(LaunchVPN.class, launch).setup().get();
        // While the validity is valid, LaunchVPN starts an activity first; the test answers it
        // with RESULT_OK. startedEngine then skips recorded services until one carries the profile
        // UUID.
        shadowOf(valid).receiveResult(shadowOf(valid).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(profile.getUUIDString(), StandIns.startedEngine().getStringExtra(OpenVPNService.EXTRA_PROFILE_UUID));
    }
}
