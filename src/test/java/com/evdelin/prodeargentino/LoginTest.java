/*
 * Covers the login screen: the prompt before sign-in, the greeting after it, refusing to continue
 * unsigned, the user data posted to the server, a screen sent to the background mid-login, and a
 * server that is down. Each test starts from openApp() or enterGame() on the clean state
 * AppTestBase sets.
 */
package com.evdelin.prodeargentino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import standin.Host;

/** Jobs 1 to 3: open the app, sign in, continue into the game. */
public class LoginTest extends AppTestBase {

    @Test
    public void opensOnTheLoginScreenAskingToSignIn() throws Exception {
        Activity login = openApp();
        assertEquals("Inicia sesión con Facebook para jugar", ((TextView) Host.find(login, "text_details")).getText().toString());
    }

    @Test
    public void signingInShowsTheUsersName() throws Exception {
        Activity login = openApp();
        Host.tap(login, "login_button");
        Host.run(400);
        assertEquals("Sesión iniciada como Lucía Fernández", ((TextView) Host.find(login, "text_details")).getText().toString());
    }

    @Test
    public void continuingWithoutSigningInAsksToSignIn() throws Exception {
        Activity login = openApp();
        Host.tap(login, "login_button_to_continue");
        assertTrue(toastSays("Debe estar logueado"));
        // followNext returning null within the wait shows that no next screen was started.
        assertNull(Host.followNext(1000));
    }

    @Test
    public void continuingSendsTheUserAndOpensTheGame() throws Exception {
        enterGame();
        // The first /setFacebookUser request must carry the signed-in profile's id, name and
        // email.
        Map<String, String> user = server.received("/setFacebookUser").get(0);
        assertEquals("10001", user.get("facebook_id"));
        assertEquals("Lucía Fernández", user.get("name"));
        assertEquals("lucia.fernandez@example.com", user.get("email"));
    }

    @Test
    public void loginGoesOnWhileTheScreenIsAwayAndEndsWhenItCloses() throws Exception {
        Activity login = openApp();
        Host.tap(login, "login_button");
        Host.tap(login, "login_button_to_continue");
        // Advancing the main looper 250 ms lets the continue tap start its work before the screen
        // is paused and stopped; the game-data request must still go out while the screen is in
        // the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Host.lifecycle(login).pause().stop();
        assertTrue(Host.runUntil(() -> !server.received("/getAllGameData").isEmpty(), 5000));
        // Destroying the screen only after the request arrived, then running on, checks that late
        // callbacks don't crash.
        Host.lifecycle(login).destroy();
        Host.run(1000);
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void serverDownGivesTheConnectionError() throws Exception {
        server.stop();
        Activity login = openApp();
        Host.tap(login, "login_button");
        Host.tap(login, "login_button_to_continue");
        assertTrue(toastSays("Error de conexión"));
        // No game screen may open when the connection fails.
        assertNull(Host.followNext(500));
    }
}
