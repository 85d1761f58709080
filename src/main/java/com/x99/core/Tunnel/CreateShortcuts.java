/*
 * Lists every VPN profile by name and, when one is tapped, hands a home-screen shortcut for it
 * back to the caller and closes. onCreate fetches the shared ProfileManager. onStart rebuilds the
 * list from that manager's profiles each time the activity becomes visible. onItemClick looks the
 * profile up again by the tapped row's text, builds an intent that starts LaunchVPN with the
 * profile's UUID, and returns it with a name and icon as the activity result.
 */
package com.x99.core.Tunnel;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.x99.core.R;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;

import java.util.Collection;
import java.util.Vector;

public class CreateShortcuts extends ListActivity implements AdapterView.OnItemClickListener{

    public ProfileManager profileManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profileManager = ProfileManager.getInstance(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        ListView lv = getListView();
        // Row order follows the iteration order of the manager's profile map.
        Collection<VpnProfile> allvpn = profileManager.profiles.values();
        Vector<String> listitems = new Vector<>();

        for (VpnProfile profile : allvpn)
            listitems.add(profile.mName);
        lv.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, listitems));

        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long row) {
        // Row views come from simple_list_item_1, which is a TextView, so the cast holds. The
        // lookup is by display name, so two profiles sharing a name both resolve to whichever one
        // getProfileByName returns.
        String profilename = (((TextView) view).getText()).toString();
        VpnProfile profile = profileManager.getProfileByName(profilename);

        Intent shortcutIntent = new Intent("android.intent.action.MAIN");
        shortcutIntent.setClass(this, LaunchVPN.class);
        // LaunchVPN is told which profile to start by its UUID string, not its name.
        shortcutIntent.putExtra(LaunchVPN.EXTRA_KEY, profile.getUUID().toString());

        // Returned to the launcher's "create shortcut" request
        Intent addIntent = new Intent();

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, profile.getName());

        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // RESULT_OK plus addIntent is what the caller receives, and finish closes the picker at
        // once.
        setResult(RESULT_OK, addIntent);
        finish();

    }

}
