/*
 * Turns incoming Firebase push messages into system notifications and hands each new messaging
 * token to DataManager. onMessageReceived picks the text by the message's collapse key. Most keys
 * go to showNotification, whose tap opens the login screen. Two keys go to showUrlNotification,
 * whose tap opens a link with whatever app handles it. Both post under notification id 0, so each
 * new notification replaces the one already shown.
 */
package com.evdelin.prodeargentino.Notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.evdelin.prodeargentino.Data.Constants;
import com.evdelin.prodeargentino.Data.DataManager;
import com.evdelin.prodeargentino.Login.LoginActivity;
import com.evdelin.prodeargentino.R;
import com.evdelin.prodeargentino.Server.MyApplication;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        // Firebase calls this whenever it issues a token, so DataManager always holds the most
        // recent one.
        DataManager.getInstance().setNotificationsToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Keys are checked in order and the first match wins; three keys come from Constants and
        // two are literal strings. Any other key falls to the last branch.
        if (remoteMessage.getCollapseKey().equals(Constants.COLLAPSE_KEY_MATCH_CLOSED)) {
            showNotification(getResources().getString(R.string.notification_ranking_actualizado));
        } else if (remoteMessage.getCollapseKey().equals(Constants.COLLAPSE_KEY_NEW_FUTBOLERO_APPS)) {
            showUrlNotification(getResources().getString(R.string.notification_nuevas_apps), Constants.googlePlayAccountUrl);
        } else if (remoteMessage.getCollapseKey().equals(Constants.COLLAPSE_KEY_JOURNEY_IS_FINISHING)) {
            showNotification(getResources().getString(R.string.notification_jornada_esta_por_finalizar));
        } else if (remoteMessage.getCollapseKey().equals("newJourney")) {
            showNotification(getResources().getString(R.string.notification_nueva_jornada));
        } else if (remoteMessage.getCollapseKey().equals("twitter")) {
            showUrlNotification(getResources().getString(R.string.notification_twitter), Constants.evdelinTwUrl);
        } else {
            // For unmatched keys the server's own text comes from the "message" entry of the data
            // payload instead of a string resource.
            showNotification(remoteMessage.getData().get("message"));
        }
    }

    private void showUrlNotification(String message, String urlLink) {
        Uri uri = Uri.parse(urlLink);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Solo deja abierta una instancia de la activity

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and refreshes
        // its extras rather than stacking new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT );

        // The vibrate pattern waits 1000 ms, buzzes 200 ms, waits 1000 ms and buzzes 200 ms again.
        // The light blinks yellow, 3000 ms on and 3000 ms off. The sound is the ringtone saved
        // under the notifications_ringtone preference.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(MyApplication.getAppContext())
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_stat_pelota)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify))
                .setSound(Uri.parse(PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getString("notifications_ringtone", "")))
                .setVibrate(new long[] { 1000, 200, 1000, 200 })
                .setLights(Color.YELLOW, 3000, 3000)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Both methods use the fixed id 0, so a link notification and a plain one replace each
        // other.
        notificationManager.notify(0, notification.build());
    }

    private void showNotification(String message) {
        Intent i = new Intent(MyApplication.getAppContext(), LoginActivity.class);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Solo deja abierta una instancia de la activity

        // This request code matches the one in showUrlNotification, but the two intents differ, so
        // each keeps its own pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationCompat.Builder notification = new NotificationCompat.Builder(MyApplication.getAppContext())
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_stat_pelota)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify))
                .setVibrate(new long[] { 1000, 200, 1000, 200 })
                .setLights(Color.YELLOW, 3000, 3000)
                .setSound(Uri.parse(PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getString("notifications_ringtone", "")))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification.build());
        // The flag is set when the notification is posted, not when it is tapped. LoginFragment
        // reads it in checkPreviousActivity, clears it and presses continue, so the game resumes
        // without a further tap.
        DataManager.getInstance().setComeFromNotification(true);
    }
}
