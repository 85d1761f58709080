/*
 * Runs one runtime permission request at a time for an activity, mapping integer request codes 1–4
 * and 6–9 to Android permissions. requestPermission stores the code and permission in fields, then
 * either asks the system or, when an earlier answer is recorded and no rationale is due, shows a
 * PermissionDialog that leads to the app's settings page. The hosting activity must forward its
 * result to onRequestPermissionsResult, which records the answer in shared preferences and reports
 * through the Callback. savePermissionState and showPermissionDialog read the stored request code,
 * so they act on the most recent requestPermission call.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.x99.core.R;

/**
 * Purpose : This class used for getting permsissions at runtime and
 * managing UI alert with dynamic body
 */

/** Request permission on runtime */
public class PermissionHandler {

  /**
   * Receives outcomes; the request code is passed back so one callback can serve several requests,
   * and onSettingsRequested fires just before the settings screen opens.
   */
  public interface Callback {
    void onPermissionGranted(int requestCode);

    void onPermissionDenied(int requestCode);

    void onSettingsRequested();
  }

  public Activity activity;
  public Callback callback;
  public PermissionDialog dialog = null;
  /**
   * Code of the last requestPermission call; savePermissionState and showPermissionDialog key on
   * this field, not on any argument.
   */
  public int requestCode;
  /**
   * Permission for that code; onRequestPermissionsResult checks the rationale for this value
   * rather than for the returned code.
   */
  public String permission;

  /**
   * Constructor for class
   *
   * @param activity : reference activity
   * @param callback : pass interface call back
   */
  public PermissionHandler(Activity activity, Callback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  /**
   * Request permission
   *
   * @param requestCode : permission request code
   */
  public void requestPermission(int requestCode) {
    this.requestCode = requestCode;
    // The same code-to-permission table appears in isPermissionGranted; both must change together.
    switch (this.requestCode) {
      case 1:
        permission = Manifest.permission.READ_PHONE_STATE;
        break;

      case 2:
        permission = Manifest.permission.READ_CONTACTS;
        break;

      case 3:
        permission = Manifest.permission.WRITE_CONTACTS;
        break;
      case 4:
        permission = Manifest.permission.ACCESS_FINE_LOCATION;
        break;
      case 6:
        permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        break;
      case 7:
        permission = Manifest.permission.RECORD_AUDIO;
        break;
      case 8:
        permission = Manifest.permission.CAMERA;
        break;
      case 9:
        permission = Manifest.permission.INTERNET;
        break;
    }
    // First, check if we have to display the rational of the permission as
    // an explanation to the user.
    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
      ActivityCompat.requestPermissions(activity, new String[] {permission}, this.requestCode);
    } else {
      SharedPreferences sharedPreferences =
          activity.getSharedPreferences("permission_preferences", Context.MODE_PRIVATE);
      boolean permissionGranted;
      // No rationale is due on a first request or after a permanent refusal; the stored flag, set
      // once any answer has arrived, tells the two apart. Codes 2 and 3 share one flag.
      switch (this.requestCode) {
        case 1:
          permissionGranted =
              sharedPreferences.getBoolean("permission_phone_status", false);
          break;
        case 2:
        case 3:
          permissionGranted =
              sharedPreferences.getBoolean("permission_phone_contact", false);
          break;

        case 4:
          permissionGranted =
              sharedPreferences.getBoolean("permission_phone_location", false);
          break;
        case 6:
          permissionGranted =
              sharedPreferences.getBoolean("permission_phone_write_external_storage",false);
          break;
        case 7:
          permissionGranted =
              sharedPreferences.getBoolean("permission_phone_write_record_audio", false);
          break;
        case 8:
          permissionGranted =
              sharedPreferences.getBoolean("permission_phone_camera", false);
          break;
        case 9:
          permissionGranted =
              sharedPreferences.getBoolean("permission_phone_internet", false);
          break;
        default:
          permissionGranted = false;
          break;
      }

      // Example: a first call for code 8 finds no camera flag and runs the system request; after a
      // permanent refusal the flag is true, so the settings dialog appears instead.
      if (permissionGranted) {
        showPermissionDialog();
      } else {
        ActivityCompat.requestPermissions(activity, new String[] {permission}, this.requestCode);
      }
    }
  }


