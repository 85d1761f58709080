/*
 * Robolectric tests of the intro screen's permission flow and of the login screen it opens. They
 * check the Skip and Next labels and that a granted READ_PHONE_STATE leads on to login, and that
 * login leads on to the dashboard. They also cover a denial, which brings up the PermissionDialog
 * and its path to the app's settings page. Permission results are delivered by calling
 * onRequestPermissionsResult directly after the grant is set on the shadow application.
 */
package com.x99.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import app.permission.PermissionDialog;
import app.permission.VpnPreferences;
import app.vpn.config.IntroActivity;

import com.x99.core.Login.LoginActivity;
import com.x99.core.NewDashboard.ConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroLoginTest {

    /**
     * The same array grants the permission on the shadow application and serves as the permissions
     * argument of the result callback.
     */
    static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};

    @Test
    public void introShowsSkipAndNext() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals("Skip", ((Button) intro.findViewById(R.id.btn_skip)).getText().toString());
        assertEquals("Next", ((Button) intro.findViewById(R.id.btn_next)).getText().toString());
    }

    @Test
    public void grantedPermissionLeadsToLoginAndLoginToTheDashboard() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Without the permission, Next asks for READ_PHONE_STATE. Robolectric records both the
        // request and the system's request-permissions activity.
        intro.btn_next.performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(intro).getNextStartedActivity().getAction());

        // The grant is set on the shadow first, and then the result for request code 1 is passed
        // by hand.
        shadowOf(intro.getApplication()).grantPermissions(PHONE_STATE);
        intro.onRequestPermissionsResult(1, PHONE_STATE, new int[]{PackageManager.PERMISSION_GRANTED});
        // With the permission granted, a second Next starts LoginActivity and finishes the intro.
        intro.btn_next.performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // Login is built from the very intent that the intro started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        login.mobileInput.setText(StandIns.USER);
        // A blank password sets an error on the field and starts nothing.
        login.loginButton.performClick();
        assertEquals("Field Can't be blank", login.passwordInput.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.passwordInput.setText(StandIns.PASSWORD);
        login.loginButton.performClick();
        // A new VpnPreferences reads the stored values back, which shows that login saved them
        // rather than only holding them in memory.
        VpnPreferences store = new VpnPreferences(login);
        assertEquals(StandIns.USER, store.getUserName());
        assertEquals(StandIns.PASSWORD, store.getPassword());
        assertTrue(store.preferences.getBoolean("LoggedIn", false));
        assertEquals(ConnectActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipWithThePermissionGrantedOpensLogin() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(intro.getApplication()).grantPermissions(PHONE_STATE);
        intro.btn_skip.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aGrantedInternetPermissionLeavesTheCameraToTheSystemPrompt() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The codes 9 and 8 are passed as the helper takes them. After INTERNET is granted under
        // code 9, a request under code 8 asks the system for CAMERA and builds no
        // PermissionDialog.
        intro.permissionHelper.requestPermission(9);
        intro.onRequestPermissionsResult(9, new String[]{Manifest.permission.INTERNET}, new int[]{PackageManager.PERMISSION_GRANTED});
        intro.permissionHelper.requestPermission(8);
        assertEquals(Manifest.permission.CAMERA, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(intro.permissionHelper.dialog);
    }

    @Test
    public void permissionDeniedBeforeShowsThePermissionDialog() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Skip without the permission, followed by a denial, brings up a dialog that is dismissed
        // here; after that denial, the next Next shows the PermissionDialog.
        intro.btn_skip.performClick();
        intro.onRequestPermissionsResult(1, PHONE_STATE, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().dismiss();

        intro.btn_next.performClick();
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.messageDiscription));
        // Yes opens the application-details settings page for this package and closes the dialog.
        dialog.yesButton.performClick();
        Intent settings = shadowOf(intro).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.x99.core", settings.getDataString());
        assertFalse(dialog.isShowing());
    }
}
