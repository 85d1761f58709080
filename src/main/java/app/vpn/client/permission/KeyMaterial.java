package app.vpn.client.permission;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The device-bound input of the app's key derivation: the device id stretched with PBKDF2 under
 * the package name.
 */
public class KeyMaterial {

    public static String from(Context context) throws NoSuchAlgorithmException, InvalidKeySpecException {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        PBEKeySpec spec = new PBEKeySpec(String.valueOf(deviceId).toCharArray(), context.getPackageName().getBytes(), 1000, 128);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }
}
