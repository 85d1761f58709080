package app.vpn.config;

import android.content.Context;

import app.connection.ui.ServerInfo;
import app.permission.ProvisionTask;

/**
 * What a ProvisionTask reports to the screen that started it.
 */
public interface ConnectionListener {

    /** 0 when the provisioning succeeded, else the server's error code, or -1 when none answered. */
    void onDisconnect(int reason);

    void onConnectResult(int requestId, ServerInfo server, Context context, ProvisionTask.ProvisionMode mode);
}
