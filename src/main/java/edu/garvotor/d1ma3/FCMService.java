package edu.garvotor.d1ma3;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import edu.garvotor.d1ma3.Helpers.Utils;

import java.util.Random;

public class FCMService extends FirebaseMessagingService {

    public static final String CLASSNAME = "FCMService";
    private Context context = this;
    private NotificationManager notificationManager;

    // this will handle when the key is revoked or superceeded
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Logs only that a token arrived, not the token itself.
        Log.e("newToken", "received a new registration token");
        // save the token to sharedpreferences
        SharedPreferences prefs = context.getSharedPreferences("d1ma3", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored in the same "d1ma3" preferences file that Events uses for the selected category.
        editor.putString("registrationKey", token);
        editor.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // catch any error so that the service keeps running
        try {
            // log received message
            Log.d(CLASSNAME, "From: " + remoteMessage.getFrom());

            // see if we got any data in the message and log that
            if (remoteMessage.getData().size() > 0) {
                Log.d(CLASSNAME, "Message data payload: " + remoteMessage.getData());
            }

            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            // if we are on api 26, setup the channels
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Runs on every message. Creating a channel with an existing ID does not create a
                // second channel.
                setupChannels();
            }

            Random random = new Random();
            // generate a random integer for the notification ID
            int notificationId = random.nextInt(60000);
            // A missing key gives null here.
            String subject = remoteMessage.getData().get("Subject");
            String body = remoteMessage.getData().get("Body");

            // strip any html from the message body
            body = Utils.stripHTML(body);
            Intent intent = new Intent(context, Splash.class);
            // Request code 0 and the same intent mean every notification shares one PendingIntent
            // that opens Splash. FLAG_IMMUTABLE is required when targeting Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // This ID must match the channel created in setupChannels.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CHANNEL_ID")
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.app_image)
                    .setContentTitle(subject)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri);
            notificationManager.notify(notificationId, builder.build());

        } catch (Exception ex) {
            Log.e("FCMService.onMessageReceived", "ERROR: " + ex.toString());
        }
    }

    // this will setup the channels for notifications when the API level allows and requires it
    private void setupChannels() {
        Log.d(CLASSNAME, "Setting up notification channel");
        NotificationChannel adminChannel;
        // On API 26 and above the channel's settings take over. At IMPORTANCE_LOW notifications
        // post without sound, so the builder's setSound matters only below O.
        adminChannel = new NotificationChannel("CHANNEL_ID", "CHANNEL_NAME", NotificationManager.IMPORTANCE_LOW);
        adminChannel.setDescription("CHANNEL_DESC");
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.createNotificationChannel(adminChannel);
    }
}
