/*
 * Sends one POST of a JSON body to the address VoucherContext reads from the preferences, and
 * reports the outcome on the main thread. doInBackground records the status code or the
 * IOException in fields, which onPostExecute reads to choose between the two callback methods.
 */
package app.vpn.tunnel;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the voucher JSON to the voucher server and hands back the HTTP status with the body, each
 * line ended by a newline. When no answer comes, onError gets -1 and the reason.
 */
public class VoucherUploadTask extends AsyncTask<Void, Void, String> {

    public final VoucherContext voucherContext;
    public final JSONObject body;
    public final VoucherContext.ResultCallback callback;
    public int statusCode;
    public IOException failure;

    public VoucherUploadTask(VoucherContext voucherContext, JSONObject body, VoucherContext.ResultCallback callback) {
        this.voucherContext = voucherContext;
        this.body = body;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(voucherContext.url()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            // Closing the output stream ends the request body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            statusCode = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, because HttpURLConnection
            // throws on getInputStream for them. That stream can be null when there is no body,
            // which gives an empty response.
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder response = new StringBuilder();
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                    String line;
                    while ((line = reader.readLine()) != null)
                        response.append(line).append('\n');
                }
            }
            // For example, a body of ok without a trailing newline comes back as ok followed by a
            // newline.
            return response.toString();
        } catch (IOException e) {
            failure = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (failure != null)
            callback.onError(-1, failure.toString());
        else
            callback.onVoucherResult(statusCode, response);
    }
}
