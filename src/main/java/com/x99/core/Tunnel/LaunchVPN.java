/*
 * Gates and starts one VPN connection from a launch intent. onCreate looks up the profile and
 * checks the validity and password flags. VpnService.prepare then returns either a consent intent,
 * whose answer comes back to onActivityResult, or null, in which case onActivityResult is called
 * directly with RESULT_OK. A granted consent either starts OpenVPNService with the profile's UUID
 * or opens the password dialog, whose listeners then take over while this activity stays open.
 */
package com.x99.core.Tunnel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.x99.core.R;

import app.permission.VpnPreferences;
import app.vpn.client.setup.SetupHelper;
import app.vpn.config.CancelDialogListener;
import app.vpn.config.InputDialogListener;
import app.vpn.config.PasswordToggleListener;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Starts the VPN engine for the profile whose UUID comes in EXTRA_KEY. It asks for the VPN
 * permission first, then for the password when the profile needs one; an expired validity or a
 * password flagged invalid starts nothing. A refused permission is
 * reported to ConnectActivity as "_id" 5.
 */
public class LaunchVPN extends Activity {

    public static final String EXTRA_KEY = "com.example.tunnel.shortcutProfileUUID";
    public static final int START_VPN_PROFILE = 70;

    public VpnProfile mSelectedProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedProfile = ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY));
        // An unknown or missing UUID closes the activity without starting anything.
        if (mSelectedProfile == null) {
            finish();
            return;
        }
        // A shortcut connects only under the same checks as the dashboard's connect paths.
        VpnPreferences preferences = new VpnPreferences(this);
        if (preferences.isValidityExpired() || preferences.isInvalidPassword()) {
            // Expiry is checked first, so an account that is both expired and flagged shows the
            // expiry message.
            Toast.makeText(this, preferences.isValidityExpired() ? "Your validity expired" : "Password has changed,please logout and login again with changed password", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Intent permission = VpnService.prepare(this);
        if (permission != null)
            startActivityForResult(permission, START_VPN_PROFILE);
        else
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and do not finish the activity.
        if (requestCode != START_VPN_PROFILE)
            return;
        if (resultCode == RESULT_OK) {
            if (mSelectedProfile.needUserPWInput()) {
                askForPW(R.string.password);
                // Returning here skips finish, so the activity stays behind the dialog.
                return;
            }
            Intent start = new Intent(this, OpenVPNService.class);
            start.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, mSelectedProfile.getUUIDString());
            startService(start);
        } else {
            // Recording the refusal as the engine's not-connected state lets state listeners see
            // it, along with the broadcast below.
            VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", R.string.state_user_vpn_permission_cancelled, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
            Intent cancelled = new Intent(SetupHelper.ACTION);
            cancelled.setPackage(getPackageName());
            cancelled.putExtra("_id", 5);
            sendBroadcast(cancelled);
        }
        finish();
    }

    public void askForPW(int type) {
        View userpwlayout = getLayoutInflater().inflate(R.layout.userpass, null, false);
        ((EditText) userpwlayout.findViewById(R.id.username)).setText(mSelectedProfile.mUsername);
        ((CheckBox) userpwlayout.findViewById(R.id.show_password)).setOnCheckedChangeListener(new PasswordToggleListener(this, userpwlayout));
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The title is the string resource passed in, here R.string.password.
        dialog.setTitle(type);
        dialog.setView(userpwlayout);
        dialog.setPositiveButton(android.R.string.ok, new InputDialogListener(this, type, userpwlayout, new EditText(this)));
        dialog.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this));
        // As it is not cancelable, back or a tap outside does not close the dialog; it closes
        // through its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
}
