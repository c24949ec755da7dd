/*
 * Handles cloud messaging broadcasts. A registration result is stored as the device's registration
 * key in the "d1ma3" preferences. An incoming message becomes a status-bar notification that opens
 * UserDashboard. onReceive dispatches on the intent action and first saves the context in a field,
 * which both notification methods read, so onReceive must run before either of them.
 */
package edu.garvotor.d1ma3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

public class GcmReceiver extends BroadcastReceiver {

    /**
     * Set by onReceive. The notification methods use this field rather than taking a context
     * parameter.
     */
    private Context context;
    public static final String CLASSNAME = "GcmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.d(CLASSNAME + ".onReceive", "Received something!!!");
        if (intent != null) {
            // Check if the message is for a device registration, with either an error or success
            if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
                handleRegistration(context, intent);
            }

            // Check if it is a received message
            else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
                handleMessage(context, intent);
            }
        }
    }

    // Handle the registration result
    private void handleRegistration(Context context, Intent intent) {
        // The checks run in the order error, unregistered, registration_id. An intent that carries
        // an error therefore stores nothing, even if it also contains an id.
        if (intent != null) {
            String registration_id = intent.getStringExtra("registration_id");
            String e = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");

            // request error? Can be many reasons
            if (e != null) {
                Log.e(CLASSNAME + ".handleReg", "registration failed: " + intent.getStringExtra("error"));
                return;
            }
            // unregistration done, nothing to store
            if (unregistered != null) {
                return;
            }
            // store the registration id in the shared preferences
            if (registration_id != null) {
                Log.d(CLASSNAME + ".handleReg", "GCM response received");

                SharedPreferences settings = context.getSharedPreferences("d1ma3", 0);
                SharedPreferences.Editor editor = settings.edit();
                // Stored under registrationKey in the shared "d1ma3" preferences file. commit
                // writes synchronously.
                editor.putString("registrationKey", registration_id);
                editor.commit();
            }
        }
    }

    // receive any kind of messages
    private void handleMessage(Context context, Intent intent) {
        if (intent != null) {
            // Reads four string extras. The number n is only logged, while subject, body and type
            // are passed to createNotification.
            String subject = intent.getExtras().getString("Subject");
            String body = intent.getExtras().getString("Body");
            String t = intent.getExtras().getString("kD1NotificationTypeKey");
            String n = intent.getExtras().getString("kD1NotificationNumberKey");
            Log.d(CLASSNAME + ".handleReg", "message received: " + subject);
            Log.d(CLASSNAME + ".handleReg", "message received: " + body);
            Log.d(CLASSNAME + ".handleReg", "message received: " + t);
            Log.d(CLASSNAME + ".handleReg", "message received: " + n);

            createNotification(subject, body, t);
        }
    }

    public void createNotification(String subject, String body, String t) {

        Log.d(CLASSNAME + ".createNote", "Attempting to send notifications");

        NotificationManager notificationmanager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // A message without a type extra posts no notification at all.
        if (t != null) {
            Intent intent;
            // Every branch builds an Intent for UserDashboard. The type therefore only decides
            // whether a notification is posted, not where it leads.
            if (t.contains("GradePosted") || t.contains("GradeChanged")) {
                intent = new Intent(context, UserDashboard.class);
            } else if (t.contains("Hold")) {
                intent = new Intent(context, UserDashboard.class);
            } else {
                intent = new Intent(context, UserDashboard.class);
            }

            Notification.Builder builder = new Notification.Builder(context);

            builder.setAutoCancel(true);
            builder.setContentTitle(subject);
            builder.setContentText(body);
            builder.setSmallIcon(R.drawable.app_image);
            // Request code 0 reuses any existing matching PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            // Not ongoing, so the user can swipe the notification away.
            builder.setOngoing(false);
            // Shows a count of 1 on the notification.
            builder.setNumber(1);
            builder.build();

            Notification myNotification = builder.getNotification();
            // ID 0 is used for every post, so each new message replaces the previous notification
            // instead of adding another.
            notificationmanager.notify(0, myNotification);
        }
    }

    /**
     * Builds the same kind of notification through a chained builder, with the time set to now. It
     * uses FLAG_CANCEL_CURRENT, which cancels any matching PendingIntent and creates a fresh one.
     * It also posts with ID 0.
     */
    public void _createNotification(String subject, String body, String t) {

        Log.d(CLASSNAME + ".createNote", "Attempting to send notifications");

        Intent intent = new Intent(context, UserDashboard.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Resources res = context.getResources();

        // Build the notification
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.app_image)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(subject)
                .setContentText(body);
        Notification n = builder.build();

        notificationManager.notify(0, n);
    }

}
