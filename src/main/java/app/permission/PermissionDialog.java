/*
 * Builds a full-width prompt at the bottom of the screen whose title is passed in and whose body
 * text is chosen from the permission type. The constructor exposes the two button layouts as
 * public fields without listeners, so the creator must attach click handlers before showing it, as
 * PermissionHandler does.
 */
package app.permission;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.x99.core.R;

/**
 * Responsibility : Dialog for show permission details and ask for permission
 */
public class PermissionDialog extends Dialog {
  public LinearLayout noButton, yesButton;

  public PermissionDialog(Context context, String tilteMessage, int permisionType) {
    super(context, R.style.DialogSlideAnim);
    setContentView(R.layout.permission_dialog);
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getWindow().setGravity(Gravity.BOTTOM);
    // Not cancelable, so back presses and outside taps leave it open; it closes only when code
    // such as the button handlers dismisses it.
    setCancelable(false);
    TextView title = (TextView) findViewById(R.id.titleContent);
    TextView message = (TextView) findViewById(R.id.messageDiscription);
    noButton = (LinearLayout) findViewById(R.id.noButton);
    yesButton = (LinearLayout) findViewById(R.id.yesButton);
    title.setText(tilteMessage);
    String messageString;
    switch (permisionType) {

      // Types 1 and 3 share the status-permission text; the types follow PermissionHandler's
      // request codes, where 3 is the contacts write request.
      case 1:
      case 3:
        messageString = context.getString(R.string.discription_msg_allow_status_permission);
        break;

      case 2:
        messageString = context.getString(R.string.discription_msg_allow_read_contact_permission);
        break;
      case 4:
        messageString = context.getString(R.string.discription_msg_allow_location_permission);
        break;

      case 6:
        messageString = context.getString(R.string.discription_msg_allow_write_external_storage_permission);
        break;
      case 7:
        messageString = context.getString(R.string.discription_msg_allow_record_audio_permission);
        break;
      case 8:
        messageString = context.getString(R.string.discription_msg_allow_camera_permission);
        break;
      case 9:
        messageString = context.getString(R.string.discription_msg_allow_internet_permission);
        break;
      // Types 0, 5 and any other unmapped value fall back to this fixed text.
      default:
        messageString = "This permission is essentioal for app";
        break;
    }
    message.setText(messageString);
  }
}
