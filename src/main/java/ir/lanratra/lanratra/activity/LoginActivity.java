package ir.lanratra.lanratra.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the sign-in step, which is not part of this code: the launcher opens the home
 * screen at once and finishes.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing right after the start keeps this screen off the back stack, so Back from Home
        // does not return here.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
