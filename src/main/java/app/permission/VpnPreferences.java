package app.permission;

import android.content.Context;
import android.content.SharedPreferences;

import com.x99.core.NewDashboard.ConnectActivity;

/**
 * Responsibility : Vpn Preferences :  All data to be used across the app, should be stored here.
 * Data stored in shared preference of app.
 * <p>
 */

/**
 * VpnPreferences: This class act as class for Application state storage, i.e, persistent data and
 * activity state which required to be used across any activity or other component with in app.
 */

public class VpnPreferences {

    public int mode = Context.MODE_PRIVATE;
    public Context context;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;


    public ConnectActivity.ConnectionState getConnectionState() {
        int stateValue = preferences.getInt("connection_state", -1);
        switch (stateValue) {
            case 2:
                return ConnectActivity.ConnectionState.CONNECTED;
            case 1:
                return ConnectActivity.ConnectionState.CONNECTING;
            case 0:
            default:
                return ConnectActivity.ConnectionState.NOT_CONNECTED;
        }
    }

    public void setConnectionState(ConnectActivity.ConnectionState connectionState) {
        editor = preferences.edit();
        editor.putInt("connection_state", connectionState.value);
        editor.apply();
        editor.commit();
    }

    /** Set key "wrong_voucher_applied_count" value */
    public void setWrongVoucherAppliedCount(int value) {
        editor = preferences.edit();
        editor.putInt("wrong_voucher_applied_count", value);
        editor.apply();
        editor.commit();
    }

    /** Set key "deactivation_time_stamp" value */
    public void setDeactivationTimeStamp(long value) {
        editor = preferences.edit();
        editor.putLong("deactivation_time_stamp", value);
        editor.apply();
        editor.commit();
    }

    /** Set key "connection_with_server" value */
    public void setConnectionWithServer(String value) {
        editor = preferences.edit();
        editor.putString("connection_with_server", value);
        editor.apply();
        editor.commit();
    }

    /** Set key "IsLoggedIn" value */
    public void setIsLoggedIn(boolean value) {
        editor = preferences.edit();
        editor.putBoolean("IsLoggedIn", value);
        editor.apply();
        editor.commit();
    }

    /** Fetch value of key "connection_with_server" */
    public String getConnectionWithServer() {
        return preferences.getString("connection_with_server", "");
    }

    /** Set key "deactivation_time" value */
    public void setDeactivationTime(String value) {
        editor = preferences.edit();
        editor.putString("deactivation_time", value);
        editor.apply();
        editor.commit();
    }

    /** Set key "LoggedIn" value */
    public void setLoggedIn(boolean value) {
        editor = preferences.edit();
        editor.putBoolean("LoggedIn", value);
        editor.apply();
        editor.commit();
    }

    /** Fetch value of key "deactivation_time" */
    public String getDeactivationTime() {
        return preferences.getString("deactivation_time", "");
    }

    /** Set key "password" value */
    public void setPassword(String value) {
        editor = preferences.edit();
        editor.putString("password", value);
        editor.apply();
        editor.commit();
    }

    /** Set key "is_provisining_done" value */
    public void setProvisioningDone(boolean value) {
        editor = preferences.edit();
        editor.putBoolean("is_provisining_done", value);
        editor.apply();
        editor.commit();
    }

    /** Fetch value of key "deactivation_time_stamp" */
    public long getDeactivationTimeStamp() {
        return preferences.getLong("deactivation_time_stamp", System.currentTimeMillis());
    }

    /** Set key "user_name" value */
    public void setUserName(String value) {
        editor = preferences.edit();
        editor.putString("user_name", value);
        editor.apply();
        editor.commit();
    }

    /** Set key "is_validity_expired" value */
    public void setValidityExpired(boolean value) {
        editor = preferences.edit();
        editor.putBoolean("is_validity_expired", value);
        editor.apply();
        editor.commit();
    }

    /** Fetch value of key "imei" */
    public String getImei() {
        return preferences.getString("imei", null);
    }

    /** Set key "invalid_password" value */
    public void setInvalidPassword(boolean value) {
        editor = preferences.edit();
        editor.putBoolean("invalid_password", value);
        editor.apply();
        editor.commit();
    }

    /** Fetch value of key "password" */
    public String getPassword() {
        return preferences.getString("password", "");
    }

    /** Set key "remember_me" value */
    public void setRememberMe(boolean value) {
        editor = preferences.edit();
        editor.putBoolean("remember_me", value);
        editor.apply();
        editor.commit();
    }

    /** Fetch value of key "user_name" */
    public String getUserName() {
        return preferences.getString("user_name", "");
    }

    /** Fetch value of key "wrong_voucher_applied_count" */
    public int getWrongVoucherAppliedCount() {
        return preferences.getInt("wrong_voucher_applied_count", 0);
    }

    /** Fetch value of key "invalid_password" */
    public boolean isInvalidPassword() {
        return preferences.getBoolean("invalid_password", false);
    }

    /** Fetch value of key "is_social" */
    public boolean isSocial() {
        return preferences.getBoolean("is_social", false);
    }

    /** Fetch value of key "is_validity_expired" */
    public boolean isValidityExpired() {
        return preferences.getBoolean("is_validity_expired", false);
    }

    /** Constructor for class */
    public VpnPreferences(Context context) {
        this.context = context;
        this.preferences = this.context.getSharedPreferences("vpn-welcome", mode);
    }
}
