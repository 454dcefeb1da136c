/*
 * Shows the name and mobile number stored in preferences under USER_NAME and USER_MOBILE.
 */
package ir.lanratra.lanratra.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.local.Preference;

/**
 * Shows what the user registered.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        TextView textToolbarTitle = findViewById(R.id.textToolbarTitle);
        textToolbarTitle.setText("پروفایل");
        TextView txtUserName = findViewById(R.id.txtUserName);
        TextView txtUserMobile = findViewById(R.id.txtUserMobile);
        // These are the keys RegisterActivity writes. Before registration the fields show whatever
        // Preference returns for a missing key.
        txtUserName.setText(Preference.getStringValue("USER_NAME"));
        txtUserMobile.setText(Preference.getStringValue("USER_MOBILE"));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
