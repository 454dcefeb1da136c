/*
 * Displays one received message passed in through intent extras. When the state extra is "alert",
 * it also turns the screen red, reveals a mute button and plays an alarm sound. The MediaPlayer
 * that startAlert creates is shared with stopAlert, which both the mute button and onDestroy call
 * to stop and free it.
 */
package ir.lanratra.lanratra.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;

public class ShowSmsActivity extends AppCompatActivity {
    private TextView textToolbarTitle;
    private LinearLayout layoutMain;
    private TextView txtName,txtAddress,txtReceiveMessage;
    private ImageView imgToolbarClose,btnToolbarMute,btnToolbarPlay;
    /**
     * Non-null only while an alarm is loaded; stopAlert resets it to null so repeated stops do
     * nothing.
     */
    private MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_sms);
        initView();
        getFromIntent();
    }

    /**
     * The state extra must be present, because a null value throws on the equals call. Null
     * message or address just leave the text blank, and a null name prints "null" after the
     * prefix.
     */
    private void getFromIntent() {
        Intent i = getIntent();
        String message = i.getStringExtra("message");
        String name = i.getStringExtra("name");
        String address = i.getStringExtra("address");
        String state = i.getStringExtra("state");
        txtAddress.setText(address);
        txtName.setText("دستگاه "+name);
        txtReceiveMessage.setText(message);
        // Any state other than "alert" leaves the plain layout and plays no sound.
        if (state.equals("alert")) {
            btnToolbarMute.setVisibility(View.VISIBLE);
            layoutMain.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed));
            startAlert();
        }

    }


    private void startAlert() {
        mp = MediaPlayer.create(this, R.raw.alarm_error);
        mp.start();
    }
    /**
     * The null check means the mute button followed by onDestroy stops and releases the player
     * only once, since a released player must not be used again.
     */
    private void stopAlert() {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }


    @Override
    protected void onDestroy() {
        // Stopping here keeps the alarm from playing on after the screen is closed.
        stopAlert();
        super.onDestroy();
    }

    private void initView() {
        textToolbarTitle = findViewById(R.id.textToolbarTitle);
        layoutMain = findViewById(R.id.layoutMain);
        txtName = findViewById(R.id.txtName);
        txtAddress = findViewById(R.id.txtAddress);
        txtReceiveMessage = findViewById(R.id.txtReceiveMessage);
        imgToolbarClose = findViewById(R.id.imgToolbarClose);
        btnToolbarMute = findViewById(R.id.btnToolarMute);
        btnToolbarPlay = findViewById(R.id.btnToolbarPlay);
        textToolbarTitle.setText("پیام دریافت شده");
        imgToolbarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnToolbarMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAlert();
            }
        });
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
