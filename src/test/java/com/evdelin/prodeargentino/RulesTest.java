/*
 * Checks the game rules directly on the app's classes, with no screen involved: scoring in
 * PointsManager, the checks DataManager.sendAllResults makes before sending, which journey the
 * play spinner opens on, profile stats, match date and time texts, and score input. Game data is
 * built in memory by gameData and handed to the shared DataManager singleton through setGameData,
 * and each test that reads per-user data calls signedIn first. Some tests change process-wide
 * state, namely Constants.CANTIDAD_DUPLICADORES_VALIDOS and the default TimeZone, and later tests
 * in the same JVM still see those changes.
 */
package com.evdelin.prodeargentino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdelin.prodeargentino.Data.Constants;
import com.evdelin.prodeargentino.Data.DataManager;
import com.evdelin.prodeargentino.Data.InputFormats;
import com.evdelin.prodeargentino.Data.Jugada;
import com.evdelin.prodeargentino.Data.PointsManager;
import com.evdelin.prodeargentino.Jugar.Partido;
import com.evdelin.prodeargentino.Perfil.Estadistica;
import com.facebook.Profile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The rules the jobs rest on: points, send checks, the journey shown first, stats, dates, input. */
public class RulesTest extends AppTestBase {

    /**
     * Builds a match of the given journey with a fixed date and a 21:30 kick-off. It has no result
     * yet (-1, -1), and the user's bet goals and joker id are set on its Jugada.
     */
    private static Partido partido(String id, String jornada, int local, int visitante, String comodin) {
        Partido partido = new Partido(id, "1", "2", "1", jornada, -1, -1, "2034-03-05", "21:30:00", false);
        partido.setJugadaGolesLocal(local);
        partido.setJugadaGolesVisitante(visitante);
        partido.getJugada().setComodinId(comodin);
        return partido;
    }

    /** Game data for the signed-in user, with one journey per flag ("1" = in play). */
    private static JSONObject gameData(String... enJuego) throws Exception {
        // Journey i gets id "j" + i and description "Fecha " + (i + 1), so the first one is "j0" /
        // "Fecha 1", the names the other tests look up.
        JSONArray journeys = new JSONArray();
        for (int i = 0; i < enJuego.length; i++) {
            journeys.put(new JSONObject().put("id", "j" + i).put("descripcion", "Fecha " + (i + 1)).put("en_juego", enJuego[i]));
        }
        // Every other top-level field is present but empty, except pointsInRanking "2", which the
        // stats test's averages come from. The required-field test removes esquema_puntos from
        // this object to make loading fail.
        return new JSONObject().put("tournament", new JSONObject()).put("esquema_puntos", new JSONObject())
                .put("journeys", journeys).put("matchesPerJourney", new JSONArray()).put("rankingGlobal", new JSONArray())
                .put("positionInRanking", "0").put("pointsInRanking", "2").put("rankingPerJourney", new JSONArray())
                .put("jugadas", new JSONArray());
    }

    private static void signedIn() {
        DataManager.getInstance().setProfile(new Profile("10001", "Lucía Fernández"), "Lucía Fernández", "", "", "", "");
    }

    @Test
    public void pointsFollowTheGameRules() {
        // The asserted cases pin the scoring. An exact 2-1 gives 5. The same outcome and goal
        // difference (3-1 against a 2-0 bet, 1-1 against 0-0) gives 2. A 0-1 against a 2-0 bet,
        // and 0-0 against a blank -1/-1 bet, each still give 1. Joker "1" turns 5 into 10, joker
        // "2" turns 2 into 6, and an unplayed -1/-1 match gives 0 even with a joker.
        PointsManager points = new PointsManager("1", "test", 5, 5, 2, 1);
        assertEquals(5, points.calcularPuntaje(2, 1, new Jugada("1", 2, 1, "0")));
        assertEquals(2, points.calcularPuntaje(3, 1, new Jugada("1", 2, 0, "0")));
        assertEquals(2, points.calcularPuntaje(1, 1, new Jugada("1", 0, 0, "0")));
        assertEquals(1, points.calcularPuntaje(0, 1, new Jugada("1", 2, 0, "0")));
        assertEquals(1, points.calcularPuntaje(0, 0, new Jugada("1", -1, -1, "0")));
        assertEquals(10, points.calcularPuntaje(2, 1, new Jugada("1", 2, 1, "1")));
        assertEquals(6, points.calcularPuntaje(3, 1, new Jugada("1", 2, 0, "2")));
        assertEquals(0, points.calcularPuntaje(-1, -1, new Jugada("1", 2, 1, "2")));
    }

