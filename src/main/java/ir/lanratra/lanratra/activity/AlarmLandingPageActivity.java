/*
 * Shows a fixed landing screen whose only control closes it. Other code gets the start Intent from
 * launchIntent rather than building its own.
 */
package ir.lanratra.lanratra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;

/**
 * Opened from a scenario's notification and from the system's upcoming-alarm entry: says that a
 * scenario ran.
 */
public class AlarmLandingPageActivity extends AppCompatActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a caller without an Activity, such as a receiver, start this
     * screen. FLAG_ACTIVITY_CLEAR_TASK clears that task first, so this screen is its only activity
     * and closing it leaves nothing of the app behind.
     */
    public static Intent launchIntent(Context context) {
        Intent intent = new Intent(context, AlarmLandingPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_landing_page);
        findViewById(R.id.btnCloseLandingPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that ViewPump's inflation interceptors apply to every view
        // this screen inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
