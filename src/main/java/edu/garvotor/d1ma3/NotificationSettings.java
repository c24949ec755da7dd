/*
 * Holds two public static strings: a notification hub name and a listen connection string for that
 * hub.
 */
package edu.garvotor.d1ma3;

public class NotificationSettings {

    public static String HubName = "announcement";
    public static String HubListenConnectionString = "Endpoint=sb://notification-hub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
}
