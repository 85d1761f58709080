/*
 * Robolectric tests of dashboard provisioning against the account server run by the StandIns rule.
 * A paid-up second account gets its three servers, its validity deadline, its client id and
 * keep-alive, and the extra domain. A wrong password ends the task with no retry and no servers.
 * The error codes sent to onDisconnect each set their flag, message or retry.
 */
package com.x99.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.connection.ui.ServerListFragment;
import app.permission.ProvisionTask;
import app.permission.VpnPreferences;
import app.provision.ProvisioningClient;

import com.x99.core.NewDashboard.ConnectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {

    @Rule
    public StandIns standIns = new StandIns();

    static final String OTHER_USER = "0559876543";
    static final String OTHER_PASSWORD = "other-pass";

    @Test
    public void dashboardProvisionsAndListsTheServersOfAPaidUpAccount() {
        // Buying validity for this account makes the server's paid-until the deadline that
        // provisioning stores below.
        standIns.buyValidity(OTHER_USER, OTHER_PASSWORD);
        ConnectActivity dashboard = StandIns.provisionedDashboard(OTHER_USER, OTHER_PASSWORD);
        ServerListFragment list = StandIns.serverList(dashboard);
        // The names and the port come from the account server's data for this account.
        assertEquals("Etisalat Dubai", ((TextView) list.serverList.getChildAt(0).findViewById(R.id.tv_server_name)).getText().toString());
        assertEquals("Frankfurt", list.servers.get(2).name);
        assertEquals(18443, list.servers.get(2).port);
        assertTrue(dashboard.provisioned);
        assertFalse(dashboard.sessionStore.isValidityExpired());
        assertEquals(standIns.accounts.paidUntil(OTHER_USER), dashboard.sessionStore.getDeactivationTimeStamp());
        // The donut label changes through main-looper work, so it is awaited rather than asserted.
        StandIns.await("the donut", () -> "6".equals(dashboard.donutProgress.getText()));
        // The second account of the data file.
        assertEquals(2, ProvisioningClient.clientId);
        assertEquals(30, dashboard.sessionStore.preferences.getInt("keep_alive", -1));
        assertNotNull(dashboard.keepAlive);
        // The settings start with the provisioning address followed by a semicolon; provisioning
        // appends the extra domain and a second semicolon.
        assertEquals(standIns.accounts.provisioningAddress() + ";api.service.example;", dashboard.sessionStore.preferences.getString("domain_name", ""));
        assertEquals(OTHER_USER, PreferenceManager.getDefaultSharedPreferences(dashboard).getString("pref_key_vpn_username", ""));
    }

    @Test
    public void wrongPasswordTakesThe1000PathWithoutRetry() {
        // The account server refuses this password.
        StandIns.loggedIn(StandIns.USER, "wrong");
        ConnectActivity dashboard = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        StandIns.networkUp();
        StandIns.await("the refusal", () -> dashboard.provisionTask.getStatus() == AsyncTask.Status.FINISHED);
        // After a refusal retryCon stays null, no server is listed and the toast names the
        // credentials.
        assertNull(dashboard.retryCon);
        assertFalse(dashboard.provisioned);
        assertEquals(0, StandIns.serverList(dashboard).servers.size());
        assertEquals("Invalid Credentials", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorCodesTakeTheirPaths() throws Exception {
        StandIns.loggedIn(StandIns.USER, StandIns.PASSWORD);
        ConnectActivity dashboard = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        VpnPreferences store = dashboard.sessionStore;

        // A provisioning result that finds the validity expired draws the expired donut without a crash.
        store.setValidityExpired(true);
        // Passing the expired flag into a PROV result must still draw the donut; the test waits on
        // bgThread and then polls for the label 0.
        dashboard.onConnectResult(0, null, dashboard, ProvisionTask.ProvisionMode.PROV);
        dashboard.bgThread.get();
        StandIns.await("the expired donut", () -> "0".equals(dashboard.donutProgress.getText()));

        // 1004 marks the validity expired, shows Expired and schedules no retry.
        dashboard.onDisconnect(1004);
        assertTrue(store.isValidityExpired());
        assertEquals("Expired", dashboard.validityText.getText().toString());
        assertNull(dashboard.retryCon);

        // 1007 sets the invalid-password flag and asks for a fresh login, again with no retry.
        dashboard.onDisconnect(1007);
        assertTrue(store.isInvalidPassword());
        assertEquals("Password has changed,please logout and login again with changed password", ShadowToast.getTextOfLatestToast());
        assertNull(dashboard.retryCon);

        // Codes outside 1000..1008, like no server answering (-1), schedule a retry.
        dashboard.onDisconnect(1016);
        assertNotNull(dashboard.retryCon);
        // A disconnect with 0 clears the expired flag set earlier.
        dashboard.onDisconnect(0);
        assertFalse(store.isValidityExpired());
    }
}
