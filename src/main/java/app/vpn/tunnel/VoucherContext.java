package app.vpn.tunnel;

import android.content.Context;

import app.permission.VpnPreferences;

/**
 * Where vouchers go: the "voucher_url" setting of the app's preferences, else the default server.
 */
public class VoucherContext {

    public static final String DEFAULT_URL = "https://api.service.example/voucher";

    /** What the voucher server's answer is handed to; a screen overrides the calls it needs. */
    public interface ResultCallback {
        default void onVoucherResult(int statusCode, String response) {
        }

        default void onError(int error, String value) {
        }
    }

    public final Context context;

    public VoucherContext(Context context) {
        this.context = context;
    }

    public String url() {
        return new VpnPreferences(context).preferences.getString("voucher_url", DEFAULT_URL);
    }
}
