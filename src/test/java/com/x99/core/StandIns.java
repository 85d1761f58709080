package com.x99.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import app.connection.ui.ServerListFragment;
import app.permission.VpnPreferences;

import com.x99.core.NewDashboard.ConnectActivity;
import com.x99.core.Validity.ValidityUpdationActivity;

import de.blinkt.openvpn.core.OpenVPNService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.AccountServer;
import standin.TunnelRemote;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Test rule: the stand-ins of stubs/ on loopback, the app's settings pointed at them, and the
 * parts of the host (Android) that Robolectric leaves to the test: the device id, the engine service
 * it creates and binds, and the connectivity broadcast.
 */
public class StandIns extends ExternalResource {

    public static final String USER = "0501234567";
    public static final String PASSWORD = "secret-pass";
    public static final int REMOTE_PORT = 18443;

    public AccountServer accounts;
    public TunnelRemote remote;
    public ServiceController<OpenVPNService> engine;

    @Override
    protected void before() throws Exception {
        accounts = new AccountServer(new File("stubs/data/accounts.json"));
        accounts.start();
        VpnPreferences settings = new VpnPreferences(app());
        settings.preferences.edit()
                .putString("domain_name", accounts.provisioningAddress() + ";")
                .putString("voucher_url", accounts.voucherUrl())
                .commit();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        engine = Robolectric.buildService(OpenVPNService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), OpenVPNService.class), engine.get().onBind(null));
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The user as LoginActivity leaves them: logged in with the stand-in's account. */
    public static void loggedIn(String user, String password) {
        VpnPreferences store = new VpnPreferences(app());
        store.setUserName(user);
        store.setPassword(password);
        store.setLoggedIn(true);
    }

    /** Logs the user in and extends the account's validity with a voucher that the test registered as paid. */
    public void buyValidity(String user, String password) {
        loggedIn(user, password);
        accounts.registerPaidVoucher("PAID-7", 7);
        ValidityUpdationActivity validity = Robolectric.buildActivity(ValidityUpdationActivity.class).setup().get();
        validity.voucherInput.setText("PAID-7");
        validity.applyButton.performClick();
        await("the voucher", () -> accounts.paidUntil(user) > System.currentTimeMillis());
    }

    /** The remote end of the tunnel, its certificate trusted as the platform's. */
    public void startRemote() throws Exception {
        remote = new TunnelRemote(REMOTE_PORT, new File("stubs/data/remote.p12"), "standin".toCharArray());
        System.setProperty("javax.net.ssl.trustStore", "stubs/data/remote.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** What the host does with the service start that LaunchVPN asked for (binds are listed too). */
    public void runStartedEngine() {
        engine.withIntent(startedEngine()).startCommand(0, 1);
    }

    public static Intent startedEngine() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.hasExtra(OpenVPNService.EXTRA_PROFILE_UUID));
        return started;
    }

    public static ServerListFragment serverList(ConnectActivity dashboard) {
        return (ServerListFragment) dashboard.getSupportFragmentManager().findFragmentByTag(dashboard.fragmentTag(dashboard.viewPager.getId(), 0));
    }

    /** Opens the dashboard for the user and waits until provisioning has listed the servers. */
    public static ConnectActivity provisionedDashboard(String user, String password) {
        loggedIn(user, password);
        ConnectActivity dashboard = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        networkUp();
        await("the server list", () -> serverList(dashboard) != null && serverList(dashboard).serverList.getChildCount() == 3);
        return dashboard;
    }

    /** The connectivity broadcast that Android sends when a network comes up. */
    public static void networkUp() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    protected void after() {
        try {
            accounts.stop();
            if (remote != null)
                remote.stop();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        engine.destroy();
    }
}
