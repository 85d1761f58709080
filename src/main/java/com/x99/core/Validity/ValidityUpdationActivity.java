/*
 * Lets the user extend service validity with a voucher code, and shows the current expiry and a
 * list of coupon prices that open a web page. A tap on apply checks the wrong-attempt limit, shows
 * a blocking progress dialog, starts a 20-second timeout and sends the code with the stored user
 * name in a background upload task. onVoucherResult closes the timer and dialog, then on 200
 * stores the new expiry, refreshes both texts and broadcasts a notice, and on 400 counts a wrong
 * attempt. The preference store holds the shared state: expiry data, the attempt count and the
 * lockout timestamp.
 */
package com.x99.core.Validity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.vpn.tunnel.coupon.Coupon;
import com.vpn.tunnel.coupon.CouponAdapter;

import app.logging.AsyncLogger;
import app.permission.VpnPreferences;
import app.vpn.client.setup.SetupHelper;
import app.vpn.tunnel.SslHelper;
import app.vpn.tunnel.VoucherContext;
import app.vpn.tunnel.VoucherUploadTask;

import com.x99.core.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, coupon listener and voucher result callback, so all
 * three flows run through its methods.
 */
public class ValidityUpdationActivity extends AppCompatActivity implements CouponAdapter.CouponSelectionListener, View.OnClickListener, VoucherContext.ResultCallback, SslHelper.Marker {
    public Button applyButton;
    /**
     * Filled with twelve fixed duration and price labels in onCreate, before setupCouponList hands
     * it to the adapter.
     */
    public ArrayList<Coupon> coupons = new ArrayList<>();
    public TextView dayLeftText;
    public EditText voucherInput;
    public InputMethodManager inputMethodManager;
    public ProgressDialog progressDialog;
    /**
     * Shared by every flow here: it supplies the user name, deactivation time, expiry flag and
     * wrong-attempt count, and its raw preferences hold the lockout timestamp.
     */
    public VpnPreferences validityStore;
    public TextView validityText;
    public RecyclerView.LayoutManager layoutManager;
    public CouponAdapter couponAdapter;
    public RecyclerView couponList;
    /**
     * Stays null until the first voucher is sent. startResponseTimer replaces it on each send, and
     * onVoucherResult cancels it when a reply arrives.
     */
    public CountDownTimer countDownTimer = null;

