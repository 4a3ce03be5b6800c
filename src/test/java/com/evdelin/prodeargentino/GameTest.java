/*
 * Drives the game screen end to end against the GameServer: tabs, typing scores on the open
 * journey, jokers and their limit, sending results, refusals, played journeys, sharing and the
 * rules dialog. Each test enters through enterGame(), picks a tab and reads rows by id name.
 * jugada() reads the stored prediction straight from DataManager for "Fecha 2", so the asserts
 * check both what the screen shows and what the app keeps. Expected names, times and points come
 * from the data the server serves.
 */
package com.evdelin.prodeargentino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdelin.prodeargentino.Data.DataManager;
import com.evdelin.prodeargentino.Data.Jugada;
import com.evdelin.prodeargentino.Game.GameActivity;
import com.evdelin.prodeargentino.Game.PagerAdapter;
import com.evdelin.prodeargentino.Jugar.PartidosFinalizadosItemArrayAdapter;
import com.evdelin.prodeargentino.Jugar.TabJugarFragment;
import com.evdelin.prodeargentino.Perfil.TabPerfilFragment;
import com.evdelin.prodeargentino.Ranking.TabRankingFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.Map;

import standin.Host;

/** Jobs 4 to 9 and 13: the game screen, predicting, jokers, sending, played journeys, sharing, rules. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest extends AppTestBase {

    private static String text(View row, String idName) {
        return ((TextView) rowView(row, idName)).getText().toString();
    }

    /**
     * Reads from DataManager rather than the screen, so a test can prove that typing into a row
     * changed the stored Jugada of that match.
     */
    private static Jugada jugada(int match) {
        return DataManager.getInstance().getPartidosFromJourney("Fecha 2").get(match).getJugada();
    }

    /**
     * Fills the first three rows with home goals 0, 1 and 2 and away goals 1, so each of those
     * matches gets a complete prediction.
     */
    private static void typeScores(Fragment jugar) {
        for (int i = 0; i < 3; i++) {
            ((EditText) rowView(row(jugar, i), "jugar_goles_local")).setText(String.valueOf(i));
            ((EditText) rowView(row(jugar, i), "jugar_goles_visitante")).setText("1");
        }
    }

    @Test
    public void gameScreenShowsThreeTabs() throws Exception {
        GameActivity game = enterGame();
        TabLayout tabs = (TabLayout) Host.find(game, "tab_layout");
        assertEquals(3, tabs.getTabCount());
        assertEquals("Jugar", tabs.getTabAt(0).getText());
        assertEquals("Ranking", tabs.getTabAt(1).getText());
        assertEquals("Perfil", tabs.getTabAt(2).getText());
        assertTrue(((ViewPager) Host.find(game, "pager")).getAdapter() instanceof PagerAdapter);
        assertTrue(tab(game, 0) instanceof TabJugarFragment);
        assertTrue(tab(game, 1) instanceof TabRankingFragment);
        assertTrue(tab(game, 2) instanceof TabPerfilFragment);
        // Selecting a tab must move the pager to page 2, which checks the tab-to-pager listener
        // set up in GameActivity.
        tabs.getTabAt(2).select();
        assertEquals(2, ((ViewPager) Host.find(game, "pager")).getCurrentItem());
    }

    @Test
    public void predictingShowsTheOpenJourneyAndStoresTheScores() throws Exception {
        Fragment jugar = tab(enterGame(), 0);
        // The spinner opens on the journey still open for predictions.
        assertEquals("Fecha 2", ((Spinner) view(jugar, "jugar_spinner")).getSelectedItem());
        View first = row(jugar, 0);
        assertEquals("River Plate", text(first, "jugar_nombre_local"));
        assertEquals("Racing Club", text(first, "jugar_nombre_visitante"));
        assertEquals("Dom. 5/3", text(first, "jugar_fecha_partido"));
        assertEquals("21:30 hs.", text(first, "jugar_hora_partido"));
        assertNotNull(((ImageView) rowView(first, "jugar_escudo_local")).getDrawable());
        // A match without a set hour shows "a confirmar" in place of a time.
        assertEquals("a confirmar", text(row(jugar, 2), "jugar_hora_partido"));

        ((EditText) rowView(first, "jugar_goles_local")).setText("2");
        ((EditText) rowView(first, "jugar_goles_visitante")).setText("x");
        // A digit entry is stored at once, while a non-digit entry leaves -1, the value for a
        // missing score.
        assertEquals(2, jugada(0).getGoles_local());
        assertEquals(-1, jugada(0).getGoles_visitante());
    }

    @Test
    public void jokersToggleCountAndStopAtTheLimit() throws Exception {
        Fragment jugar = tab(enterGame(), 0);
        rowView(row(jugar, 0), "jugar_comodin_duplicador").performClick();
        // The first duplicator is accepted and the available count drops to 0.
        assertEquals("1", jugada(0).getComodin_id());
        assertEquals(": 0", ((TextView) view(jugar, "tab_jugar_duplicadores_disponibles")).getText().toString());

        rowView(row(jugar, 1), "jugar_comodin_duplicador").performClick();
        // With the single allowed duplicator already used, a second one on another match is
        // refused with a toast and that match keeps "0".
        assertTrue(toastSays("Solo se pueden utilizar 1 duplicador y 1 triplicador por jornada"));
        assertEquals("0", jugada(1).getComodin_id());

        rowView(row(jugar, 0), "jugar_comodin_triplicador").performClick();
        // Choosing the tripler on the match that holds the duplicator swaps them: the duplicator
        // count returns to 1 and the tripler count drops to 0.
        assertEquals("2", jugada(0).getComodin_id());
        assertEquals(": 1", ((TextView) view(jugar, "tab_jugar_duplicadores_disponibles")).getText().toString());
        assertEquals(": 0", ((TextView) view(jugar, "tab_jugar_triplicadores_disponibles")).getText().toString());
        rowView(row(jugar, 0), "jugar_comodin_triplicador").performClick();
        // Tapping the active tripler again clears the joker.
        assertEquals("0", jugada(0).getComodin_id());

        typeScores(jugar);
        // With all scores typed and no joker in use, the app warns about unused jokers; freshApp()
        // clears MENSAJE_COMODINES_SIN_ENVIAR_MOSTRADO so an earlier test cannot hold this toast
        // back.
        assertTrue(toastSays("comodines"));
    }

    @Test
    public void sendingChecksSendsAndShowsTheJourneyAsPlayed() throws Exception {
        GameActivity game = enterGame();
        Fragment jugar = tab(game, 0);
        Host.tap(game, "jugar_button_enviar_resultados");
        // Sending with empty scores is refused inside the app: a toast reports them as incomplete
        // and no request reaches the server.
        assertTrue(toastSays("incompletos"));
        assertEquals(0, server.received("/sendResultsForJourney").size());

        typeScores(jugar);
        rowView(row(jugar, 1), "jugar_comodin_duplicador").performClick();
        Host.tap(game, "jugar_button_enviar_resultados");
        assertTrue(toastSays("Resultados enviados"));
        // The request carries the journey id, the user id and a results[i][j] grid filled by
        // Jugada.getIndexForRequest(j); for row 1, column 0 is the match id, column 1 the home
        // goals typeScores typed (1) and column 3 the joker ("1", the duplicator clicked above).
        Map<String, String> sent = server.received("/sendResultsForJourney").get(0);
        assertEquals("2", sent.get("jornada_id"));
        assertEquals("10001", sent.get("usuario_id"));
        assertEquals("4", sent.get("results[1][0]"));
        assertEquals("1", sent.get("results[1][1]"));
        assertEquals("1", sent.get("results[1][3]"));
        RecyclerView list = (RecyclerView) view(jugar, "jugar_recycler");
        // After a successful send the list switches to the finished-match adapter, and a match
        // without a final score reads "Resultado pendiente".
        assertTrue(list.getAdapter() instanceof PartidosFinalizadosItemArrayAdapter);
        assertEquals("Resultado pendiente", text(row(jugar, 0), "jugar_finished_resultado_final"));
    }

    @Test
    public void leavingTheGameWhileSendingOrRefreshingEndsThePolls() throws Exception {
        GameActivity game = enterGame();
        // Visiting Perfil, Ranking and then Jugar creates all three fragments, so each has work
        // under way when the activity goes away.
        Fragment[] tabs = {tab(game, 2), tab(game, 1), tab(game, 0)};
        typeScores(tabs[2]);
        Host.tap(game, "jugar_button_enviar_resultados");
        // Each tab fragment is a SwipeRefreshLayout listener; calling onRefresh on each starts
        // requests that are still pending when the activity is destroyed.
        for (Fragment fragment : tabs) {
            ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        }
        Host.lifecycle(game).pause().stop().destroy();
        Host.run(1000);
        // Any exception thrown by callbacks that arrive after destroy lands in crashes and fails
        // this check.
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void sendingAfterTheDeadlineIsRefused() throws Exception {
        GameActivity game = enterGame();
        typeScores(tab(game, 0));
        // The server clock is moved past the journey's deadline, so the server rejects the send
        // and the app shows "Plazo finalizado".
        server.clock = Clock.fixed(ZonedDateTime.of(2034, 3, 5, 18, 30, 0, 0, ZoneId.of("America/Argentina/Buenos_Aires")).toInstant(), ZoneId.systemDefault());
        Host.tap(game, "jugar_button_enviar_resultados");
        assertTrue(toastSays("Plazo finalizado"));
    }

    @Test
    public void sendingWithTheServerDownGivesTheConnectionError() throws Exception {
        GameActivity game = enterGame();
        typeScores(tab(game, 0));
        // Stopping the server after entering the game makes the send fail, which must show the
        // connection-error toast.
        server.stop();
        Host.tap(game, "jugar_button_enviar_resultados");
        assertTrue(toastSays("Error de conexión"));
    }

    @Test
    public void playedJourneyShowsPredictionResultAndPoints() throws Exception {
        Fragment jugar = tab(enterGame(), 0);
        ((Spinner) view(jugar, "jugar_spinner")).setSelection(0);
        Host.run(200);
        View first = row(jugar, 0);
        assertEquals("2", text(first, "jugar_finished_goles_local"));
        assertEquals("1", text(first, "jugar_finished_goles_visitante"));
        assertEquals("Resultado final: 2-1", text(first, "jugar_finished_resultado_final"));
        // 6 is an exact 2-1 prediction multiplied by the joker shown on that row, as
        // PointsManager.calcularPuntaje() does; the second row earns 1 point with no joker.
        assertEquals("Puntos obtenidos: 6", text(first, "jugar_finished_puntos_obtenidos"));
        assertEquals(View.VISIBLE, rowView(first, "jugar_finished_comodin").getVisibility());
        assertEquals("Puntos obtenidos: 1", text(row(jugar, 1), "jugar_finished_puntos_obtenidos"));
        assertEquals(View.INVISIBLE, rowView(row(jugar, 1), "jugar_finished_comodin").getVisibility());
        // The send button is hidden for a journey already played.
        assertEquals(View.INVISIBLE, view(jugar, "jugar_button_enviar_resultados").getVisibility());
    }

    @Test
    public void sharingAFinishedMatchSendsItsPicture() throws Exception {
        Fragment jugar = tab(enterGame(), 0);
        ((Spinner) view(jugar, "jugar_spinner")).setSelection(0);
        Host.run(200);
        rowView(row(jugar, 0), "share_match").performClick();
        // The share tap starts an ACTION_SEND intent with the hashtag as text and a content Uri
        // with read permission granted, so the receiving app can open the picture.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("#ProdeArgentino", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri png = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", png.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading eight bytes through the content resolver shows that the Uri leads to a stored
        // file with data in it.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(png)) {
            assertTrue(in.read(new byte[8]) == 8);
        }
    }

    @Test
    public void rulesShowThePointsSchemeFromTheServer() throws Exception {
        GameActivity game = enterGame();
        // RoboMenu lets the test call the menu callbacks directly, with no toolbar involved.
        Menu menu = new RoboMenu(game);
        game.onCreateOptionsMenu(menu);
        assertEquals("Reglas del juego", menu.getItem(0).getTitle().toString());
        game.onOptionsItemSelected(menu.getItem(0));
        Host.run(100);
        String rules = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The rules text is built from the points scheme the server sent, so these lines check
        // values that travelled through the game data.
        assertTrue(rules.contains("Suma 3 puntos."));
        assertTrue(rules.contains("Suma 1 puntos."));
        assertTrue(rules.contains("Disponibles por fecha: 1."));
    }
}
