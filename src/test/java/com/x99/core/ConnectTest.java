package com.x99.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.connection.ui.ConnectionFragment;
import app.connection.ui.ServerListFragment;

import com.x99.core.NewDashboard.ConnectActivity;
import com.x99.core.Tunnel.LaunchVPN;
import com.x99.core.Validity.ValidityUpdationActivity;

import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = new StandIns();
    }

    @After
    public void tearDown() throws Exception {
        standIns.stop();
    }

    /** Extends the account's validity with a voucher that the test registered as paid. */
    void buyValidity() {
        StandIns.loggedIn(StandIns.USER, StandIns.PASSWORD);
        standIns.accounts.registerPaidVoucher("PAID-7", 7);
        ValidityUpdationActivity validity = Robolectric.buildActivity(ValidityUpdationActivity.class).setup().get();
        validity.voucherInput.setText("PAID-7");
        validity.applyButton.performClick();
        StandIns.await("the voucher", () -> standIns.accounts.paidUntil(StandIns.USER) > System.currentTimeMillis());
    }

    /** Plays the host and the user for the LaunchVPN that the dashboard started: the VPN consent. */
    LaunchVPN launch(ConnectActivity dashboard, int consent) {
        Intent[] started = new Intent[1];
        StandIns.await("LaunchVPN", () -> (started[0] = shadowOf(dashboard).getNextStartedActivity()) != null);
        assertEquals(LaunchVPN.class.getName(), started[0].getComponent().getClassName());
        LaunchVPN launch = Robolectric.buildActivity(LaunchVPN.class, started[0]).setup().get();
        shadowOf(launch).receiveResult(shadowOf(launch).getNextStartedActivity(), consent, null);
        return launch;
    }

    @Test
    public void connectsThroughTheTunnelAndCancelTearsItDown() throws Exception {
        standIns.startRemote();
        buyValidity();
        ConnectActivity dashboard = StandIns.provisionedDashboard(StandIns.USER, StandIns.PASSWORD);
        assertFalse(dashboard.sessionStore.isValidityExpired());
        ServerListFragment list = StandIns.serverList(dashboard);

        list.connectButton.performClick();
        assertEquals("Cancel", list.connectButton.getText().toString());
        launch(dashboard, Activity.RESULT_OK);
        standIns.runStartedEngine();
        StandIns.await("the stats page", () -> dashboard.getSupportFragmentManager().findFragmentByTag("CF") != null);
        assertEquals(ConnectActivity.ConnectionState.CONNECTED, dashboard.sessionStore.getConnectionState());
        assertEquals(View.GONE, dashboard.viewPager.getVisibility());
        assertEquals("www.etisalat.example", standIns.remote.lastSni);

        ConnectionFragment stats = (ConnectionFragment) dashboard.getSupportFragmentManager().findFragmentByTag("CF");
        StandIns.await("traffic", () -> stats.downloadVolumeText != null && stats.downloadVolumeText.getText().toString().endsWith("B"));
        assertTrue(stats.downloadSpeedText.getText().toString().endsWith("/s"));
        assertEquals("Etisalat Dubai", stats.serverConnectedText.getText().toString());
        assertTrue(standIns.remote.bytesReceived.get() >= 6 * 64);

        stats.cancelButton.performClick();
        StandIns.await("the main view", () -> dashboard.getSupportFragmentManager().findFragmentByTag("CF") == null);
        assertEquals(View.VISIBLE, dashboard.viewPager.getVisibility());
        assertEquals(ConnectActivity.ConnectionState.NOT_CONNECTED, dashboard.sessionStore.getConnectionState());
        assertEquals("NOPROCESS", VpnStatus.mLaststate);
        assertFalse(VpnStatus.isVPNActive());
        assertTrue(list.vpnTunnel.listener.isClosed());
    }

    @Test
    public void expiredValidityRefusesToConnect() {
        ConnectActivity dashboard = StandIns.provisionedDashboard(StandIns.USER, StandIns.PASSWORD);
        StandIns.serverList(dashboard).connectButton.performClick();
        assertEquals("Your validity expired", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(ConnectActivity.ConnectionState.NOT_CONNECTED, dashboard.sessionStore.getConnectionState());
    }
}
