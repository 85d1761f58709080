/*
 * Drives ConnectActivity under Robolectric through whole connection flows, against the loopback
 * servers that the StandIns rule prepares. Each test logs in or provisions and starts a connection
 * from the server list, from quick connect or through onConnectResult. It then checks the stored
 * connection state, the engine's VpnStatus, the tunnel listener and the toasts shown. The launch
 * helper plays the LaunchVPN step: it builds the activity the dashboard started and answers its
 * consent request. VpnStatus, SetupHelper.current and ConnectActivity.vpnTunnel are static, so
 * tests read them directly.
 */
package com.x99.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.connection.ui.ConnectionFragment;
import app.connection.ui.ServerInfo;
import app.connection.ui.ServerListFragment;
import app.permission.ProvisionTask;
import app.vpn.client.setup.SetupHelper;

import com.x99.core.NewDashboard.ConnectActivity;
import com.x99.core.Tunnel.LaunchVPN;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * As a JUnit rule it wraps every test, and its startRemote, buyValidity and runStartedEngine
     * calls act on the instance of the running test.
     */
    @Rule
    public StandIns standIns = new StandIns();

    /** Plays the host and the user for the LaunchVPN that the dashboard started: the VPN consent. */
    LaunchVPN launch(ConnectActivity dashboard, int consent) {
        // A one-element array lets the lambda store the intent it polls for.
        Intent[] started = new Intent[1];
        // Polls until the dashboard has started an activity, since the start can come from
        // background work.
        StandIns.await("LaunchVPN", () -> (started[0] = shadowOf(dashboard).getNextStartedActivity()) != null);
        assertEquals(LaunchVPN.class.getName(), started[0].getComponent().getClassName());
        LaunchVPN launch = Robolectric.buildActivity(LaunchVPN.class, started[0]).setup().get();
        // Answers the consent screen that LaunchVPN started with the given result, which reaches
        // LaunchVPN's onActivityResult.
        shadowOf(launch).receiveResult(shadowOf(launch).getNextStartedActivity(), consent, null);
        return launch;
    }

    @Test
    public void connectsThroughTheTunnelAndCancelTearsItDown() throws Exception {
        standIns.startRemote();
        // Bought validity keeps the expiry check from refusing the connect.
        standIns.buyValidity(StandIns.USER, StandIns.PASSWORD);
        ConnectActivity dashboard = StandIns.provisionedDashboard(StandIns.USER, StandIns.PASSWORD);
        assertFalse(dashboard.sessionStore.isValidityExpired());
        ServerListFragment list = StandIns.serverList(dashboard);

        list.connectButton.performClick();
        // The button reads Cancel as soon as the attempt begins, before LaunchVPN runs.
        assertEquals("Cancel", list.connectButton.getText().toString());
        launch(dashboard, Activity.RESULT_OK);
        // Runs the engine service that LaunchVPN asked to start.
        standIns.runStartedEngine();
        // The fragment tagged CF is the stats page, shown once the connection is up.
        StandIns.await("the stats page", () -> dashboard.getSupportFragmentManager().findFragmentByTag("CF") != null);
        assertEquals(ConnectActivity.ConnectionState.CONNECTED, dashboard.sessionStore.getConnectionState());
        assertEquals(View.GONE, dashboard.viewPager.getVisibility());
        // The remote saw the chosen server's SNI, so the link went through VpnTunnel's TLS with
        // that name.
        assertEquals("www.etisalat.example", standIns.remote.lastSni);

        ConnectionFragment stats = (ConnectionFragment) dashboard.getSupportFragmentManager().findFragmentByTag("CF");
        // Volume texts end in B whichever unit humanReadable picks: B, kB or MB.
        StandIns.await("traffic", () -> stats.downloadVolumeText != null && stats.downloadVolumeText.getText().toString().endsWith("B"));
        assertTrue(stats.downloadSpeedText.getText().toString().endsWith("/s"));
        assertEquals("Etisalat Dubai", stats.serverConnectedText.getText().toString());
        // At least 384 bytes, six times 64, reached the remote through the tunnel.
        assertTrue(standIns.remote.bytesReceived.get() >= 6 * 64);

        // The status dialog, opened and closed with a traffic report queued at each tap.
        for (int i = 0; i < 3; i++) {
            SetupHelper.current.updateByteCount(2048, 1024, 512, 256);
            dashboard.statusButton.performClick();
            dashboard.dialogCancelButton.performClick();
            // Idling the main looper delivers the queued traffic broadcast and the dialog's work
            // before the next round.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The page is looked up again, since the status dialog may have replaced the one fetched
        // earlier.
        ConnectionFragment page = (ConnectionFragment) dashboard.getSupportFragmentManager().findFragmentByTag("CF");
        assertTrue(page.isAdded());
        StandIns.await("traffic on the new page", () -> page.downloadVolumeText.getText().toString().endsWith("B"));

        page.cancelButton.performClick();
        StandIns.await("the main view", () -> dashboard.getSupportFragmentManager().findFragmentByTag("CF") == null);
        assertEquals(View.VISIBLE, dashboard.viewPager.getVisibility());
        assertEquals(ConnectActivity.ConnectionState.NOT_CONNECTED, dashboard.sessionStore.getConnectionState());
        // NOPROCESS as the last state shows that the engine itself stopped, not just the screen.
        assertEquals("NOPROCESS", VpnStatus.mLaststate);
        assertFalse(VpnStatus.isVPNActive());
        assertTrue(list.vpnTunnel.listener.isClosed());
    }

    @Test
    public void aSelectedServersTunnelStopsOnCancelAndOneThatCannotStartIsReported() throws Exception {
        // Logged in only, with no provisioning, because the test calls onConnectResult itself as a
        // successful ProvisionTask would.
        StandIns.loggedIn(StandIns.USER, StandIns.PASSWORD);
        ConnectActivity dashboard = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        ServerInfo server = new ServerInfo("127.0.0.1", StandIns.REMOTE_PORT, 2, new ArrayList<>(Arrays.asList("www.etisalat.example")), "");
        dashboard.startConnecting("Etisalat Dubai", 0);
        dashboard.onConnectResult(0, server, dashboard, ProvisionTask.ProvisionMode.SELECTED_SERVER);
        // Waits for the background work that starts the tunnel before checking its listener.
        dashboard.bgThread.get();
        assertFalse(ConnectActivity.vpnTunnel.listener.isClosed());
        dashboard.cancelConnectionAttempt();
        assertTrue(ConnectActivity.vpnTunnel.listener.isClosed());

        // Holding loopback port 1195 makes the tunnel's bind fail; the resource block frees the
        // port afterwards.
        try (ServerSocket taken = new ServerSocket(1195, 50, InetAddress.getLoopbackAddress())) {
            dashboard.startConnecting("Etisalat Dubai", 0);
            dashboard.onConnectResult(0, server, dashboard, ProvisionTask.ProvisionMode.SELECTED_SERVER);
            StandIns.await("the report", () -> ShadowToast.showedToast("Tunnel could not be started."));
        }
        assertEquals(ConnectActivity.ConnectionState.NOT_CONNECTED, dashboard.sessionStore.getConnectionState());
    }

    @Test
    public void expiredValidityRefusesToConnect() {
        StandIns.loggedIn(StandIns.USER, StandIns.PASSWORD);
        ConnectActivity dashboard = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        // Bringing the network up lets the dashboard learn that this account's validity has
        // expired.
        StandIns.networkUp();
        StandIns.await("the expiry", () -> dashboard.sessionStore.isValidityExpired());
        StandIns.serverList(dashboard).connectButton.performClick();
        assertEquals("Your validity expired", ShadowToast.getTextOfLatestToast());
        // No LaunchVPN was started, so the refusal comes before any consent is asked.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(ConnectActivity.ConnectionState.NOT_CONNECTED, dashboard.sessionStore.getConnectionState());
    }

    @Test
    public void quickConnectThenTheDialogTheButtonAndTheRowDisconnect() throws Exception {
        standIns.startRemote();
        standIns.buyValidity(StandIns.USER, StandIns.PASSWORD);
        ConnectActivity dashboard = StandIns.provisionedDashboard(StandIns.USER, StandIns.PASSWORD);
        ServerListFragment list = StandIns.serverList(dashboard);
        // The status dialog is open while quick connect is tapped.
        dashboard.statusButton.performClick();
        dashboard.quickConnectButton.performClick();
        launch(dashboard, Activity.RESULT_OK);
        standIns.runStartedEngine();
        StandIns.await("the connection", () -> dashboard.getSupportFragmentManager().findFragmentByTag("CF") != null);
        assertTrue(VpnStatus.isVPNActive());

        // The first of three teardowns in this test uses the dashboard's disconnect button.
        dashboard.disconnectButton.performClick();
        StandIns.await("the main view", () -> dashboard.getSupportFragmentManager().findFragmentByTag("CF") == null);
        assertFalse(VpnStatus.isVPNActive());
        assertEquals(ConnectActivity.ConnectionState.NOT_CONNECTED, dashboard.sessionStore.getConnectionState());

        // Cancel on the list's button while connecting stops the attempt and brings the button back.
        list.connectButton.performClick();
        launch(dashboard, Activity.RESULT_OK);
        standIns.runStartedEngine();
        StandIns.await("the engine", VpnStatus::isVPNActive);
        list.connectButton.performClick();
        // The button reads Connect at once but stays disabled until the engine and tunnel are
        // down.
        assertEquals("Connect", list.connectButton.getText().toString());
        assertFalse(list.connectButton.isEnabled());
        StandIns.await("the teardown", () -> !VpnStatus.isVPNActive() && list.vpnTunnel.listener.isClosed());
        StandIns.await("the button", () -> list.connectButton.isEnabled());
        assertEquals(ConnectActivity.ConnectionState.NOT_CONNECTED, dashboard.sessionStore.getConnectionState());

        // A row's disconnect icon stops it too.
        list.connectButton.performClick();
        launch(dashboard, Activity.RESULT_OK);
        standIns.runStartedEngine();
        StandIns.await("the engine", VpnStatus::isVPNActive);
        list.serverList.getChildAt(0).findViewById(R.id.disconnect_button).performClick();
        StandIns.await("the teardown", () -> !VpnStatus.isVPNActive() && list.vpnTunnel.listener.isClosed());
        assertEquals(ConnectActivity.ConnectionState.NOT_CONNECTED, dashboard.sessionStore.getConnectionState());
    }

    @Test
    public void launchAsksForThePasswordAndReportsARefusedConsent() throws Exception {
        // Paid up, so the provisioning that follows the refusal shows no error of its own.
        standIns.buyValidity(StandIns.USER, StandIns.PASSWORD);
        ConnectActivity dashboard = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        ServerListFragment list = StandIns.serverList(dashboard);
        // auth-user-pass makes the profile need a password, so LaunchVPN opens its dialog after
        // the consent.
        VpnProfile profile = list.importProfile("client\nremote 127.0.0.1 1194\nauth-user-pass\n".getBytes(), dashboard);
        list.launchVpn(profile, dashboard);
        LaunchVPN launch = launch(dashboard, Activity.RESULT_OK);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.username)).setText("vpn-user");
        ((EditText) ask.findViewById(R.id.password)).setText("vpn-pass");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // isFinishing turns true once the dialog's OK button has been handled.
        StandIns.await("the engine start", launch::isFinishing);
        assertEquals("vpn-user", profile.mUsername);
        assertEquals("vpn-pass", profile.mTransientPW);
        assertEquals(profile.getUUIDString(), StandIns.startedEngine().getStringExtra(OpenVPNService.EXTRA_PROFILE_UUID));

        list.launchVpn(profile, dashboard);
        // A refused consent makes LaunchVPN set the cancelled state and broadcast _id 5, which the
        // dashboard shows as a toast.
        launch(dashboard, Activity.RESULT_CANCELED);
        StandIns.await("the refusal", () -> "VPN permission cancelled.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("USER_VPN_PERMISSION_CANCELLED", VpnStatus.mLaststate);
    }
}
