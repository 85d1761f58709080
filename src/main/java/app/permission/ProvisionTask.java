/*
 * Runs the provisioning exchange off the main thread. doInBackground builds the request once, then
 * walks the semicolon-separated hosts stored under domain_name: for each it connects, writes the
 * request, half-closes and reads to end of stream, until one answers with at least four bytes.
 * ProvisioningClient turns that answer into the result code, and -1 means no host gave one.
 * onPostExecute, on the main thread, passes the code to the activity; on 0 it also sends the
 * keep-alive broadcast and calls onConnectResult with the server and mode given to the
 * constructor.
 */
package app.permission;

import android.content.Intent;
import android.os.AsyncTask;

import com.x99.core.NewDashboard.ConnectActivity;

import app.connection.ui.ServerInfo;
import app.logging.AsyncLogger;
import app.provision.ProvisioningClient;
import app.vpn.client.setup.SetupHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends the provisioning request to the first host of the stored domain list that answers, hands
 * the answer to ProvisioningClient and reports the result code to the activity. A host may carry a
 * port as "host:port"; without one the default port is used.
 */
public class ProvisionTask extends AsyncTask<Void, Void, Integer> {

    public enum ProvisionMode {
        PROV,
        SELECTED_SERVER,
        EASY_VPN
    }

    public static final String DEFAULT_DOMAINS = "api.service.example;";
    public static final int DEFAULT_PORT = 443;
    public static final int TIMEOUT_MS = 10000;

    public final ConnectActivity activity;
    public final String userName;
    public final String password;
    public final String imei;
    public final ProvisionMode mode;
    public final ServerInfo server;

    public ProvisionTask(ConnectActivity activity, String userName, String password, String imei, ProvisionMode mode, ServerInfo server) {
        this.activity = activity;
        this.userName = userName;
        this.password = password;
        this.imei = imei;
        this.mode = mode;
        this.server = server;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        byte[] request = ProvisioningClient.buildProvisionRequest(activity, userName, password, imei);
        String domains = activity.sessionStore.preferences.getString("domain_name", DEFAULT_DOMAINS);
        // Empty entries, as in a;;b, are skipped below. The trailing semicolon of the default
        // yields no extra entry, since split drops trailing empty strings.
        for (String domain : domains.split(";")) {
            if (domain.trim().isEmpty())
                continue;
            String[] hostPort = domain.trim().split(":");
            // For example host:8443 dials port 8443 and host alone dials 443. A port part that is
            // not a number makes parseInt throw NumberFormatException, which is not an
            // IOException.
            int port = hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : DEFAULT_PORT;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(hostPort[0], port), TIMEOUT_MS);
                socket.setSoTimeout(TIMEOUT_MS);
                socket.getOutputStream().write(request);
                // Half-closing tells the server the request is complete. readAll then waits for
                // the server to close its side or for the 10 s read timeout.
                socket.shutdownOutput();
                byte[] answer = readAll(socket.getInputStream());
                // A shorter answer falls through, the socket closes and the next host is tried.
                if (answer.length >= 4)
                    return ProvisioningClient.handleResponse(activity, answer);
            } catch (IOException e) {
                AsyncLogger.instance.info("ProvisionTask", domain + " : " + e);
            }
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        activity.onDisconnect(resultCode);
        if (resultCode == 0) {
            // The stored keep-alive period of the new provisioning restarts the keep-alive timer.
            Intent intent = new Intent(SetupHelper.ACTION);
            intent.setPackage(activity.getPackageName());
            intent.putExtra("_id", 2);
            intent.putExtra("KeepAliveTimer", activity.sessionStore.preferences.getInt("keep_alive", -1));
            activity.sendBroadcast(intent);
            activity.onConnectResult(0, server, activity, mode);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
