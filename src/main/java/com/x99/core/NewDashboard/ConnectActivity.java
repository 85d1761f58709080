/*
 * Runs the VPN connect screen: a one-page server list, a validity donut, toolbar buttons and an
 * optional connect dialog. Provisioning results come back through onConnectResult, which hands
 * them to runWorkerTask; its background task calls onProvisionResult, which either shows the
 * servers (PROV) or starts a VpnTunnel (SELECTED_SERVER). Connection state lives in VpnPreferences
 * (sessionStore), and updateConnectionUi redraws from it, either in the dialog layouts or through
 * the stats fragment tagged "CF", depending on useFragmentUi. Broadcasts on SetupHelper.ACTION are
 * dispatched by their "_id" extra, and a connectivity receiver starts provisioning when wifi or
 * mobile data appears. onCreate must run first, because it creates sessionStore and most methods
 * use it without a null check.
 */
package com.x99.core.NewDashboard;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import app.vpn.config.ConnectionListener;
import app.vpn.config.SessionConfig;
import app.vpn.config.TunnelProtocol;
import app.connect.CancelClickListener;
import app.connect.DisconnectClickListener;
import app.connect.InitialisingFragment;
import app.connect.StatusUpdateRunnable;
import app.connect.ValidityUpdateRunnable;
import app.connection.ui.ConnectionFragment;
import app.connection.ui.ServerInfo;
import app.connection.ui.ServerListFragment;
import app.tunnel.VpnTunnel;
import app.permission.CryptoUtils;
import app.vpn.client.permission.KeyMaterial;
import app.permission.ProvisionTask;
import app.permission.VpnPreferences;
import app.vpn.client.setup.SetupHelper;
import app.vpn.tunnel.SslHelper;

import app.logging.android.AndroidLogger;

import app.logging.AsyncLogger;
import app.logging.AsyncLogger.LogLevel;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.x99.core.Login.LoginActivity;
import com.x99.core.R;
import com.x99.core.Utilities.HelpDialogActivity;

import de.blinkt.openvpn.core.VpnStatus;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.SecretKey;

/**
 * Acts as the listener for view clicks, session callbacks, connection results and fragment
 * interaction, so results from the fragments and tasks all come back to this one activity and its
 * shared fields.
 */
public class ConnectActivity extends AppCompatActivity implements View.OnClickListener, SessionConfig.Callback, ConnectionListener, SslHelper.Marker, ConnectionFragment.FragmentInteractionListener{

    /**
     * Assigned only by scheduleRetry and cancelled by resetConnectionState and
     * cancelConnectionAttempt; it is not set back to null after cancelling, so a later
     * scheduleRetry takes its replace branch.
     */
    public CountDownTimer retryCon = null; // pending delayed provisioning retry

    public String connectingUserName = "";
    /**
     * Stays -1 until startConnecting stores the chosen index or onQuickConnect sets it to 0.
     */
    public int selectedServer = - 1;
    public String serverLabel = "Server"; //should be name of server
    /**
     * Static, so one tunnel reference outlives any single activity instance; onProvisionResult
     * stops the previous tunnel before creating a new one, and resetConnectionState stops it when
     * the connection ends.
     */
    public static VpnTunnel vpnTunnel;
    public Timer keepAlive = null;
    public Dialog myDialog;
    public Dialog dialogHelp;
    public Dialog detailsDialog;

    // input for the key derivation function
    public String seed="SEED_PLACEHOLDER";
    public String salt = "SALT_PLACEHOLDER";
    /**
     * Derived in onCreate; if derivation throws one of the two caught exceptions, it keeps its
     * previous value, which is null on a first launch.
     */
    public static SecretKey secretKey;
    /**
     * Supplies the single ServerListFragment page; setupViewPager installs it, so it must exist
     * before that call.
     */
    public ConnectPagerAdapter pagerAdapter;

    public ImageView helpCancel;
    public ImageView detailsCancelButton;
    public ProvisionTask provisionTask;
    /**
     * Created in onCreate on the main thread; messages carry a download phase in arg1 and a
     * progress value in arg2.
     */
    public Handler handler;
    /**
     * Created in onCreate; fetchProvisioning can also create one if it is still null.
     */
    public VpnPreferences sessionStore;

    public BroadcastReceiver statusReceiver;

    /**
     * Holds the last worker started by runWorkerTask, which cancels it before starting another; it
     * is not cleared when the worker finishes.
     */
    public AsyncTask<Object, Integer, Integer> bgThread = null;

    public RelativeLayout validityLayout;

    public ConnectivityReceiver connectivityReceiver; //receiver to check wifi mobile state change

    /**
     * The state is stored in sessionStore and compared by identity throughout; value gives each
     * state a numeric form.
     */
    public enum ConnectionState {
        NOT_CONNECTED (0),
        CONNECTING (1),
        CONNECTED (2);
        public final int value;
        private ConnectionState(int value) {
            this.value = value;
        }
    }

    /**
     * The first traffic report of an activity instance leaves the session volume strings empty;
     * nothing here sets this back to true.
     */
    public boolean firstTrafficReport = true;

    /**
     * Set when refreshValidityView throws, so that onResume runs the refresh again; cleared once a
     * refresh gets as far as showing the server list.
     */
    public boolean pendingRefresh = false;

    public ProgressDialog downloadDialog;
    /**
     * Set true by a PROV result in onProvisionResult and never set back to false in this class;
     * while false, the retry timer and the connectivity receiver keep requesting provisioning.
     */
    public boolean provisioned = false;
    public ConnectionFragment statsFragment;
    /**
     * Static, so it survives activity recreation; -1 means no connectivity broadcast has been seen
     * yet, and otherwise it holds 0 for none, 1 for wifi and 2 for mobile, as ConnectivityReceiver
     * assigns.
     */
    public static int lastNetworkType = -1;
    public ViewPager viewPager;
    public ImageView logoutButton;

    /**
     * When true, connection progress is shown by the "CF" stats fragment and the server list
     * fragment; when false, by the layouts inside myDialog.
     */
    public boolean useFragmentUi = true;
    public FloatingActionButton statusButton;
    public ImageView dialogCancelButton;
    public View notConnectedLayout;
    public View connectingLayout;
    public Button quickConnectButton;
    public Button cancelConnectionButton;
    public Button disconnectButton;
    public TextView connectingText;
    public TextView serverNameText;
    public View connectedLayout;
    public TextView downloadVolumeText;
    public TextView uploadVolumeText;
    public TextView downloadSpeedText;
    public TextView uploadSpeedText;
    public Chronometer sessionTimer;
    public Chronometer connectedTimer;
    public DonutProgress donutProgress;

