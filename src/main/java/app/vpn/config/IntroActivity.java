/*
 * Intro screen that sets up an edge-to-edge layout, clears a stored login flag and puts both
 * buttons behind permission request 1. While that permission is missing, each press asks for it
 * through PermissionHandler, and this activity forwards its permission results back to that
 * handler. Once the permission is granted, either button opens LoginActivity and finishes this
 * activity.
 */
package app.vpn.config;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.permission.PermissionHandler;
import app.permission.VpnPreferences;
import app.vpn.tunnel.SslHelper;
import app.vpn.tunnel.VoucherContext;
import app.logging.AsyncLogger;

import com.x99.core.Login.LoginActivity;
import com.x99.core.R;

public class IntroActivity extends AppCompatActivity implements VoucherContext.ResultCallback, SslHelper.Marker, PermissionHandler.Callback {
    public VpnPreferences session;
    public ViewPager pager;
    public LinearLayout dotsLayout;
    public Button btn_skip, btn_next;
    public ProgressDialog progressDialog;
    public String userId ="";
    public CountDownTimer timer=null;

    public PermissionHandler permissionHelper = null ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new VpnPreferences(this);
        progressDialog = new ProgressDialog(this);
        // Because the dialog is not cancelable, Back or an outside tap cannot close it; only code
        // can dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");

        // This activity is passed to PermissionHandler both as the host and as the Callback that
        // receives grant results.
        permissionHelper = new PermissionHandler(this,this);

        // Lets content extend under the status bar. Together with the transparent status bar set
        // further down, this gives the full-screen look. Both blocks run only on Lollipop and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        setContentView(R.layout.activity_main);

        // Initialize all views
        pager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btn_skip = findViewById(R.id.btn_skip);
        btn_next = findViewById(R.id.btn_next);

        AsyncLogger.instance.info("MainActivity", "Is First time lounch ====" + session.preferences.getBoolean("IsLoggedIn", true));

        // When the stored LoggedIn flag is true, it is reset through setIsLoggedIn(false) each
        // time this screen is created.
        if (session.preferences.getBoolean("LoggedIn", false)) {

            session.setIsLoggedIn(false);

            if (timer!=null) {
                timer.cancel();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Initialize Window
            Window window = this.getWindow();

            // Setting Notification bar transparent
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar color takes effect only because FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
            // added first.
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Buttons action
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Permission 1 is checked on every press. While it is missing, a press only
                // requests it, and onPermissionGranted takes no action, so the user has to press
                // again afterwards.
                if (!permissionHelper.isPermissionGranted(1)) {
                    permissionHelper.requestPermission(1);
                } else {
                    // userId starts as an empty string, which selects openRegistration; that
                    // method delegates to openLogin, so both branches end on LoginActivity.
                    if(userId.equals("")) {

                        openRegistration();

                    } else {
                        openLogin();

                    }
                }

            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pager.getCurrentItem();
                if (!permissionHelper.isPermissionGranted(1)) {
                    permissionHelper.requestPermission(1);
                } else {
                    openLogin();
                }
            }
        });
    }

    @Override
    public void onError(int error, String value) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onSettingsRequested() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // the handler is notified once for every requested permission
        for (String perms : permissions) {
            // If the permissions array is empty, as happens when the request is interrupted, the
            // handler is not called at all.
            permissionHelper.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    // Method for opening Login Activity class
    public final void openLogin() {
        Intent i = new Intent(IntroActivity.this, LoginActivity.class);
        startActivity(i);
        // Calling finish() after startActivity removes this screen from the back stack, so Back
        // from the login screen does not return here.
        finish();
    }

    public final void openRegistration()
    {
        openLogin();
    }

}
