/*
 * Handles cancellation of the VPN password prompt by recording a not-connected, password-cancelled
 * state and then closing the LaunchVPN activity.
 */
package app.vpn.config;

import android.content.DialogInterface;

import com.x99.core.R;
import com.x99.core.Tunnel.LaunchVPN;

import de.blinkt.openvpn.core.VpnStatus;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public final LaunchVPN vpn;

    public CancelDialogListener(LaunchVPN vpn) {
        this.vpn = vpn;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The state is updated before finish(), so the cancellation is recorded as not connected
        // before the activity goes away.
        VpnStatus.updateStateString("USER_VPN_PASSWORD_CANCELLED", "", R.string.state_user_vpn_password_cancelled, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        vpn.finish();
    }
}
