/*
 * Collects a name and a mobile number and stores both in preferences along with a registered flag.
 * It then opens MainActivity and finishes.
 */
package ir.lanratra.lanratra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.local.Preference;

/**
 * Registers the user's name and mobile number; MainActivity sends an unregistered user here.
 */
public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        TextView textToolbarTitle = findViewById(R.id.textToolbarTitle);
        textToolbarTitle.setText("ثبت نام");
        EditText edtUserName = findViewById(R.id.edtUserName);
        EditText edtUserMobile = findViewById(R.id.edtUserMobile);
        CardView btnRegisterUser = findViewById(R.id.btnRegisterUser);

        btnRegisterUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edtUserName.getText().toString().trim();
                String mobile = edtUserMobile.getText().toString().trim();
                // Both fields are checked after trimming, so whitespace alone counts as empty.
                // Nothing is saved until both have text.
                if (name.equals("") || mobile.equals("")) {
                    Toast.makeText(RegisterActivity.this, "اطلاعات را کامل وارد کنید", Toast.LENGTH_SHORT).show();
                } else {
                    Preference.saveStringValue("USER_NAME", name);
                    Preference.saveStringValue("USER_MOBILE", mobile);
                    // REGISTER_STATUS is set to "1" only after both values are saved.
                    Preference.saveStringValue("REGISTER_STATUS", "1");
                    startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                    // Finishing keeps Back from returning to the form once registration is stored.
                    finish();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