    /**
     * The timer starts before the request is built, so the 20-second timeout covers the whole
     * round trip. If JSON building fails, the error is only printed and the object is sent with
     * whatever fields were already put.
     */
    public final void applyVoucher(String voucherCode) {
        startResponseTimer();
        JSONObject obj = new JSONObject();
        try {
            obj.put("voucherCode", voucherCode);
            obj.put("mobileNumber", validityStore.getUserName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On the thread pool executor the upload can run alongside other AsyncTasks instead of
        // waiting in the default serial queue. The activity is handed to the task, and it
        // implements VoucherContext.ResultCallback.
        new VoucherUploadTask(new VoucherContext(this), obj, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public void onClick(View view) {
        // Only the apply button is handled here, so a click from any other view does nothing.
        if (view == this.applyButton) {
            // The count goes up by one on each 400 reply, so the first five wrong codes pass this
            // check: counts 0 to 4. After the fifth, the count is 5 and the lockout branch below
            // runs instead.
            if (validityStore.getWrongVoucherAppliedCount() < 5) {
                if (!isFieldFilled(this.voucherInput)) {
                    return;
                }
                // Hiding the keyboard before the dialog keeps it from covering the blocking
                // progress view.
                this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Called from the UI thread, runOnUiThread runs the action at once, so the dialog
                // is showing before the request is sent.
                runOnUiThread(new Runnable() {
                    public void run() {
                        ValidityUpdationActivity.this.progressDialog.show();
                    }
                });
                applyVoucher(this.voucherInput.getText().toString());
                return;
            }
            // A missing timestamp reads as 0, so a very large hour count comes back and the
            // lockout is treated as over.
            long wrongVoucherEnterTimestamp = validityStore.preferences.getLong("last_wrong_attempt_timestamp", 0L);
            // hoursBetween floors to whole hours. At 59 minutes it returns 0 and the click is
            // refused; at 61 minutes it returns 1, so the count resets.
            if (hoursBetween(wrongVoucherEnterTimestamp, System.currentTimeMillis()) < 1) {
                Toast.makeText(this, "You have exceeded voucher applied attempt,Try after an hour.", Toast.LENGTH_LONG).show();
                return;
            }
            // The count is reset before the blank check, so the user gets five fresh attempts even
            // if this tap sends nothing.
            validityStore.setWrongVoucherAppliedCount(0);
            if (isFieldFilled(this.voucherInput)) {
                this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                runOnUiThread(new Runnable() {
                    public void run() {
                        ValidityUpdationActivity.this.progressDialog.show();
                    }
                });
                applyVoucher(this.voucherInput.getText().toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validity_updation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_validity_updation_toolbar);
        setSupportActionBar(toolbar);
        this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        // The up arrow is enabled only when both the toolbar and the action bar exist, so a layout
        // without that toolbar id does not crash here.
        if (!(toolbar == null || getSupportActionBar() == null)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        this.validityStore = new VpnPreferences(this);
        this.dayLeftText = (TextView) findViewById(R.id.day_left_text);
        // The label follows the stored expiry flag, while the longer message below depends only on
        // whether a deactivation time string is stored.
        if (!validityStore.isValidityExpired()) {
            dayLeftText.setText(validityStore.getDeactivationTime());
        } else {
            this.dayLeftText.setText("Expired");
        }
        this.validityText = (TextView) findViewById(R.id.validityShowingText);
        AsyncLogger.instance.info("ValidityActivity", "Deactivation Date ===" + this.validityStore.getDeactivationTime());
        String dateToShow = "";
        // An empty stored time produces the expired message. Html.fromHtml renders the font colour
        // and underline tags into styled text.
        if (this.validityStore.getDeactivationTime().equals("")) {
            dateToShow = "<font color=\"#000000\">Your validity has  </font><u><font color=\"#00ff00\"><bold>Expired</bold></font></u><font color=\"#000000\">. Please extend validity to continue our services.</font>";
        } else {
            dateToShow = "<font color=\"#000000\">Your validity is expiring on </font><u><font color=\"#00ff00\"><bold>" + this.validityStore.getDeactivationTime() + "</bold></font></u><font color=\"#000000\">. Please extend validity to continue our services.</font>";
        }
        this.validityText.setText(Html.fromHtml(dateToShow));
        this.coupons.add(new Coupon("1 Day", " $2"));
        this.coupons.add(new Coupon("7 Day", " $10"));
        this.coupons.add(new Coupon("10 Day", " $15"));
        this.coupons.add(new Coupon("15 Day", " $20"));
        this.coupons.add(new Coupon("30 Day", " $30"));
        this.coupons.add(new Coupon("45 Day", " $45"));
        this.coupons.add(new Coupon("60 Day", " $60"));
        this.coupons.add(new Coupon("75 Day", " $65"));
        this.coupons.add(new Coupon("90 Day", " $75"));
        this.coupons.add(new Coupon("100 Day", " $80"));
        this.coupons.add(new Coupon("6 Months", " $100"));
        this.coupons.add(new Coupon("1 year", " $150"));
        // The dialog cannot be cancelled, so only onVoucherResult or the timer's onFinish closes
        // it.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Please wait.....");
        this.progressDialog.setCancelable(false);
        this.applyButton = (Button) findViewById(R.id.voucher_apply_button);
        this.voucherInput = (EditText) findViewById(R.id.edit_text_voucher);
        // Attaching the listener sends apply taps to onClick above, which compares the view with
        // applyButton.
        this.applyButton.setOnClickListener(this);
        setupCouponList();
    }

    /**
     * Builds a vertical, non-reversed list over the coupons field. The adapter gets this activity
     * as its selection listener, so taps reach onCouponSelected.
     */
    public void setupCouponList() {
        this.couponAdapter = new CouponAdapter(this, this.coupons);
        this.couponList = (RecyclerView) findViewById(R.id.coupanContainer);
        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.couponList.setLayoutManager(this.layoutManager);
        this.couponList.setItemAnimator(new DefaultItemAnimator());
        this.couponList.setAdapter(this.couponAdapter);
    }

    /**
     * Returns the absolute gap between two epoch-millisecond times in whole hours, rounded down,
     * so the order of the arguments does not matter. Each unit is also printed to standard output.
     */
    public long hoursBetween(long oldTime, long newTime) {


        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(1995, 4, 3, 5, 0, 0);
        Date dateObj1 = calendar1.getTime();

        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(2011, 7, 4, 6, 1, 1);
        Date dateObj2 = calendar2.getTime();


        long diff = 0;
        if (oldTime >= newTime) {
            diff = oldTime - newTime;
        } else {
            diff = newTime - oldTime;
        }


        long diffSeconds = diff / 1000;
        long diffMinutes = diff / (60 * 1000);
        // Integer division floors the value: 3,599,999 ms gives 0 hours and 3,600,000 ms gives 1.
        long diffHours = diff / (60 * 60 * 1000);
        long diffDays = diff / (24 * 60 * 60 * 1000);
        System.out.println("Time differences expressed in various units are given below");
        System.out.println(diff + " Milliseconds");
        System.out.println(diffSeconds + " Seconds");
        System.out.println(diffMinutes + " Minutes");
        System.out.println(diffHours + " Hours");
        System.out.println(diffDays + " Days");

        return diffHours;
    }

    @Override
    public void onVoucherResult(final int statusCode, final String response) {
        // The timer and dialog are closed first, so a reply that arrives before 20 seconds does
        // not also trigger the timeout toast.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }
        // The handling runs through runOnUiThread, which executes at once on the UI thread or
        // posts to it otherwise, so views and toasts are touched only on that thread.
        runOnUiThread(new Runnable() {
            public void run() {
                if (statusCode == 200) {
                    Toast.makeText(ValidityUpdationActivity.this, "Voucher Applied Successfully...", Toast.LENGTH_LONG).show();
                    // Drops the first character and the last two, then parses the rest as epoch
                    // milliseconds. If anything left is not a plain long, parseLong throws
                    // NumberFormatException.
                    String newResponse = response.substring(1, response.length() - 2);
                    AsyncLogger.instance.info("Validity", "Response ===" + response);
                    long deactivationTimeStamp = Long.parseLong(newResponse);
                    AsyncLogger.instance.info("Validity", "TimeStamp ===" + deactivationTimeStamp);
                    // The "MMM d,yyyy" pattern gives an abbreviated month, the day without
                    // padding, a comma with no space, then the four-digit year.
                    String expMsg = new SimpleDateFormat("MMM d,yyyy").format(new Date(deactivationTimeStamp));
                    AsyncLogger.instance.info("Validity", "Date ===" + expMsg);
                    ValidityUpdationActivity.this.validityStore.setDeactivationTimeStamp(deactivationTimeStamp);
                    ValidityUpdationActivity.this.validityStore.setDeactivationTime(expMsg);
                    ValidityUpdationActivity.this.validityStore.setWrongVoucherAppliedCount(0);
                    AsyncLogger.instance.info("Expiry", "Setting expiry false from voucher apply");
                    // A stored time already in the past still counts as expired, even though the
                    // voucher call returned 200.
                    if (deactivationTimeStamp > System.currentTimeMillis()) {
                        AsyncLogger.instance.info("Expiry", "CurrentMillis ==" + System.currentTimeMillis());
                        AsyncLogger.instance.info("Expiry", "Validity millis ==" + deactivationTimeStamp);
                        ValidityUpdationActivity.this.validityStore.setValidityExpired(false);
                        ValidityUpdationActivity.this.dayLeftText.setText(expMsg);
                    } else {
                        AsyncLogger.instance.info("Expiry", "CurrentMillis ==" + System.currentTimeMillis());
                        AsyncLogger.instance.info("Expiry", "Validity millis ==" + deactivationTimeStamp);
                        ValidityUpdationActivity.this.validityStore.setValidityExpired(true);
                        ValidityUpdationActivity.this.dayLeftText.setText("Expired");
                    }
                    AsyncLogger.instance.info("ValidityActivity", "Deactivation Date ===" + ValidityUpdationActivity.this.validityStore.getDeactivationTime());
                    // The deactivation time string was just set to the formatted date, so the
                    // message shows that date unless the formatted text is empty.
                    String dateToShow = ValidityUpdationActivity.this.validityStore.getDeactivationTime().equals("") ? "<font color=\"#000000\">Your validity is  </font><u><font color=\"#00ff00\"><bold>Expired</bold></font></u><font color=\"#000000\">. Please extend validity to continue our services.</font>" : "<font color=\"#000000\">Your validity is expiring on </font><u><font color=\"#00ff00\"><bold>" + ValidityUpdationActivity.this.validityStore.getDeactivationTime() + "</bold></font></u><font color=\"#000000\">. Please extend validity to continue our services.</font>";
                    ValidityUpdationActivity.this.validityText.setText(Html.fromHtml(dateToShow));
                    // Sends a broadcast with SetupHelper.ACTION and an "_id" extra of 3, so
                    // receivers registered for that action learn that the validity changed.
                    Intent intent = new Intent();
                    intent.setAction(SetupHelper.ACTION);
                    intent.putExtra("_id", 3);
                    ValidityUpdationActivity.this.sendBroadcast(intent);
                } else if (statusCode == 400) {
                    // The last allowed wrong attempt starts the one-hour lockout
                    if (ValidityUpdationActivity.this.validityStore.getWrongVoucherAppliedCount() == 4) {
                        VpnPreferences store = ValidityUpdationActivity.this.validityStore;
                        store.editor = store.preferences.edit();
                        // The lockout time goes straight into the preferences under the key that
                        // onClick reads. apply persists it in the background and commit writes it
                        // at once.
                        store.editor.putLong("last_wrong_attempt_timestamp", System.currentTimeMillis());
                        store.editor.apply();
                        store.editor.commit();
                    }
                    // The message uses the count before this attempt: at count 0 it says 4
                    // remaining, and at count 4 it says 0.
                    Toast.makeText(ValidityUpdationActivity.this, "Invalid Voucher ,You have " + (4 - ValidityUpdationActivity.this.validityStore.getWrongVoucherAppliedCount()) + "attempt remaining.", Toast.LENGTH_LONG).show();

                    // The increment comes after the toast, which is why the remaining figure is
                    // one attempt behind the new count.
                    ValidityUpdationActivity.this.validityStore.setWrongVoucherAppliedCount(ValidityUpdationActivity.this.validityStore.getWrongVoucherAppliedCount() + 1);


                } else {
                    // Any status other than 200 or 400 only shows a generic error and leaves the
                    // attempt count unchanged.
                    Toast.makeText(ValidityUpdationActivity.this, "Some Error occured...", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onCouponSelected(String duration) {
        // The chosen duration is ignored: every coupon opens the same web page.
        startActivity(new Intent(this, WebViewActivity.class));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Whitespace-only text counts as blank. In that case the field takes focus and shows an inline
     * error, so the caller can simply return.
     */
    public static boolean isFieldFilled(EditText editText) {
        if (!editText.getText().toString().trim().isEmpty()) {
            return true;
        }
        editText.requestFocus();
        editText.setError("Field Can't be blank");
        return false;
    }

    public void startResponseTimer() {
        if (this.countDownTimer == null) {
            // Counts down 20 seconds in 1-second ticks that do nothing. Only onFinish acts: it
            // dismisses the dialog and reports the slow server.
            this.countDownTimer = new CountDownTimer(20000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    AsyncLogger.instance.info("CountDown", "Counter is finished");
                    if (ValidityUpdationActivity.this.progressDialog.isShowing()) {
                        ValidityUpdationActivity.this.progressDialog.dismiss();
                    }
                    Toast.makeText(ValidityUpdationActivity.this, "Server taking too much time  for responding..", Toast.LENGTH_LONG).show();
                }
            };
        } else {
            // The previous timer is cancelled before being replaced, so a repeated send cannot
            // leave two timeouts running.
            this.countDownTimer.cancel();
            this.countDownTimer = new CountDownTimer(20000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (ValidityUpdationActivity.this.progressDialog.isShowing()) {
                        ValidityUpdationActivity.this.progressDialog.dismiss();
                    }
                    Toast.makeText(ValidityUpdationActivity.this, "Server taking too much time  for responding..", Toast.LENGTH_LONG).show();
                }
            };
        }
        // Both branches end here, so every call starts a fresh 20-second countdown.
        this.countDownTimer.start();
    }
}