    public ArcProgress connectionProgress;
    /**
     * Shown on connectionProgress while the dialog layout is in the connecting state, and reset to
     * 0 once connected.
     */
    public int connectProgress = 0;
    public TextView versionView;

    public CardView rechargeButton;
    public TextView validityText;
    public ProgressBar expiryProgress;
    public TextView timeUnitText;

    public ImageView infoButton;
    public ImageView helpButton;
    public ImageView refreshServerButton;


    /**
     * Written by compDiff as a side effect ("DAYS", "HRS" or "MIN"), so the display methods read
     * it only after calling compDiff.
     */
    public String timeUnit = "DAYS";

    /**
     * Finds page 0 under the tag FragmentPagerAdapter gives it; before the pager has created that
     * page the lookup returns null and nothing is loaded.
     */
    public final void showServerList(){
        ServerListFragment fragment = (ServerListFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag(viewPager.getId(), 0));
        if(fragment != null) {
            Log.e("ServerList", "Got provisining");
            fragment.loadServers();
        }

    }

    /**
     * Does nothing when the page-0 fragment has not been created yet, for the same reason as
     * showServerList.
     */
    public void refreshServers() {
        ServerListFragment fragment = (ServerListFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag(viewPager.getId(), 0));
        if(fragment != null)
            fragment.refreshServers();
    }

