/*
 * Gives each Robolectric test a fresh app state and a running GameServer, plus helpers that open
 * the app, sign in, switch tabs and find views by id name. freshApp() runs before every test and
 * undoes what earlier tests left behind: singleton instances, the Facebook session, a static
 * message flag and the default time zone. The helpers rely on Host to launch activities and
 * advance time, so they are called in order: openApp() or enterGame() first, then tab(), then
 * view() or row().
 */
package com.evdelin.prodeargentino;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evdelin.prodeargentino.Data.Constants;
import com.evdelin.prodeargentino.Data.DataManager;
import com.evdelin.prodeargentino.Game.GameActivity;
import com.evdelin.prodeargentino.Login.LoginFragment;
import com.evdelin.prodeargentino.Server.Permissions;
import com.evdelin.prodeargentino.Server.ServerConnection;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import standin.GameServer;
import standin.Host;

/** Starts each test on a fresh app and game-server stand-in, and drives the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Recreated for each test; subclasses read the requests it received and stop it to cut the
     * connection.
     */
    protected GameServer server;

    /** What ended an app thread, as it would end the app on a device. */
    protected final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());

    @Before
    public void freshApp() throws Exception {
        // Sends exceptions from any thread into crashes, so a test can assert the list is still
        // empty after its screens are destroyed.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        server = Host.server();
        server.start();
        server.reset();
        // Reflection sets the private static instance field of each singleton to null so the next
        // getInstance() builds a new one; an old ServerConnection has its request queue stopped
        // first so its pending requests cannot answer into the new test.
        for (Class<?> singleton : new Class<?>[] {DataManager.class, ServerConnection.class, Permissions.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            if (field.get(null) instanceof ServerConnection) {
                ((ServerConnection) field.get(null)).getmRequestQueue().stop();
            }
            field.set(null, null);
        }
        LoginFragment.staticProfile = null;
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        Constants.MENSAJE_COMODINES_SIN_ENVIAR_MOSTRADO = false;
        // Fixing the device zone to the server zone makes InputFormats.ajustarDiferencia() return
        // times unchanged, so expected strings such as match hours hold on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"));
    }

    protected Activity openApp() throws Exception {
        Activity login = Host.launch();
        Host.run(400);
        return login;
    }

    /** Opens the app, signs in and continues into the game. */
    protected GameActivity enterGame() throws Exception {
        Activity login = openApp();
        Host.tap(login, "login_button");
        Host.tap(login, "login_button_to_continue");
        // Waits up to 10000 ms for the activity that the continue tap starts.
        Activity game = Host.followNext(10000);
        assertTrue("the game screen opens", game instanceof GameActivity);
        Host.run(300);
        return (GameActivity) game;
    }

    protected Fragment tab(GameActivity game, int position) throws Exception {
        ViewPager pager = (ViewPager) Host.find(game, "pager");
        pager.setCurrentItem(position);
        Host.run(200);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    protected static View view(Fragment fragment, String idName) {
        return Host.find(fragment.getView(), idName);
    }

    /** The row at that position of the Jugar tab's list, laid out. */
    protected static View row(Fragment jugar, int position) {
        RecyclerView list = (RecyclerView) view(jugar, "jugar_recycler");
        // Measuring and laying out the list at a fixed 480 by 4000 makes the layout manager create
        // its rows, so findViewByPosition can return them; a row beyond that height would come
        // back null and fail the assert.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position, row);
        return row;
    }

    protected static View rowView(View row, String idName) {
        return Host.find(row, idName);
    }

    /** Waits for a toast that contains the text. */
    protected static boolean toastSays(String text) throws InterruptedException {
        // Only the latest toast is read, so an earlier toast with the text is missed once a newer
        // one replaces it; the wait lasts up to 10000 ms.
        return Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text), 10000);
    }
}
