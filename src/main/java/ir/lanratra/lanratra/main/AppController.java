/*
 * At startup this application class stores the application context in a static field, installs a
 * default font for inflated views, caches the notification manager and initializes the map SDK.
 * showNotification is static and reads both the cached context and the cached manager, so it only
 * works after onCreate has run. Each notification opens LoginActivity with ScenarioActivity's
 * parent stack behind it. Every notification reuses one fixed id, so a newer message replaces the
 * one already shown.
 */
package ir.lanratra.lanratra.main;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import ir.map.sdk_map.Mapir;
import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.activity.LoginActivity;
import ir.lanratra.lanratra.activity.ScenarioActivity;
import ir.lanratra.lanratra.util.API;

public class AppController extends Application {
    /**
     * Shared application context, also read by Preference; it stays null until onCreate assigns
     * it.
     */
    public static Context context;
    static NotificationChannel mChannel;
    static NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Yekan.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // Must come before any showNotification call, since that method dereferences
        // notificationManager.
        initNot();
        Mapir.getInstance(
                this, "YOUR_MAPIR_API_KEY");
    }

    public void initNot() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void showNotification(String message) {
        // Notification channels exist only from Android 8.0 on. Re-registering the same channel id
        // on every call is harmless, because the system keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(API.CHANNEL_ID, API.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(API.NOTIFICATION_CHANNEL_DESCRIPTION);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The channel id is passed even on older versions, where NotificationCompat ignores it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, API.CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_lanratra)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message);
        Intent resultIntent = new Intent(context, LoginActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ScenarioActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // refresh its extras instead of creating a new one.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(API.NOTIFICATION_ID, mBuilder.build());
    }
}