    @Test
    public void sendingRefusesEmptyMixedOrOverJokeredJourneys() {
        // The joker limit is a static field, so this value stays for any later test in the same
        // JVM.
        Constants.CANTIDAD_DUPLICADORES_VALIDOS = 1;
        // An empty list counts as incomplete, and the refusal is reported by toast.
        assertFalse(DataManager.getInstance().sendAllResults(Arrays.<Partido>asList()));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("incompletos"));
        // Cleared so that the next assertion fails if the mixed-journey call shows no toast of its
        // own.
        ShadowToast.reset();
        // Matches from journeys "2" and "3" in one send are also refused as incomplete.
        assertFalse(DataManager.getInstance().sendAllResults(Arrays.asList(partido("1", "2", 1, 0, "0"), partido("2", "3", 1, 0, "0"))));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("incompletos"));
        // Both matches use joker "1" in the same journey, one over the limit of 1 set above. No
        // reset is needed because this message differs from the earlier one.
        assertFalse(DataManager.getInstance().sendAllResults(Arrays.asList(partido("1", "2", 1, 0, "1"), partido("2", "2", 1, 0, "1"))));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Solo se pueden utilizar 1 duplicador"));
    }

    @Test
    public void spinnerOpensOnTheJourneyAfterTheLastInPlay() throws Exception {
        // With flags 0,0,0 nothing is in play and position 0 opens. With only the first in play,
        // the next one (1) opens. With all three in play the position stays on the last (2) rather
        // than going past the end.
        signedIn();
        DataManager data = DataManager.getInstance();
        data.setGameData(gameData("0", "0", "0"));
        assertEquals(0, data.getSpinnerJourneysForJugarOptionPosition());
        data.setGameData(gameData("1", "0", "0"));
        assertEquals(1, data.getSpinnerJourneysForJugarOptionPosition());
        data.setGameData(gameData("1", "1", "1"));
        assertEquals(2, data.getSpinnerJourneysForJugarOptionPosition());
    }

    @Test
    public void statsAreRatedWithAndWithoutFinishedMatches() throws Exception {
        signedIn();
        DataManager data = DataManager.getInstance();
        data.setGameData(gameData("1"));
        List<Estadistica> none = data.getEstadisticas();
        // With no matches at all, effectiveness shows 100% and hits show "0 de 0" with rating 3.
        assertEquals("100%", none.get(0).getValor());
        assertEquals("0 de 0", none.get(1).getValor());
        assertEquals(3, none.get(1).getCalificacion());

        JSONObject played = gameData("1");
        JSONArray matches = new JSONArray();
        JSONArray jugadas = new JSONArray();
        // Three finished matches of journey j0 end 1-0, each with a 0-1 bet and no joker, so no
        // bet is a hit and hits read "0 de 3".
        for (int i = 0; i < 3; i++) {
            matches.put(new JSONObject().put("id", "m" + i).put("jornada_id", "j0").put("goles_local", 1).put("goles_visitante", 0)
                    .put("fecha_partido", "2026-03-01").put("hora_partido", "17:00:00"));
            jugadas.put(new JSONObject().put("partido_id", "m" + i).put("goles_local", 0).put("goles_visitante", 1).put("comodin_id", "0"));
        }
        data.setGameData(played.put("matchesPerJourney", new JSONObject().put("j0", matches)).put("jugadas", jugadas));
        List<Estadistica> stats = data.getEstadisticas();
        // With pointsInRanking "2" and three finished matches, the average 0.67 is 2/3 and 11% is
        // 2/18. That is six points per match, as the profile tab's 58% is 7/12 for 7 points over 2
        // matches. All three stats get rating 1.
        assertEquals("11%", stats.get(0).getValor());
        assertEquals(1, stats.get(0).getCalificacion());
        assertEquals("0 de 3", stats.get(1).getValor());
        assertEquals(1, stats.get(1).getCalificacion());
        assertEquals("0.67", stats.get(2).getValor());
        assertEquals(1, stats.get(2).getCalificacion());
    }

    @Test
    public void journeyWithoutARankingListsNoOne() throws Exception {
        signedIn();
        DataManager data = DataManager.getInstance();
        data.setGameData(gameData("1"));
        // The journey exists but rankingPerJourney is empty, so both the full ranking and the
        // friends ranking for it come back empty instead of failing.
        assertEquals(0, data.getRankingItems("Fecha 1").size());
        assertEquals(0, data.getFriendsRanking("Fecha 1").size());
    }

    @Test
    public void gameDataWithoutARequiredFieldEndsLoadingWithAnError() throws Exception {
        signedIn();
        DataManager data = DataManager.getInstance();
        JSONObject broken = gameData("1");
        broken.remove("esquema_puntos");
        data.setGameData(broken);
        // Without esquema_puntos, loading still ends, so isDataLoaded is true while
        // getDataLoadedOk reports the failure.
        assertTrue(data.isDataLoaded());
        assertFalse(data.getDataLoadedOk());
    }

    @Test
    public void matchDatesAreShownInTheDevicesTime() {
        Partido argentina = partido("1", "2", -1, -1, "0");
        // Under the test's default zone the 21:30 kick-off is shown unchanged, and with no result
        // the result text is "Resultado pendiente".
        assertEquals("Dom. 5/3", argentina.getFecha());
        assertEquals("21:30 hs.", argentina.getHora());
        assertEquals("Resultado pendiente", argentina.getResultado());
        // Setting UTC moves the same kick-off three hours later, to 00:30 the next day. So the
        // stored time is read as three hours behind UTC and shown in the device's zone. This
        // default stays set for the rest of the JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Partido utc = partido("1", "2", -1, -1, "0");
        assertEquals("Lun. 6/3", utc.getFecha());
        assertEquals("00:30 hs.", utc.getHora());
        // The zero date and time give placeholder texts instead of a day and an hour.
        Partido undated = new Partido("2", "1", "2", "1", "2", -1, -1, "0000-00-00", "00:00:00", false);
        assertEquals("Fecha y hora", undated.getFecha());
        assertEquals("a confirmar", undated.getHora());
    }

    @Test
    public void onlyDigitsAreScores() {
        // Only non-empty strings of digits pass; a letter or a minus sign fails, so -1 is
        // rejected.
        assertTrue(InputFormats.isNumeric("0"));
        assertTrue(InputFormats.isNumeric("12"));
        assertFalse(InputFormats.isNumeric(""));
        assertFalse(InputFormats.isNumeric("1a"));
        assertFalse(InputFormats.isNumeric("-1"));
    }
}