  public boolean isPermissionGranted(int requestCode){
    // local, so that the permission of a pending request (the field) is kept for its result
    String permission = null;
    switch (requestCode) {
      case 1:
        permission = Manifest.permission.READ_PHONE_STATE;
        break;

      case 2:
        permission = Manifest.permission.READ_CONTACTS;
        break;

      case 3:
        permission = Manifest.permission.WRITE_CONTACTS;
        break;
      case 4:
        permission = Manifest.permission.ACCESS_FINE_LOCATION;
        break;
      case 6:
        permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        break;
      case 7:
        permission = Manifest.permission.RECORD_AUDIO;
        break;
      case 8:
        permission = Manifest.permission.CAMERA;
        break;
      case 9:
        permission = Manifest.permission.INTERNET;
        break;
    }
    // Reads the live grant state from the system and ignores the stored flags.
    return ContextCompat.checkSelfPermission(activity, permission)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Permission result call back
   *
   * @param requestCode : request code for permission
   * @param grantResults : integer array contain returned value.
   */
  public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
    // Only the first result is read because each request carries a single permission; an empty
    // array, as after an interrupted request, changes nothing.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      savePermissionState(true);
      if (callback != null) {
        callback.onPermissionGranted(requestCode);
      }
    } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

      // Stored as true on denial too, so the flag records that the user has answered, not that
      // access was granted.
      savePermissionState(true);
      // A rationale still being due means the user can be asked again, so the callback hears a
      // denial; otherwise the refusal is permanent and only settings can grant it.
      if (activity.shouldShowRequestPermissionRationale(permission)) {
        if (callback != null) {
          callback.onPermissionDenied(requestCode);
        }
      } else {
        showPermissionDialog();
      }
    }
  }

  /**
   * Save permission states at runtime to shared preferences
   *
   * @param state : permission state
   */

  public final void savePermissionState(boolean state) {

    // Same file and key names that requestPermission reads; renaming one side would make every
    // request look like a first request.
    SharedPreferences sharedPreferences =
        activity.getSharedPreferences("permission_preferences", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // Keyed by the requestCode field, so this must follow a requestPermission call; an unmapped
    // code writes nothing.
    switch (requestCode) {
      case 1:
        editor.putBoolean("permission_phone_status", state);
        break;
      case 2:
      case 3:

        editor.putBoolean("permission_phone_contact", state);
        break;

      case 4:
        editor.putBoolean("permission_phone_location", state);
        break;
      case 6:
        editor.putBoolean("permission_phone_write_external_storage", state);
        break;
      case 7:

        editor.putBoolean("permission_phone_write_record_audio", state);
        break;
      case 8:

        editor.putBoolean("permission_phone_camera", state);
        break;
      case 9:
        editor.putBoolean("permission_phone_internet", state);
        break;
    }
    editor.apply();
    editor.commit();
  }

  /** Show permission request dialog for permission grant */
  public void showPermissionDialog() {
    // Closes the previous dialog before the field is overwritten so prompts do not stack; skipped
    // while the activity is finishing.
    if (!activity.isFinishing()) {
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    }
    // For mapped codes the dialog type equals the request code; otherwise it stays 0 with a null
    // title, and the dialog shows its fallback text.
    int permissionType = 0;
    String title = null;
    switch (requestCode) {
      case 1:
        permissionType = 1;
        title = activity.getString(R.string.msg_allow_status_permission);
        break;

      case 2:
        permissionType = 2;
        title = activity.getString(R.string.msg_allow_read_contact_permission);
        break;

      case 3:
        permissionType = 3;
        title = activity.getString(R.string.msg_allow_write_contact_permission);
        break;

      case 4:
        permissionType = 4;
        title = activity.getString(R.string.msg_allow_location_permission);
        break;

      case 6:
        permissionType = 6;
        title = activity.getString(R.string.msg_allow_write_external_storage_permission);
        break;

      case 7:
        permissionType = 7;
        title = activity.getString(R.string.msg_allow_record_audio_permission);
        break;

      case 8:
        permissionType = 8;
        title = activity.getString(R.string.msg_allow_camera_permission);
        break;

      case 9:
        permissionType = 9;
        title = activity.getString(R.string.msg_allow_internet_permission);
        break;


    }
    dialog = new PermissionDialog(activity, title, permissionType);
    dialog.yesButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // setting panel go
        if (callback != null) {
          callback.onSettingsRequested();
        }
        // Opens this app's details page in system settings, named by the package: URI; the flags
        // start it in a new task kept out of history and recents.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
        if (!activity.isFinishing()) {
          dialog.dismiss();
        }
      }
    });
    // Copied into a final local so the anonymous listener can capture it.
    final int finalPermissionType = permissionType;
    dialog.noButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (!activity.isFinishing()) {
              dialog.dismiss();
            }
            if (callback != null) {
              // Passes the dialog type, which equals the request code for mapped codes, so the
              // callback gets the same code it would get from a system denial.
              callback.onPermissionDenied(finalPermissionType);
            }
          }
        });
    dialog.show();
  }
}
