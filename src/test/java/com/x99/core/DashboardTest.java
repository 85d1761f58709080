/*
 * Robolectric tests of the dashboard activity, ConnectActivity. They cover the server list's
 * selection and refresh, a list created before any servers arrive, a progress reset that falls due
 * after the activity is destroyed, the toolbar buttons, and the validity donut. The StandIns rule
 * gives each test a fresh account server, the settings that point at it, and a created engine
 * service. Every wait goes through StandIns.await, which idles the main looper between checks,
 * because the views change only after posted work runs.
 */
package com.x99.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.connect.InitialisingFragment;
import app.connection.ui.ServerListFragment;
import app.permission.ProvisionTask;

import com.x99.core.Login.LoginActivity;
import com.x99.core.NewDashboard.ConnectActivity;
import com.x99.core.Utilities.HelpDialogActivity;
import com.x99.core.Validity.ValidityUpdationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Before each test the rule starts the account server, writes its addresses into the app
     * settings and binds the engine service; after the test it stops the servers and destroys the
     * engine.
     */
    @Rule
    public StandIns standIns = new StandIns();

    /**
     * Reads the resource id that a row's image_server_list drawable was inflated from, so the
     * tests can tell the checked image from the unchecked one.
     */
    static int imageOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.image_server_list)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTapSelectsARowAndRefreshProvisionsAgainOnlyWhenDisconnected() {
        // The account must be paid up before the dashboard opens, so that provisioning lists its
        // servers.
        standIns.buyValidity(StandIns.USER, StandIns.PASSWORD);
        ConnectActivity dashboard = StandIns.provisionedDashboard(StandIns.USER, StandIns.PASSWORD);
        ServerListFragment list = StandIns.serverList(dashboard);
        // Right after provisioning, the first of the three rows is the selected one.
        assertEquals(R.drawable.checked, imageOf(list.serverList.getChildAt(0)));
        assertEquals(R.drawable.du_wifi, shadowOf(((ImageView) list.serverList.getChildAt(1).findViewById(R.id.server_logo)).getDrawable()).getCreatedFromResId());

        // The tap only queues the selection change, so the test waits for the checked image
        // instead of asserting at once.
        list.serverList.getChildAt(1).findViewById(R.id.clickable_row).performClick();
        StandIns.await("the new selection", () -> imageOf(list.serverList.getChildAt(1)) == R.drawable.checked);
        assertEquals(R.drawable.unchecked, imageOf(list.serverList.getChildAt(0)));
        // Selection is single: row 0 lost its check when row 1 gained it.
        assertEquals(1, list.adapter.findCheckedPosition());

        // With validity expired a row's connect icon highlights the row but does not connect.
        dashboard.sessionStore.setValidityExpired(true);
        // Row 2's connect icon, tapped while the validity flag is set, still moves the check but
        // leaves the connection state at NOT_CONNECTED.
        list.serverList.getChildAt(2).findViewById(R.id.connect_button).performClick();
        StandIns.await("the highlight", () -> imageOf(list.serverList.getChildAt(2)) == R.drawable.checked);
        assertEquals("Your validity expired", ShadowToast.getTextOfLatestToast());
        assertEquals(ConnectActivity.ConnectionState.NOT_CONNECTED, dashboard.sessionStore.getConnectionState());

        // Keeps the current task so the wait below can recognise a new one: a refresh while
        // disconnected must start a fresh ProvisionTask and run it to FINISHED.
        ProvisionTask first = dashboard.provisionTask;
        dashboard.refreshServerButton.performClick();
        StandIns.await("a second provisioning", () -> dashboard.provisionTask != first && dashboard.provisionTask.getStatus() == ProvisionTask.Status.FINISHED);

        // Once the state reads CONNECTED, refresh only shows a toast and the task from before is
        // kept.
        dashboard.sessionStore.setConnectionState(ConnectActivity.ConnectionState.CONNECTED);
        ProvisionTask second = dashboard.provisionTask;
        dashboard.refreshServerButton.performClick();
        StandIns.await("the refusal", () -> "Refresh after vpn disconnection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(second, dashboard.provisionTask);
    }

    @Test
    public void aListSetUpWhileEmptyShowsTheServersThatCome() {
        standIns.buyValidity(StandIns.USER, StandIns.PASSWORD);
        // Opens the dashboard without networkUp, so the list below is set up while it has no
        // servers.
        ConnectActivity dashboard = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        StandIns.serverList(dashboard).setupRecyclerView();
        StandIns.networkUp();
        // The fragment is looked up again on each poll, because the three rows appear only after
        // the network comes up and provisioning answers.
        StandIns.await("the server list", () -> StandIns.serverList(dashboard).serverList.getChildCount() == 3);
        assertEquals(R.drawable.checked, imageOf(StandIns.serverList(dashboard).serverList.getChildAt(0)));
    }

    @Test
    public void aProgressResetDueAfterTheDashboardIsGoneDoesNothing() throws Exception {
        // A one-element array lets the handler lambda record a throwable, since a lambda can only
        // capture effectively final locals.
        Throwable[] crash = new Throwable[1];
        // The previous default handler is restored in the finally block, so later tests keep
        // normal crash reporting.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            StandIns.loggedIn(StandIns.USER, StandIns.PASSWORD);
            ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class).setup();
            // Schedules the reset and then destroys the activity before the reset can run.
            StandIns.serverList(controller.get()).scheduleProgressReset();
            controller.pause().stop().destroy();
            // 2.5 seconds of wall time lets the scheduled reset fall due after destroy; an
            // exception it threw on a thread without its own handler would land in crash.
            Thread.sleep(2500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    @Test
    public void toolbarButtonsDoWhatTheirHandlersSay() {
        // A login alone is enough here: none of these buttons needs provisioning.
        StandIns.loggedIn(StandIns.USER, StandIns.PASSWORD);
        ConnectActivity dashboard = Robolectric.buildActivity(ConnectActivity.class).setup().get();

        dashboard.infoButton.performClick();
        // getNextStartedActivity takes the recorded intent off Robolectric's queue, so each later
        // check sees only newer starts.
        assertEquals(HelpDialogActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        dashboard.helpButton.performClick();
        assertTrue(dashboard.dialogHelp.isShowing());
        dashboard.helpCancel.performClick();
        assertFalse(dashboard.dialogHelp.isShowing());

        // With no connection made, the status dialog shows its not-connected layout.
        dashboard.statusButton.performClick();
        assertTrue(dashboard.myDialog.isShowing());
        assertEquals(View.VISIBLE, dashboard.notConnectedLayout.getVisibility());
        dashboard.dialogCancelButton.performClick();
        assertFalse(dashboard.myDialog.isShowing());

        // Logout first asks through an AlertDialog; only its positive button finishes the
        // activity, clears the login flag and starts LoginActivity.
        dashboard.logoutButton.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.logout_dialog), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.await("the logout", dashboard::isFinishing);
        // The default of true makes this pass only if the flag was written as false.
        assertFalse(dashboard.sessionStore.preferences.getBoolean("LoggedIn", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void validityDonutFollowsTheRemainingTime() {
        StandIns.loggedIn(StandIns.USER, StandIns.PASSWORD);
        ConnectActivity dashboard = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        // The fragment tagged IF is present while the dashboard starts; it is removed once the
        // validity view is refreshed.
        InitialisingFragment initialising = (InitialisingFragment) dashboard.getSupportFragmentManager().findFragmentByTag("IF");
        assertNotNull(initialising);

        // compDiff works on the gap between its two arguments and sets timeUnit. 0 against
        // 90,000,000 ms (25 hours) gives 1 DAYS.
        assertEquals(1, dashboard.compDiff(0, 90000000L));
        assertEquals("DAYS", dashboard.timeUnit);
        // 18,000,000 against 0 (5 hours) gives 5 HRS. Either argument may be the larger one.
        assertEquals(5, dashboard.compDiff(18000000L, 0));
        assertEquals("HRS", dashboard.timeUnit);
        // 30,000 ms is half a minute, so the count drops to 0 and the unit is MIN.
        assertEquals(0, dashboard.compDiff(0, 30000));
        assertEquals("MIN", dashboard.timeUnit);

        // One day in milliseconds, 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        // The extra minute keeps the count at 400 whole days, although the clock moves on before
        // refreshValidityView reads it.
        dashboard.sessionStore.setDeactivationTimeStamp(System.currentTimeMillis() + 400 * day + 60000);
        dashboard.refreshValidityView();
        assertEquals("400", dashboard.donutProgress.getText());
        assertEquals(98f, dashboard.donutProgress.getProgress(), 0f);
        StandIns.await("the initialising page to go", () -> dashboard.getSupportFragmentManager().findFragmentByTag("IF") == null);

        // Twenty days ahead halves the donut to 50 and turns its stroke orange.
        dashboard.sessionStore.setDeactivationTimeStamp(System.currentTimeMillis() + 20 * day + 60000);
        dashboard.updateExpiryDisplay();
        assertEquals(50f, dashboard.donutProgress.getProgress(), 0f);
        assertEquals(dashboard.getResources().getColor(R.color.orange), dashboard.donutProgress.getFinishedStrokeColor());

        // Five hours ahead switches the unit label to HRS and the donut to 3.
        dashboard.sessionStore.setDeactivationTimeStamp(System.currentTimeMillis() + 5 * 60 * 60 * 1000);
        dashboard.updateExpiryDisplay();
        assertEquals("HRS", ((TextView) dashboard.timeUnitText).getText().toString());
        assertEquals(3f, dashboard.donutProgress.getProgress(), 0f);
    }
}