    /**
     * Tells the initialising fragment, if it is still attached, to show its expired state, and
     * then redraws the donut from the stored deactivation time.
     */
    public final void updateExpiryDisplay(){
        InitialisingFragment fragment = (InitialisingFragment) getSupportFragmentManager().findFragmentByTag("IF");
        if(fragment != null){
            Log.e("CountryList","Got provisining");
            fragment.showValidityExpired();
        }

        float progress = (float)0.0;
        long remaintime = 0;
        // A deactivation time at or before now counts as expired and shows 0 with an empty donut.
        if(sessionStore.getDeactivationTimeStamp()  > System.currentTimeMillis()) {


            // compDiff takes the absolute difference, so argument order does not matter; it also
            // sets timeUnit, which the band checks below depend on.
            remaintime = compDiff(sessionStore.getDeactivationTimeStamp() , System.currentTimeMillis());
            donutProgress.setText((Long.toString(remaintime)));

            timeUnitText.setText(timeUnit);

            // Bands apply only when the unit is days. Example: 200 days left gives 70 percent with
            // the stroke colour left as set earlier (red from onCreate, unless a lower band ran
            // before); 20 days gives 50 percent in orange.
            if(timeUnit.equalsIgnoreCase("DAYS") && remaintime >=365){
                progress = (float) 98.0;
                donutProgress.setProgress(progress);
            }else if(timeUnit.equalsIgnoreCase("DAYS") && remaintime < 365 && remaintime>=150){
                progress = (float) 70.0;
                donutProgress.setProgress(progress);
            }else if(timeUnit.equalsIgnoreCase("DAYS") && remaintime <150 && remaintime>=50){
                progress = (float) 50.0;
                donutProgress.setProgress(progress);
            }else if(timeUnit.equalsIgnoreCase("DAYS") && remaintime < 50 && remaintime>=10){
                progress = (float) 50.0;
                donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.orange));
                donutProgress.setProgress(progress);
            }else if(timeUnit.equalsIgnoreCase("DAYS") && remaintime < 10 && remaintime>1){
                progress =(float) 15.0;
                donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.red));
                donutProgress.setProgress(progress);
            }else {
                progress = (float) 3.0;
                donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.red));
                donutProgress.setProgress(progress);
            }


        }else {
            progress = (float) 0.0;
            donutProgress.setText(("0"));

            timeUnitText.setText(timeUnit);
            donutProgress.setProgress(progress);
        }



    }
    /**
     * Called to request UI update for the VPN connection
     */
    public void updateConnectionUi() {
        // The dialog path posts its work to the UI thread; the fragment path runs on the caller's
        // thread, so callers must already be on the UI thread for its view and fragment work.
        if (!useFragmentUi) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sessionStore.getConnectionState() == ConnectionState.NOT_CONNECTED) {
                        AsyncLogger.instance.info("ConnectActivity", "Layout Not connected");
                        if (connectedTimer != null) {
                            connectedTimer.stop();
                            connectedTimer.setText("00:00");
                        }
                        if (Build.VERSION.SDK_INT >= 21) {
                            statusButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi, getTheme()));
                        } else {
                            statusButton.setImageResource(R.drawable.ic_wifi);
                        }
                        // The three dialog layouts and sessionTimer are looked up only in
                        // showFromDialog, so they are touched only once a dialog has been built.
                        if (myDialog != null) {
                            notConnectedLayout.setVisibility(View.VISIBLE);
                            connectingLayout.setVisibility(View.GONE);
                            connectedLayout.setVisibility(View.GONE);
                            if (sessionTimer != null) {
                                sessionTimer.stop();
                                sessionTimer.setText("00:00");
                            }
                        }
                    } else if (sessionStore.getConnectionState() == ConnectionState.CONNECTING) {
                        AsyncLogger.instance.info("ConnectActivity", "Layout connecting");
                        if (myDialog != null) {
                            notConnectedLayout.setVisibility(View.GONE);
                            connectingLayout.setVisibility(View.VISIBLE);
                            connectedLayout.setVisibility(View.GONE);
                            connectionProgress.setProgress(connectProgress);
                            connectingText.setTextColor(getResources().getColor(R.color.black));
                            connectingText.setText("Initializing connection ....");
                        }
                    } else if (sessionStore.getConnectionState() == ConnectionState.CONNECTED) {
                        AsyncLogger.instance.info("ConnectActivity", "Layout connected");
                        // Animates the arc to 100 over 700 ms, easing out, to show completion
                        // before the connected layout appears.
                        ObjectAnimator animation = ObjectAnimator.ofInt(connectionProgress, "progress", 100);
                        animation.setDuration(700);
                        animation.setInterpolator(new DecelerateInterpolator());
                        animation.start();
                        connectProgress = 0;
                        if (connectedTimer != null) {
                            connectedTimer.start();

                        }
                        if (Build.VERSION.SDK_INT >= 21) {
                            statusButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_yellow, getTheme()));
                        } else {
                            statusButton.setImageResource(R.drawable.ic_wifi_yellow);
                        }
                        if (myDialog != null) {
                            notConnectedLayout.setVisibility(View.GONE);
                            connectingLayout.setVisibility(View.GONE);
                            connectedLayout.setVisibility(View.VISIBLE);
                            serverNameText.setText(serverLabel);
                            if (sessionTimer != null) {
                                // Seeds the dialog timer with the main timer's current text before
                                // starting it, so both show the same elapsed time.
                                sessionTimer.setText(connectedTimer.getText());
                                sessionTimer.start();
                            }
                        }
                    }
                }
            });
        }else {
            // In the fragment path, only the timers are reset on disconnect; removing the stats
            // fragment is left to returnToMainView and cancelConnectionAttempt.
            if (sessionStore.getConnectionState() == ConnectionState.NOT_CONNECTED) {
                AsyncLogger.instance.info("ConnectActivity", "Layout Not connected");
                if (connectedTimer!= null) {
                    connectedTimer.stop();
                    connectedTimer.setText("00:00");
                }
               if (sessionTimer != null) {
                    sessionTimer.stop();
                    sessionTimer.setText("00:00");
                }
            } else if (sessionStore.getConnectionState() == ConnectionState.CONNECTING) {
                AsyncLogger.instance.info("ConnectActivity", "Layout connecting");

            } else if (sessionStore.getConnectionState() == ConnectionState.CONNECTED) {
                AsyncLogger.instance.info("ConnectActivity", "Layout connected");
                AsyncLogger.instance.info("TESTING ", "reachedatConnetion ");
                // Adds the stats fragment under tag "CF" at once, so that a queued traffic report
                // finds it attached. returnToMainView and cancelConnectionAttempt find it by that
                // tag to remove it.
                statsFragment = new ConnectionFragment();




                // replace removes every fragment in fragment_container, including the "IF"
                // initialising fragment if it is still there.
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.replace(R.id.fragment_container, statsFragment, "CF");
                trans.commitNow();
                // The pager is hidden while the stats fragment occupies the screen;
                // returnToMainView makes it visible again.
                viewPager.setVisibility(View.GONE);

                statsFragment.clearInteractionListener();
            }

        }

    }


    /**
     * Opens the connect dialog only in dialog mode, and only when no dialog is already showing, so
     * repeated calls do not stack dialogs.
     */
    public void startConnecting(String userName, int selectedServer) {
        if(!useFragmentUi) {
            if(myDialog == null || !myDialog.isShowing())
                showConnectDialog();
        }

        this.selectedServer = selectedServer;

        // Marks the shared VPN status as connecting before the stored state changes.
        VpnStatus.mLaststate = "CONNECTING";

        sessionStore.setConnectionState(ConnectionState.CONNECTING);

        this.selectedServer = selectedServer;
        connectingUserName = userName;

        // The name passed in becomes the label that the connected dialog layout shows.
        serverLabel = userName;
        if(serverNameText != null)
            serverNameText.setText(userName);

        sessionStore.setConnectionState(ConnectionState.CONNECTING);
        updateConnectionUi();

    }

    /**
     * Called with switchFrags true from the user-cancel path, which skips the UI refresh; any
     * other caller gets updateConnectionUi in the NOT_CONNECTED state.
     */
    public void resetConnectionState(boolean switchFrags) {
        if (retryCon != null) {
            // cancel pending delayed retries
            retryCon.cancel();
        }

        // The tunnel of a selected-server result ends with the connection.
        if (vpnTunnel != null)
            vpnTunnel.stop();
        sessionStore.setConnectionState(ConnectionState.NOT_CONNECTED);
        // An empty string records that no server is connected, matching the reset in onCreate.
        sessionStore.setConnectionWithServer("");

        if (!switchFrags) {
            updateConnectionUi();
        }

    }

    /**
     * Stores CONNECTED first, so that updateConnectionUi takes the connected branch and, in
     * fragment mode, attaches the stats fragment.
     */
    public void onConnected(String userName) {

        sessionStore.setConnectionState(ConnectionState.CONNECTED);

        if(serverNameText != null)
            serverNameText.setText(userName);
        updateConnectionUi();

    }

    @Override
    public void onDisconnect(int reason) {
        AsyncLogger.instance.info("Value of Error Code : " + reason);

        if(reason != 0){
            AsyncLogger.instance.info("Client not initiliazed...Aborting.");
            Toast.makeText(this, errorMessageFor(reason), Toast.LENGTH_LONG).show();
            if(reason == 1004){
                AsyncLogger.instance.debug("Expiry", "Setting Expiry true from user");
                sessionStore.setValidityExpired(true);
                expiryProgress.setVisibility(View.GONE);
                validityText.setText("Expired");
                // Redraws the donut and the initialising fragment in their expired state right
                // away, instead of waiting for the next resume.
                updateExpiryDisplay();
            }

            if(reason == 1007){
                AsyncLogger.instance.debug("PAssword", "Invalid");
                sessionStore.setInvalidPassword(true);
                expiryProgress.setVisibility(View.GONE);
                Toast.makeText(this,"Password has changed,please logout and login again with changed password",Toast.LENGTH_LONG).show();
            }

            // Codes 1000 to 1008 are treated as final outcomes; only codes outside that range
            // reach the retry timer.
            if(reason != 1000 && reason != 1001 && reason != 1002 && reason != 1003
                    && reason != 1004 && reason != 1005 && reason != 1006 && reason != 1007
                        && reason != 1008){
                scheduleRetry();
            }
        }else{
            AsyncLogger.instance.debug("Expiry", "Setting expiry false from user expired");
            sessionStore.setValidityExpired(false);
                    /* Store username & password to preferences */
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor prefEditor = shared.edit();
            prefEditor.putString("pref_key_vpn_username", sessionStore.getUserName());
            prefEditor.putString("pref_key_password", sessionStore.getPassword());
            prefEditor.apply();

        }
    }


    @Override
    public void onResult(boolean result) {
        AsyncLogger.instance.debug("ConnectActivity","Response of provising received in home activity");

    }

    @Override
    public void onClick(View view) {
        if(view == quickConnectButton){
            onQuickConnect();
        }else if(view == cancelConnectionButton) {
            cancelConnectionAttempt();
        }else if(view == disconnectButton) {
            returnToMainView(false);
        }else if (view == validityLayout || view == rechargeButton) {
            // nothing to do for these views
        }else if (view == statusButton ) {
            showConnectDialog();

        }else if (view == dialogCancelButton ) {
            if (myDialog != null)
                myDialog.dismiss();
        } else if( view == infoButton){
            Intent  infoDialog = new Intent(ConnectActivity.this, HelpDialogActivity.class);
            startActivity(infoDialog);
        }else if( view == helpButton){
            // A new help dialog is built on every tap, and helpCancel is reassigned to its close
            // button so that the helpCancel branch below matches the current dialog.
            dialogHelp = new Dialog(this);
            dialogHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogHelp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogHelp.getWindow().setContentView(R.layout.help_dialog_layout);
            helpCancel = (ImageView) dialogHelp.findViewById(R.id.helpbtnCancel);
            TextView appVersion = (TextView) dialogHelp.findViewById(R.id.tv_version);
            appVersion.setText("");

            helpCancel.setOnClickListener(ConnectActivity.this);
            dialogHelp.show();
        }else if(view == detailsCancelButton) {
            if (detailsDialog != null)
                detailsDialog.dismiss();
        }else if(view == helpCancel ) {
            if (dialogHelp != null)
                dialogHelp.dismiss();
        }else if(view == logoutButton){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.logout_dialog)
                    .setTitle(R.string.logout_dialog_title);
            builder.setIcon(R.drawable.ic_exit_to_app_black_24dp);

            builder.setPositiveButton(R.string.ok, new DisconnectClickListener(this));
            builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));

            builder.create();
            // Skips showing the dialog when the activity is already finishing, since a finishing
            // activity cannot host a new window.
            if(!this.isFinishing()) {
                builder.show();
            }


        }
        else if(view == refreshServerButton){

            this.refreshServers();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        donutProgress = (DonutProgress) findViewById(R.id.donut_progress);
        donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.red));
        donutProgress.setDonut_progress("10");
        donutProgress.setText(("--"));

        donutProgress.setFinishedStrokeWidth(10);
        donutProgress.setUnfinishedStrokeWidth(4);
        donutProgress.setTextSize(60);
        donutProgress.setTextColor(getResources().getColor(R.color.white));
        AsyncLogger.instance = new AndroidLogger();
        AsyncLogger.useTag = true;
        AsyncLogger.globalLevel = LogLevel.NONE;
        AsyncLogger.instance.start();
        AsyncLogger.instance.debug("hello", "Starting connect activity");
        new SetupHelper(this);
        Map<String,String> countryNames = new HashMap<String,String>();
        for(String isoCountry : Locale.getISOCountries()) {
            Locale loc = new Locale("",isoCountry);
            String iso3 = loc.getISO3Country();
            String iso2 = loc.getCountry();
            String name = loc.getDisplayCountry();
            if(!"".equals(iso3) && !"".equals(iso2) && !"".equals(name)) {
                countryNames.put(iso2, name);
            }
        }

        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // On a fresh instance sessionStore is still null here, so this call has no effect; the
        // call near the end of onCreate is the one that stores the ID.
        saveDeviceId();  // Save device ID to shared preferences if missing


        sessionStore = new VpnPreferences(this);
        // Every new activity instance starts as NOT_CONNECTED with no server, whatever state was
        // stored before.
        sessionStore.setConnectionState(ConnectionState.NOT_CONNECTED);
        sessionStore.setConnectionWithServer("");

        registerStatusReceiver(); //handle status intents

        // Progress on this dialog is driven by the handler's messages; setMax(100) matches the 100
        // that the error and finish cases set.
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMessage("Downloading Servers.....");
        downloadDialog.setCancelable(false);
        downloadDialog.setMax(100);





        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_connect_toolbar);  // attaching toolbar to view
        setSupportActionBar(toolbar);



        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(""); // setting title to empty string
        }

        infoButton = findViewById(R.id.infoButton);
        helpButton = toolbar.findViewById(R.id.help);



        logoutButton= findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);



        // arg1 selects the download phase: 0 closes the dialog with an error toast, 1 and 2 set
        // progress from arg2, and 3 completes. The completion step records
        // IsFirstTimeServerDownloaded and posts a message with arg1 4 after 500 ms, which this
        // switch handles only by returning true.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message inputMessage) {
                switch (inputMessage.arg1) {
                    case 0:
                        downloadDialog.setProgress(100);
                        // A dialog is only cancelled while the activity is not finishing and the
                        // dialog is actually on screen.
                        if (!isFinishing()) {
                            if (null != downloadDialog && downloadDialog.isShowing()) {
                                downloadDialog.cancel();
                            }
                        }
                        Toast.makeText(ConnectActivity.this, "Error occured during server downloading", Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        downloadDialog.setProgress(inputMessage.arg2);
                        break;

                    case 2:
                        downloadDialog.setProgress(inputMessage.arg2);
                        break;
                    case 3:
                        downloadDialog.setProgress(100);
                        if (!isFinishing()) {
                            if (null != downloadDialog && downloadDialog.isShowing()) {
                                downloadDialog.cancel();
                            }
                        }
                        sessionStore.editor = sessionStore.preferences.edit();
                        sessionStore.editor.putBoolean("IsFirstTimeServerDownloaded", true);
                        sessionStore.editor.apply();
                        sessionStore.editor.commit();
                        Message msg = new Message();
                        msg.arg1 = 4;

                        handler.sendMessageDelayed(msg, 500);
                        break;
                }
                return true;
            }
        });



        // derive the secret key from the seed and salt
        try {
            // The key material, seed and salt are passed to CryptoUtils.deriveKey; a failure is
            // only printed, leaving secretKey unchanged.
            secretKey = CryptoUtils.deriveKey(KeyMaterial.from(this),seed,salt);
        }catch(NoSuchAlgorithmException  e){
            e.printStackTrace();
        }catch(InvalidKeySpecException  e){
            e.printStackTrace();
        }


        pagerAdapter = new ConnectPagerAdapter(getSupportFragmentManager()); //setup fragments for pager

        refreshServerButton = (ImageView) findViewById(R.id.refreshButton);
        refreshServerButton.setOnClickListener(this);

        versionView = (TextView) findViewById(R.id.version);
        versionView.setText("");

        rechargeButton = (CardView) findViewById(R.id.recharge_button);

        connectedTimer = (Chronometer) findViewById(R.id.connected_time_main_chorono);
        timeUnitText = (TextView) findViewById(R.id.text_time_unit);

        validityText = (TextView) findViewById(R.id.validity_text_new);

        expiryProgress = (ProgressBar)findViewById(R.id.waiting_expiry_date);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        validityLayout = findViewById(R.id.validity_layout);

        statusButton = (FloatingActionButton) findViewById(R.id.status_floating_action_button);
        statusButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);


        // Needs pagerAdapter and viewPager assigned first, since it installs the adapter on the
        // pager.
        setupViewPager();
        // Shown over the list while initialising, until provisioning removes it or marks it expired.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new InitialisingFragment(), "IF").commit();

        validityLayout.setOnClickListener(this);


        // The state was just set to NOT_CONNECTED, so in fragment mode this only resets whichever
        // timers exist.
        updateConnectionUi();

        // On a first create the page-0 fragment may not exist yet, in which case showServerList
        // does nothing and loading waits for a provisioning result or a network change.
        if(!sessionStore.isValidityExpired()){
            showServerList();
        }else {
            updateExpiryDisplay();
        }



        // sessionStore exists by now, so a missing device ID is actually stored, which
        // fetchProvisioning depends on.
        saveDeviceId();
        // Reads the stored keep-alive period, defaulting to -1 (no keep-alive) when none is stored.
        startKeepAlive(sessionStore.preferences.getInt("keep_alive", -1));
    }


    /**
     * Without a stats fragment this only cancels a pending retry; with one, it removes it unless a
     * connection is still in progress. It always ends in returnToMainView(true), which skips the
     * UI refresh in resetConnectionState.
     */
    public void cancelConnectionAttempt() {
        Fragment statsFrag = getSupportFragmentManager().findFragmentByTag("CF");
        if (statsFrag == null) {
            if (retryCon  != null)
                retryCon.cancel();
        }else if (sessionStore.getConnectionState() != ConnectionState.CONNECTING) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.remove(statsFrag);
            trans.commit();
        }
        returnToMainView(true);
    }

    /**
     * Writes Settings.Secure.ANDROID_ID under "imei" only when a session store exists and has no
     * device ID yet, so an existing ID is never overwritten.
     */
    public final void saveDeviceId() {
        if (sessionStore != null && sessionStore.getImei() == null) {
            String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            sessionStore.editor = sessionStore.preferences.edit();
            sessionStore.editor.putString("imei", device_id);
            sessionStore.editor.apply();
            sessionStore.editor.commit();
        }

    }


    // Return to main view
    public void returnToMainView(boolean userCancelled) {

        Fragment statsFrag = getSupportFragmentManager().findFragmentByTag("CF");
        if (statsFrag != null && sessionStore.getConnectionState() != ConnectionState.CONNECTING) { // confirm Fragment was actually running
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.remove(statsFrag);
            trans.commit();
            statsFragment = null;
        }


        ServerListFragment serverListFragment = (ServerListFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag(viewPager.getId(), 0));
        if(serverListFragment != null )
            serverListFragment.disconnect(false);


        resetConnectionState(userCancelled);
        // Every return to the main view starts a new provisioning request, which refreshes
        // validity and the server list.
        fetchProvisioning();
        viewPager.setVisibility(View.VISIBLE);

    }


    /**
     * Called from the worker thread started by runWorkerTask, which is why the validity update and
     * the expired display are posted to the UI thread.
     */
    public void onProvisionResult(ServerInfo server, Context context, ProvisionTask.ProvisionMode mode){
        runOnUiThread(new ValidityUpdateRunnable(this));

        // PROV marks the activity provisioned and loads servers, or shows the expired state.
        // SELECTED_SERVER replaces the tunnel. EASY_VPN does nothing here.
        if(mode == ProvisionTask.ProvisionMode.PROV){
            provisioned = true;
            if(!sessionStore.isValidityExpired()){
                showServerList();
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateExpiryDisplay();
                    }
                });
            }

        }
        else if(mode == ProvisionTask.ProvisionMode.SELECTED_SERVER) {

            TunnelProtocol tunnelProto = TunnelProtocol.PSEUDO_SSL;

            String VPN_SERVER = server.address;
            int TCP_PORT = server.port;
            // The server must carry at least one SNI; an empty list throws here before any
            // tunnel is touched.
            String SNI = server.snis.get(0);

            // Stopping the previous tunnel first keeps the static field pointing to the only
            // tunnel started here.
            if (vpnTunnel != null) {
                AsyncLogger.instance.info("[TUNNEL] :: Stopping previous tunnel...");
                vpnTunnel.stop();
            }

            AsyncLogger.instance.info("[TUNNEL] :: About to start tunnel...");
            AsyncLogger.instance.info("[TUNNEL] : " + VPN_SERVER);
            AsyncLogger.instance.info("[TUNNEL] : " + TCP_PORT);
            AsyncLogger.instance.info("[TUNNEL] : " + SNI);

            // The new tunnel is built from the selected server's address, port and first SNI,
            // together with the context passed in.
            vpnTunnel = new VpnTunnel(
                    "testVpn",
                    1195,
                    VPN_SERVER,
                    TCP_PORT,
                    "",
                    "",
                    SNI,
                    context);

            // A failed start is reported to the user and ends the attempt.
            try {
                vpnTunnel.start();
            }catch(Exception e) {
                AsyncLogger.instance.debug("HomeActivity", "Exception ===" + Log.getStackTraceString(e));
                onTunnelFailed();
            }

        }else if(mode == ProvisionTask.ProvisionMode.EASY_VPN) {


        }
    }

    /**
     * Does nothing unless the VPN is active. The "status" extra must name a ConnectionStatus
     * constant, because Enum.valueOf throws on null or unknown names.
     */
    public final void handleStatusIntent(Intent intent){
        if(!VpnStatus.isVPNActive())
            return;
        VpnStatus.ConnectionStatus status = VpnStatus.ConnectionStatus.valueOf(intent.getStringExtra("status"));
        if(!useFragmentUi) {
            // In dialog mode, a status arriving while the stored state is neither connected nor
            // connecting sends the screen back to the main view.
            if(sessionStore.getConnectionState() == ConnectionState.CONNECTED || sessionStore.getConnectionState() == ConnectionState.CONNECTING) {
                runOnUiThread(new StatusUpdateRunnable(this, status));
            }else {
                Log.d("ConnectionStatus", "Inside else case");
                returnToMainView(false);
            }
        }else {
            // In fragment mode, status changes go to the server list fragment, and are dropped if
            // it does not exist yet.
            ServerListFragment serverListFragment = (ServerListFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag(viewPager.getId(), 0));
            if (serverListFragment != null)
                serverListFragment.onStatusChanged(status);

        }

    }

    public final boolean isNetworkConnected(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A null active network, as when airplane mode is on, counts as disconnected.
        return ni != null && ni.isConnected();
    }

    /**
     * Builds a fresh dialog on every call; showFromDialog rebinds all dialog view fields to it, so
     * older dialogs are no longer referenced by those fields.
     */
    public void showConnectDialog() {
        myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.getWindow().setContentView(R.layout.layout_dialog);
        myDialog.show();
        showFromDialog(myDialog);
    }

    public void onQuickConnect() {
        // Connecting is blocked while validity has expired or the password is marked invalid; the
        // toast names the first of these that applies.
        if(sessionStore.isValidityExpired() || sessionStore.isInvalidPassword()) {
            String toastMsg="";
            if(sessionStore.isValidityExpired()){
                toastMsg = "Your validity expired";
            }else if(sessionStore.isInvalidPassword()){
                toastMsg = "Password has changed,please logout and login again with changed password";
            }else {
                toastMsg = "Reattempt exceeded specified number";
            }
            Toast.makeText(this,toastMsg,Toast.LENGTH_LONG).show();
        }else {
            if (!sessionStore.isValidityExpired()) {
                ServerListFragment serverListFragment = (ServerListFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag(viewPager.getId(), 0));
                if (serverListFragment != null) {
                    // Needs the page-0 fragment; if it has not been created yet, no connection
                    // starts and selectedServer is left unchanged.
                    serverListFragment.connectRandomServer(); // connects to an available server
                    selectedServer = 0;
                }
            } else {
                Toast.makeText(this, "Your validity expired", Toast.LENGTH_LONG).show();
            }

        }
    }



    /**
     * Register receiver which receives connect status and handles
     * intent communication with services.
     */
    public void registerStatusReceiver() {
        // Dispatches on the "_id" extra: 1 status, 2 keep-alive period in seconds, 3 validity
        // update, 4 traffic stats, 5 VPN permission refused, 6 return to main view. A missing
        // "_id" gives -1, which matches no case.
        IntentFilter filter = new IntentFilter(SetupHelper.ACTION);
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;
                int actionId = intent.getIntExtra("_id", -1);
                switch (actionId) {
                    case 1: //status update's intent
                        handleStatusIntent(intent);
                        break;
                    case 2: //for new provisioning with keep alive timer
                        saveDeviceId();
                        // A missing "KeepAliveTimer" extra gives -1, which startKeepAlive treats
                        // as no keep-alive.
                        startKeepAlive(intent.getIntExtra("KeepAliveTimer", -1));
                        break;
                    case 3: //validity update intent
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                expiryProgress.setVisibility(View.GONE);
                                if(!sessionStore.isValidityExpired()){
                                    validityText.setText(sessionStore.getDeactivationTime());
                                    // The new validity brings the servers and the donut back.
                                    fetchProvisioning();
                                }
                                else {
                                    validityText.setText("Expired");
                                }


                            }
                        });
                        break;

                    case 4:
                        updateTrafficStats(intent);
                        break;
                    case 5:
                        onVpnPermissionCancelled();
                        break;
                    case 6:
                        returnToMainView(false);
                        break;
                }
            }
        };
        // Registered as not exported, so only broadcasts from this app reach it; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, statusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * With a store and a saved device ID, starts a PROV task and returns. With no store, it
     * creates one and falls through. Otherwise it saves the device ID and calls itself again. The
     * recursion ends once getImei returns non-null, which depends on saveDeviceId storing a value.
     */
    public void fetchProvisioning(){
        if(sessionStore == null || sessionStore.getImei() != null){ //ensure deviceid has been saved
            if(sessionStore != null) {
                provisionTask = new ProvisionTask(this, sessionStore.getUserName(), sessionStore.getPassword(), sessionStore.getImei(), ProvisionTask.ProvisionMode.PROV, null);
                // execute() runs the task through AsyncTask's shared serial executor;
                // onActivityResult instead uses the thread pool.
                provisionTask.execute();
                return;
            }
            sessionStore  = new VpnPreferences(this);
        }
        //make sure deviceid has been saved
        saveDeviceId();
        fetchProvisioning();

    }


    // Setup View Pager
    public void setupViewPager() {
        // The adapter has one page, and the listener callbacks are empty, so page changes trigger
        // nothing here.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // scheduling retry operation to start
    public void scheduleRetry() {
        // A one-shot 10-second delay (the one-second ticks do nothing). A second failure cancels
        // the pending timer and starts a new one, so retries fire 10 seconds after the latest
        // failure.
        if (retryCon == null) {
            retryCon = new CountDownTimer(10000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // When the timer fires, provisioning is fetched only if no PROV result has
                    // arrived yet and a network is connected.
                    if(!provisioned && isNetworkConnected()) {
                        fetchProvisioning();
                    }
                }
            };
        } else {

            retryCon.cancel();

            retryCon = new CountDownTimer(10000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if(!provisioned && isNetworkConnected()) {
                        fetchProvisioning();
                    }

                }
            };
        }

        retryCon.start();
    }

    /**
     * Returns the absolute gap between two millisecond timestamps in the largest whole unit that
     * is at least 1, and records that unit in timeUnit. Example: 90,000,000 ms is 1 day, so it
     * returns 1 with "DAYS"; 3,000,000 ms is 0 hours, so it returns 50 with "MIN"; under a minute
     * it returns 0 with "MIN".
     */
    public long compDiff(long start_date, long end_date) {
            /* assigning values to the date variables  */
        Calendar start = Calendar.getInstance();
        start.set(1995, 4, 3, 5, 0, 0);
        start.getTime();

        Calendar end = Calendar.getInstance();
        end.set(2011, 7, 4, 6, 1, 1);
        end.getTime();


        /* absolute difference of the two timestamps in milliseconds */
        long different_date = 0;
        // Taking the absolute difference means a deadline in the past gives a positive count too;
        // callers check for a future deadline before calling.
        if (start_date >= end_date) {
            different_date = start_date - end_date;
        } else different_date = end_date - start_date;
        /* Converting difference of dates to various units */
        long seconds = different_date / 1000;
        long minutes = different_date / (60 * 1000);
        long hours = different_date / (60 * 60 * 1000);
        // The divisors are int products; the largest, 86,400,000, fits well within int range.
        long days = different_date / (24 * 60 * 60 * 1000);
        System.out.println("Time differences expressed in various units are given below");
        System.out.println(different_date + " Milliseconds");
        System.out.println(seconds + " Seconds");
        System.out.println(minutes + " Minutes");
        System.out.println(hours + " Hours");
        System.out.println(days + " Days");
        // Days take priority, then hours, then minutes; the unit string chosen here decides which
        // donut band the callers apply.
        if (days > 0) {
            timeUnit = "DAYS";
            return days;
        } else if (hours > 0) {
            timeUnit = "HRS";
            return hours;
        }else {
            timeUnit = "MIN";
            return minutes;


        }

    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives the fragments it adds, which is how
     * showServerList and the other lookups find the page-0 fragment.
     */
    public final String fragmentTag(int viewId, int position)
    {
        return "android:switcher:" + viewId + ":" + position;
    }




    @Override
    public void onConnectResult(int requestId, ServerInfo server, Context context, ProvisionTask.ProvisionMode mode) {
        runWorkerTask(requestId, server, context, mode);
    }

    /**
     * Binds every dialog-view field to the given dialog and routes its buttons to onClick, then
     * refreshes once so the dialog opens in the current state.
     */
    public void showFromDialog(Dialog myDialog) {
        dialogCancelButton = (ImageView) myDialog.findViewById(R.id.btnCancel);
        notConnectedLayout = myDialog.findViewById(R.id.not_connected_layout);
        connectingLayout = myDialog.findViewById(R.id.connecting_layout);
        connectedLayout =  myDialog.findViewById(R.id.connected_layout);
        quickConnectButton = (Button) myDialog.findViewById(R.id.quick_connect);
        cancelConnectionButton = (Button) myDialog.findViewById(R.id.cancel_connection);
        disconnectButton = (Button) myDialog.findViewById(R.id.disconnect_connection);
        connectingText = (TextView) myDialog.findViewById(R.id.connecting_text);
        downloadVolumeText  = (TextView) myDialog.findViewById(R.id.download_volume_text);
        uploadVolumeText = (TextView) myDialog.findViewById(R.id.upload_volume_text);
        downloadSpeedText = (TextView) myDialog.findViewById(R.id.download_speed_text);
        uploadSpeedText = (TextView) myDialog.findViewById(R.id.upload_speed_text);
        sessionTimer = (Chronometer) myDialog.findViewById(R.id.session_time_text);
        connectionProgress = (ArcProgress) myDialog.findViewById(R.id.connection_progress);
        connectionProgress.setFinishedStrokeColor(getResources().getColor(R.color.app_text_color));
        connectionProgress.setUnfinishedStrokeColor(getResources().getColor(R.color.expiry_view_text));
        connectionProgress.setBottomText("Connection");
        connectionProgress.setTextColor(getResources().getColor(R.color.app_text_color));
        serverNameText = (TextView) myDialog.findViewById(R.id.server_name_text);
        serverNameText.setSelected(true);
        quickConnectButton.setOnClickListener(ConnectActivity.this);
        cancelConnectionButton.setOnClickListener(ConnectActivity.this);
        disconnectButton.setOnClickListener(ConnectActivity.this);
        dialogCancelButton.setOnClickListener(ConnectActivity.this);
        updateConnectionUi();

    }

    /**
     * Keeps one worker reference. If one exists it is cancelled, with thread interruption, then
     * the method calls itself again to start a new one. Since bgThread is not cleared on
     * completion, every call after the first goes through the cancel branch; cancelling a finished
     * AsyncTask has no effect.
     */
    public final void runWorkerTask(final int requestId, final ServerInfo server, final Context context, final ProvisionTask.ProvisionMode mode){
        if(bgThread == null) {
            bgThread = new AsyncTask<Object, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Object... params) {

                    AsyncLogger.instance.debug("WorkerAsynk", "Thread Start Running");

                    onProvisionResult(server, context, mode);

                    return null;
                }
            };

            // execute() queues on AsyncTask's shared serial executor, so this worker waits behind
            // any AsyncTask started the same way.
            bgThread.execute();
        }else{
            bgThread.cancel(true);
            AsyncLogger.instance.debug("WorkerAsynk", "Thread isCancelled==" + bgThread.isCancelled());
            bgThread = null;
            runWorkerTask(requestId, server, context, mode);
        }
    }


    /**
     * Maps the active network to 0 (none), 1 (wifi) or 2 (mobile). On wifi or mobile, it requests
     * provisioning until a PROV result has arrived. Moving between two different known types
     * reloads the server list. Example: mobile then wifi (2 to 1) reloads; the first broadcast
     * after start (-1) only records the type.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            int currentNetworkType = 0;
            if(activeNetwork != null){
                if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    currentNetworkType = 1;
                else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    currentNetworkType = 2;
            }
            switch (currentNetworkType){
                case 0 :
                    Log.e("ConnectActivity", "Not Connected");
                    break;
                case 1 :
                    Log.e("ConnectActivity", "Connected to wifi");
                    if(!provisioned) {
                        fetchProvisioning();
                    }
                    // A change from "none" (0) to wifi also counts, since only -1 is excluded.
                    if(lastNetworkType != currentNetworkType && lastNetworkType != -1) {
                        // Updated before returning, because the return skips the assignment at the
                        // end of the method.
                        lastNetworkType = currentNetworkType;
                        showServerList();
                        return;
                    }

                    break;
                case 2 :
                    Log.e("ConnectActivity", "Connected to mobile");
                    if(!provisioned) {
                        fetchProvisioning();
                    }
                    if(lastNetworkType != currentNetworkType && lastNetworkType != -1) {
                        lastNetworkType = currentNetworkType;
                        showServerList();
                        return;
                    }
            }
            lastNetworkType =  currentNetworkType;
        }
    }

    /**
     * Ignored unless the VPN is active. Speeds come from "download_all" and "upload_all"; session
     * volumes are read only after the first report. Null extras leave the dialog texts unchanged,
     * but are passed to the stats fragment as they are.
     */
    public final void updateTrafficStats(Intent intent){
        Log.d("vpnconnection", "receiving traffic ===" + (VpnStatus.isVPNActive()));
        if (!VpnStatus.isVPNActive())
            return;

        String downSession = "", upSession = "";
        if (!firstTrafficReport) {
            downSession = intent.getStringExtra("download_session");
            upSession = intent.getStringExtra("upload_session");
        } else {
            firstTrafficReport = false;
        }

        String downSpeed = intent.getStringExtra("download_all");
        String upSpeed = intent.getStringExtra("upload_all");

        if(downloadSpeedText != null && downSpeed !=null)
            downloadSpeedText.setText(downSpeed);

        if(uploadSpeedText != null && upSpeed !=null)
            uploadSpeedText.setText(upSpeed);

        if(downloadVolumeText != null  && downSession != null)
            downloadVolumeText.setText(downSession);

        if(uploadVolumeText != null && upSession != null)
            uploadVolumeText.setText(upSession);

        if(statsFragment != null) {
            statsFragment.updateConnectionStats(downSpeed, upSpeed, downSession, upSession);
        }

    }


    @Override
    public void onBackPressed() {
        // Moves the task to the background instead of finishing, so the activity, its receivers
        // and any tunnel stay in place.
        moveTaskToBack(true);
    }

    /**
     * Codes outside the listed cases, including 1009, get the generic message; 1007 shares the
     * "Invalid Credentials" text with 1000 and 1001.
     */
    public String errorMessageFor(int errorCode) {
        String errorMessage = "";
        switch (errorCode){
            case 1000 :
            case 1001 :
                errorMessage = "Invalid Credentials";
                break;
            case 1002 :
            case 1003 :
                errorMessage = "Sorry! Something went wrong.";
                break;
            case 1004 :
                errorMessage = "User Account Expired.";
                break;
            case 1005 :
                errorMessage = "Account linked to another device.";
                break;
            case 1006 :
                errorMessage = "Unsupported Version. Please update app";
                break;
            case 1007 :
                errorMessage = "Invalid Credentials";
                break;
            case 1008 :
                errorMessage = "Maximum allowed devices exceeded.";
                break;
            case 1010 :
                errorMessage = "UserID Not Found";
                break;
            case 1016 :
                errorMessage = "Multiple Login Not Allowed !!";
                break;
            default:
                errorMessage = "Sorry! Something went wrong.";
                break;
        }

        return errorMessage;
    }

    /**
     * -1 means no keep-alive. Otherwise it pings at once and then every (n - 1) seconds, so 30
     * gives a 29,000 ms period. Timer.schedule rejects a period of zero or less, so n must be at
     * least 2. A cancelled Timer cannot be reused, which is why a new one replaces it.
     */
    public final void startKeepAlive(int keepAliveTimer) {
        if (keepAliveTimer == -1)
            return;

        if(keepAlive == null) {
            keepAlive = new Timer();
            keepAlive.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendPing();
                }
            }, 0, (keepAliveTimer - 1) * 1000);
        } else {
            keepAlive.cancel();
            keepAlive = new Timer();
            keepAlive.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendPing();
                }
            }, 0, (keepAliveTimer - 1) * 1000);
        }
    }

    /**
     * Runs on the keep-alive Timer's thread each period; it logs and queries the connectivity
     * state.
     */
    public final void sendPing() {
        Log.d("ConnectActivity", "SendingPing");
        isNetworkConnected();

    }

    /**
     * Reached through the status receiver's case 5, on the main thread, so it shows the toast
     * directly.
     */
    public final void onVpnPermissionCancelled(){
        Toast.makeText(this, "VPN permission cancelled.", Toast.LENGTH_LONG).show();
        returnToMainView(false);
    }

    /**
     * A local tunnel that could not start ends the attempt as a refused consent does. Called from
     * the connect workers, so the work is posted to the UI thread.
     */
    public final void onTunnelFailed(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ConnectActivity.this, "Tunnel could not be started.", Toast.LENGTH_LONG).show();
                returnToMainView(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if(sessionStore != null && sessionStore.getImei() != null){
                provisionTask = new ProvisionTask(this, sessionStore.getUserName(), sessionStore.getPassword(), sessionStore.getImei(), ProvisionTask.ProvisionMode.PROV,null);
                provisionTask .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // run in multi thread

            }else {
                saveDeviceId();
                fetchProvisioning();
            }


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AsyncLogger.instance.info("ConnectActivity", "On Resume");

        if(pendingRefresh && !sessionStore.isValidityExpired()) {
            refreshValidityView();
        } else if(sessionStore.isValidityExpired()){
            updateExpiryDisplay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AsyncLogger.instance.info("ConnectActivity", "OnPause");
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    @Override
    public void onDestroy() {
        if(statusReceiver != null)
            unregisterReceiver(statusReceiver);

        if(connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        if(keepAlive != null)
            keepAlive.cancel();
        super.onDestroy();
    }

    /**
     * Clears the logged-in flag, records "is_logout_done", clears the invalid-password mark, then
     * opens the login screen and finishes this activity.
     */
    public final void logout(){
        sessionStore.setLoggedIn(false);
        sessionStore.editor = sessionStore.preferences.edit();
        sessionStore.editor.putBoolean("is_logout_done", true);
        sessionStore.editor.apply();
        sessionStore.editor.commit();
        sessionStore.setInvalidPassword(false);
        Intent intent = new Intent(ConnectActivity.this, LoginActivity.class);

        startActivity(intent);
        finish();
    }

    /**
     * While the deadline is in the future, it removes the initialising overlay, shows the servers
     * if a refresh was pending, and redraws the donut. Its bands differ from updateExpiryDisplay:
     * 3 to 49 days is green at 50 percent, and exactly 2 days is light orange at 15 percent. Any
     * exception marks the refresh pending so that onResume retries it.
     */
    public final void refreshValidityView(){
        try {
            if (sessionStore.getDeactivationTimeStamp() > System.currentTimeMillis() ) {
                Fragment initFragment = getSupportFragmentManager().findFragmentByTag("IF");
                if (initFragment != null) {
                    FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                    trans.remove(initFragment);
                    trans.commit();
                }
                // Cleared before showServerList, so a later resume does not load the list again.
                if (pendingRefresh) {
                    pendingRefresh = false;
                    showServerList();
                }
                float progress = (float) 0.0;
                long remaintime = 0;
                remaintime = compDiff(sessionStore.getDeactivationTimeStamp(), System.currentTimeMillis());
                donutProgress.setText((Long.toString(remaintime)));
                timeUnitText.setText(timeUnit);
                if (timeUnit.equalsIgnoreCase("DAYS") && remaintime >= 365) {
                    progress = (float) 98.0;
                    donutProgress.setProgress(progress);

                } else if (timeUnit.equalsIgnoreCase("DAYS") && remaintime < 365 && remaintime >= 150) {
                    progress = (float) 70.0;
                    donutProgress.setProgress(progress);
                } else if (timeUnit.equalsIgnoreCase("DAYS") && remaintime < 150 && remaintime >= 50) {
                    progress = (float) 50.0;
                    donutProgress.setProgress(progress);
                } else if (timeUnit.equalsIgnoreCase("DAYS") && remaintime < 50 && remaintime >= 3) {
                    progress = (float) 50.0;
                    donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.green));
                    donutProgress.setProgress(progress);
                } else if (timeUnit.equalsIgnoreCase("DAYS") && remaintime < 3 && remaintime>1) {
                    progress =(float) 15.0;
                    donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.light_orange));
                    donutProgress.setProgress(progress);
                }else {
                    progress = (float) 3.0;
                    donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.red));
                    donutProgress.setProgress(progress);
                }

            } else {
                float progress = (float) 0.0;
                donutProgress.setText(("0"));

                timeUnitText.setText(timeUnit);
                donutProgress.setProgress(progress);
            }

        }catch (Exception e){
            pendingRefresh = true;
        }
    }

    // ViewPager Adapter
    public class ConnectPagerAdapter extends FragmentPagerAdapter {

        public ConnectPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            // One page means only position 0 exists, which matches every fragmentTag(..., 0)
            // lookup in the activity.
            return 1;
        }

        @Override
        public Fragment getItem(int position)
        {
            return new ServerListFragment();
        }


    }


}
