/*
 * Shows a help screen that displays the installed app's version name as "v.<name>" and closes
 * itself when the cancel image is tapped.
 */
package com.x99.core.Utilities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.x99.core.R;

public class HelpDialogActivity extends AppCompatActivity
{
    public ImageView cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.help_dialog_layout);
        TextView updateTv = (TextView)this.findViewById(R.id.tv_version);

        try {
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            updateTv.setText(String.format("v.%s", versionName));
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        this.cancelButton = (ImageView)this.findViewById(R.id.helpbtnCancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity returns the user to the screen that opened it.
                HelpDialogActivity.this.finish();
            }
        });
    }
}
