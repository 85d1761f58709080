/*
 * Handles the confirm button of a credential dialog by copying the entered values into the
 * selected profile of the LaunchVPN activity. It then calls that activity's onActivityResult as if
 * a START_VPN_PROFILE request had returned RESULT_OK. The type field chooses between the
 * username/password form and a single-field PKCS12 password.
 */
package app.vpn.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.x99.core.R;
import com.x99.core.Tunnel.LaunchVPN;

public class InputDialogListener implements DialogInterface.OnClickListener {
    public final LaunchVPN vpn;
    public final int type;
    public final View dialogView;
    public final EditText input;

    public InputDialogListener(LaunchVPN vpn, int type, View dialogView, EditText input) {
        this.vpn = vpn;
        this.type = type;
        this.dialogView = dialogView;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (type == R.string.password) {
            vpn.mSelectedProfile.mUsername = ((EditText) dialogView.findViewById(R.id.username)).getText().toString();
            String password = ((EditText) dialogView.findViewById(R.id.password)).getText().toString();
            // If the save box is checked, the password is stored in mPassword; otherwise mPassword
            // is cleared and the value is kept in mTransientPW.
            if (((CheckBox) dialogView.findViewById(R.id.save_password)).isChecked()) {
                vpn.mSelectedProfile.mPassword = password;
            } else {
                vpn.mSelectedProfile.mPassword = null;
                vpn.mSelectedProfile.mTransientPW = password;
            }
        } else {
            // Any type other than R.string.password is treated as the PKCS12 prompt, where input
            // is the one text field read.
            vpn.mSelectedProfile.mTransientPCKS12PW = input.getText().toString();
        }
        vpn.onActivityResult(LaunchVPN.START_VPN_PROFILE, Activity.RESULT_OK, null);
    }

}
