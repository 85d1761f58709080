/*
 * Drives the voucher flow through Robolectric activities against the StandIns fake accounts
 * service. The first test starts from an expired dashboard, opens the voucher screen, applies a
 * paid code, refuses its reuse, and checks that the dashboard picks up the new date and servers on
 * its own. The second covers blank and unknown codes and the lock after five wrong attempts. The
 * third opens a coupon's page. Results arrive asynchronously, so the tests wait on a condition
 * through StandIns.await instead of asserting at once.
 */
package com.x99.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import app.connect.InitialisingFragment;
import app.permission.VpnPreferences;

import com.x99.core.NewDashboard.ConnectActivity;
import com.x99.core.Validity.ValidityUpdationActivity;
import com.x99.core.Validity.WebViewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ValidityTest {

    @Rule
    public StandIns standIns = new StandIns();

    @Before
    public void setUp() {
        // Each test begins with the StandIns user logged in.
        StandIns.loggedIn(StandIns.USER, StandIns.PASSWORD);
    }

    /**
     * Enters the code and clicks apply, the same path a user takes; the outcome comes later, so
     * callers wait for a toast or a stored count.
     */
    static void apply(ValidityUpdationActivity validity, String code) {
        validity.voucherInput.setText(code);
        validity.applyButton.performClick();
    }

    @Test
    public void anExpiredAccountGetsTheVoucherPageAndAPaidVoucherBringsTheServers() {
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class).setup();
        ConnectActivity dashboard = controller.get();
        // The network comes up only after setup, so the expired page is awaited rather than
        // asserted straight away.
        StandIns.networkUp();
        InitialisingFragment initialising = (InitialisingFragment) dashboard.getSupportFragmentManager().findFragmentByTag("IF");
        StandIns.await("the expired page", () -> initialising.validityExpiredContainer.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, initialising.initializingContainer.getVisibility());
        assertEquals("Expired", dashboard.validityText.getText().toString());
        assertEquals(0, StandIns.serverList(dashboard).serverList.getChildCount());
        // An expired account leaves no retry connection on the dashboard.
        assertNull(dashboard.retryCon);

        initialising.voucherApplyButton.performClick();
        Intent voucherScreen = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ValidityUpdationActivity.class.getName(), voucherScreen.getComponent().getClassName());
        // Pausing and stopping the dashboard sends it to the background while the voucher screen
        // is in front, so that restart().resume() below can replay the return to it.
        controller.pause().stop();
        ValidityUpdationActivity validity = Robolectric.buildActivity(ValidityUpdationActivity.class, voucherScreen).setup().get();
        // Taken before the voucher is registered, so it gives a lower bound: 30 days is 30 ×
        // 86,400,000 = 2,592,000,000 ms after it.
        long before = System.currentTimeMillis();
        standIns.accounts.registerPaidVoucher("PAID-30", 30);
        apply(validity, "PAID-30");
        StandIns.await("the voucher", () -> "Voucher Applied Successfully...".equals(ShadowToast.getTextOfLatestToast()));

        long until = standIns.accounts.paidUntil(StandIns.USER);
        assertTrue(until >= before + 30 * 86400000L);
        VpnPreferences store = validity.validityStore;
        assertEquals(until, store.getDeactivationTimeStamp());
        assertFalse(store.isValidityExpired());
        // The expiry date must match the pattern the voucher screen uses for dayLeftText.
        String expiry = new SimpleDateFormat("MMM d,yyyy").format(new Date(until));
        assertEquals(expiry, validity.dayLeftText.getText().toString());
        assertFalse(validity.progressDialog.isShowing());

        // A paid code is used once.
        apply(validity, "PAID-30");
        // Reusing the code counts as a wrong attempt and leaves the paid-until time unchanged.
        StandIns.await("the refusal", () -> store.getWrongVoucherAppliedCount() == 1);
        assertEquals(until, standIns.accounts.paidUntil(StandIns.USER));

        // Back on the dashboard: the new date, the donut and the servers, with no refresh pressed.
        validity.finish();
        // Only the activity lifecycle runs here, with no refresh click, so the server list and the
        // date have to come from the dashboard itself.
        controller.restart().resume();
        StandIns.await("the server list", () -> StandIns.serverList(dashboard).serverList.getChildCount() == 3);
        StandIns.await("the expired page to go", () -> dashboard.getSupportFragmentManager().findFragmentByTag("IF") == null);
        assertEquals(expiry, dashboard.validityText.getText().toString());
        assertEquals("29", dashboard.donutProgress.getText());
        assertEquals(50f, dashboard.donutProgress.getProgress(), 0f);
    }

    @Test
    public void unpaidAndEmptyCodesAreRefusedAndFiveWrongOnesLockForAnHour() {
        ValidityUpdationActivity validity = Robolectric.buildActivity(ValidityUpdationActivity.class).setup().get();
        VpnPreferences store = validity.validityStore;
        apply(validity, "   ");
        assertEquals("Field Can't be blank", validity.voucherInput.getError().toString());
        assertFalse(validity.progressDialog.isShowing());

        // Each attempt waits for its own exact count before the next click, so two requests are
        // never in flight at once.
        for (int attempt = 1; attempt <= 5; attempt++) {
            apply(validity, "UNKNOWN-" + attempt);
            // The lambda needs an effectively final copy, because attempt changes on each pass.
            final int count = attempt;
            StandIns.await("wrong attempt " + attempt, () -> store.getWrongVoucherAppliedCount() == count);
        }
        assertEquals("Invalid Voucher ,You have 0attempt remaining.", ShadowToast.getTextOfLatestToast());
        assertTrue(store.preferences.getLong("last_wrong_attempt_timestamp", 0) > 0);
        assertTrue(standIns.accounts.paidUntil(StandIns.USER) < System.currentTimeMillis());

        // The code is valid, so a refusal here comes from the lock and not from the code.
        standIns.accounts.registerPaidVoucher("PAID-1", 1);
        apply(validity, "PAID-1");
        assertEquals("You have exceeded voucher applied attempt,Try after an hour.", ShadowToast.getTextOfLatestToast());
        assertTrue(standIns.accounts.paidUntil(StandIns.USER) < System.currentTimeMillis());
    }

    @Test
    public void aCouponOpensItsPage() {
        ValidityUpdationActivity validity = Robolectric.buildActivity(ValidityUpdationActivity.class).setup().get();
        // The second coupon (index 1) is clicked, and its page is built from the intent that the
        // click started.
        assertEquals(12, validity.couponList.getAdapter().getItemCount());
        validity.couponList.getChildAt(1).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(validity).getNextStartedActivity()).setup().get();
        ProgressBar bar = page.findViewById(R.id.progress_bar);
        assertEquals(100, bar.getMax());
        // A full load hides the progress bar.
        page.setLoadProgress(100);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
