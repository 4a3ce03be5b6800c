/*
 * Tests push messages by handing intents to the messaging library's receiver, running the
 * FirebaseMessagingService it starts and reading the notification it posts. deliver() builds a
 * receive intent from a collapse key and data extras; the collapse key decides the text and what a
 * tap opens. The other tests check that a new push token and the notification settings kept in
 * preferences reach the server with the user's id.
 */
package com.evdelin.prodeargentino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.evdelin.prodeargentino.Data.Constants;
import com.evdelin.prodeargentino.Data.DataManager;
import com.evdelin.prodeargentino.Game.GameActivity;
import com.evdelin.prodeargentino.Login.LoginActivity;
import com.evdelin.prodeargentino.Notifications.FirebaseMessagingService;
import com.evdelin.prodeargentino.Server.ServerConnection;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import standin.Host;

/** Jobs 14 to 16: push notifications, the push token, notification settings. */
public class PushTest extends AppTestBase {

    /** Hands an intent to the messaging library's receiver, as the push host does, and runs the service it starts. */
    private static void push(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new FirebaseInstanceIdReceiver().onReceive(app, intent);
        // The receiver only asks for the service; the test takes that intent from the shadow
        // application, builds the service from it and runs one start command.
        Service service = Robolectric.buildService(FirebaseMessagingService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // Waits up to 5000 ms for the service to stop itself, the sign that it finished with the
        // message.
        assertTrue(Host.runUntil(() -> shadowOf(service).isStoppedBySelf(), 5000));
    }

    private static Notification deliver(String collapseKey, Map<String, String> data) throws Exception {
        // The receive action and the "from" extra mark the intent as an incoming message;
        // collapse_key and each data entry travel as extras.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender").putExtra("collapse_key", collapseKey);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            message.putExtra(entry.getKey(), entry.getValue());
        }
        push(message);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification with id 0, so each deliver() call sees the one the service has
        // just posted under that id.
        return shadowOf(manager).getNotification(0);
    }

    private static Intent opened(Notification notification) {
        // The intent saved in the PendingIntent shows which screen or link a tap would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationsAreChosenByCollapseKeyAndOpenTheGame() throws Exception {
        Activity login = openApp();
        Host.tap(login, "login_button");

        Notification link = deliver("twitter", Collections.<String, String>emptyMap());
        assertEquals("Seguinos en Twitter", link.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Intent.ACTION_VIEW, opened(link).getAction());
        assertEquals(Constants.evdelinTwUrl, opened(link).getDataString());
        // A link notification does not mark the app as opened from a notification.
        assertEquals(false, DataManager.getInstance().comeFromNotification());

        Notification other = deliver("anything", Collections.singletonMap("message", "Hola"));
        // For an unknown collapse key the text is taken from the "message" data entry.
        assertEquals("Hola", other.extras.getString(Notification.EXTRA_TEXT));

        Notification ranking = deliver(Constants.COLLAPSE_KEY_MATCH_CLOSED, Collections.<String, String>emptyMap());
        assertEquals("Se cargaron nuevos resultados: mirá cómo quedó el ranking", ranking.extras.getString(Notification.EXTRA_TEXT));
        // The match-closed notification opens LoginActivity; starting its intent goes on to the
        // game screen with no further tap.
        assertEquals(LoginActivity.class.getName(), opened(ranking).getComponent().getClassName());
        Host.start(opened(ranking));
        assertTrue(Host.followNext(10000) instanceof GameActivity);
    }

    @Test
    public void pushTokenIsSentWithTheUsersId() throws Exception {
        // The NEW_TOKEN event, wrapped in MESSAGING_EVENT, arrives before sign-in, yet the token
        // must reach the server after enterGame(), exactly once and with the signed-in user's id.
        push(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("wrapped_intent",
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-token-1")));
        enterGame();
        assertTrue(Host.runUntil(() -> server.received("/sendFirebaseToken").size() == 1, 5000));
        assertEquals("push-token-1", server.received("/sendFirebaseToken").get(0).get("gcm_code"));
        assertEquals("10001", server.received("/sendFirebaseToken").get(0).get("facebook_id"));
    }

    @Test
    public void notificationSettingsArePostedAtSignIn() throws Exception {
        enterGame();
        assertTrue(Host.runUntil(() -> server.received("/setNotificationsConfig").size() == 1, 5000));
        Map<String, String> defaults = server.received("/setNotificationsConfig").get(0);
        assertEquals("10001", defaults.get("facebook_id"));
        // With no saved preferences each of the three settings is sent as "1".
        assertEquals("1", defaults.get("horas_antes_del_cierre"));
        assertEquals("1", defaults.get("cuando_finaliza_partido"));
        assertEquals("1", defaults.get("cuando_hay_nueva_jornada"));

        // commit() writes synchronously, so the sendConfigs() call below reads the new values: the
        // hours string goes out as "3" and each false flag as "0".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("notifications_before_ending", "3").putBoolean("notifications_when_get_points", false)
                .putBoolean("notifications_when_can_play", false).commit();
        ServerConnection.getInstance().sendConfigs(DataManager.getInstance().getCurrentUser());
        assertTrue(Host.runUntil(() -> server.received("/setNotificationsConfig").size() == 2, 5000));
        Map<String, String> chosen = server.received("/setNotificationsConfig").get(1);
        assertEquals("3", chosen.get("horas_antes_del_cierre"));
        assertEquals("0", chosen.get("cuando_finaliza_partido"));
        assertEquals("0", chosen.get("cuando_hay_nueva_jornada"));
    }
}
