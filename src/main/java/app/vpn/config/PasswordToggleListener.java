/*
 * Shows or masks the password field inside the given dialog view, following the checkbox, by
 * switching the field's input type.
 */
package app.vpn.config;

import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.x99.core.R;
import com.x99.core.Tunnel.LaunchVPN;

public class PasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final View view;

    public PasswordToggleListener(LaunchVPN vpn, View view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        EditText passwordField;
        if (isChecked) {
            passwordField = view.findViewById(R.id.password);
            // A text variation applies only together with TYPE_CLASS_TEXT, so both branches keep
            // the class flag and change only the visible or masked variation.
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordField = view.findViewById(R.id.password);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
