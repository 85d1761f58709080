/*
 * Handles the login form. onCreate wires the login button to onClick. With both fields filled,
 * onClick stores the trimmed mobile number in account, sets active, saves the password and runs
 * LoginSyncRunnable with this activity. It then opens the dashboard and closes itself.
 */
package com.x99.core.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.login.LoginSyncRunnable;
import app.permission.VpnPreferences;

import com.x99.core.NewDashboard.ConnectActivity;
import com.x99.core.R;
import com.x99.core.Validity.ValidityUpdationActivity;

/**
 * The login screen: a mobile number and a password. Both are stored through VpnPreferences and
 * the dashboard opens; an empty field is refused on that field, as on the validity screen.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    public VpnPreferences loginStore;
    public EditText mobileInput;
    public EditText passwordInput;
    public Button loginButton;
    public String account = "";
    public boolean active = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginStore = new VpnPreferences(this);
        mobileInput = (EditText) findViewById(R.id.edit_text_mobile);
        passwordInput = (EditText) findViewById(R.id.edit_text_password);
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The checks short-circuit, so an empty mobile field ends the check before the password
        // field is looked at.
        if (view != loginButton || !ValidityUpdationActivity.isFieldFilled(mobileInput) || !ValidityUpdationActivity.isFieldFilled(passwordInput))
            return;
        account = mobileInput.getText().toString().trim();
        active = true;
        loginStore.setPassword(passwordInput.getText().toString());
        // Called on the main thread, runOnUiThread runs the runnable at once, so it sees account
        // and active already set before the dashboard starts.
        runOnUiThread(new LoginSyncRunnable(this));
        startActivity(new Intent(this, ConnectActivity.class));
        // Finishing keeps the back button from returning to the form.
        finish();
    }
}
