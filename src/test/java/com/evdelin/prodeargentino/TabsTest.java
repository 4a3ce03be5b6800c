package com.evdelin.prodeargentino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdelin.prodeargentino.Game.GameActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

/** Jobs 10 to 12: pull to refresh, rankings, profile and stats. */
public class TabsTest extends AppTestBase {

    private static String text(ListView list, int position, String idName) {
        // Passing null as convertView makes the adapter build a new row on each call, from the
        // adapter's current data.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) rowView(row, idName)).getText().toString();
    }

    private static int background(ListView list, int position, String idName) {
        View row = list.getAdapter().getView(position, null, list);
        // The row background must be a ColorDrawable, otherwise the cast throws.
        return ((ColorDrawable) rowView(row, idName).getBackground()).getColor();
    }

    private static int color(String name) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Looks up the app's colour resource by name, so rows are compared with the same value the
        // app's resources define.
        return resources.getColor(resources.getIdentifier(name, "color", Host.PACKAGE));
    }

    @Test
    public void rankingListsFriendsOrAllForEachJourney() throws Exception {
        GameActivity game = enterGame();
        Fragment ranking = tab(game, 1);
        assertEquals("Ranking de Torneo Argentino", ((TextView) view(ranking, "ranking_titulo_torneo")).getText().toString());
        Spinner spinner = (Spinner) view(ranking, "ranking_spinner");
        assertEquals(3, spinner.getCount());
        assertEquals("Ranking global", spinner.getItemAtPosition(0));
        assertEquals("Fecha 1", spinner.getItemAtPosition(1));
        ListView list = (ListView) view(ranking, "ranking_list");
        // The friends box starts checked and shows 3 rows; unchecking it shows 4, with the fourth
        // player in row 3.
        assertTrue(((CheckBox) view(ranking, "checkBoxToSeeFriends")).isChecked());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1°", text(list, 0, "ranking_list_item_position"));
        assertEquals("Sofía Díaz", text(list, 0, "ranking_list_item_nombre"));
        assertEquals("12 puntos", text(list, 0, "ranking_list_item_puntos"));
        // Row 1 is highlighted yellow and row 0 is transparent. The profile tab gives the
        // signed-in user position 2°, which matches row 1.
        assertEquals(color("yellow"), background(list, 1, "ranking_list_item_layout"));
        assertEquals(color("trans"), background(list, 0, "ranking_list_item_layout"));

        ((CheckBox) view(ranking, "checkBoxToSeeFriends")).setChecked(false);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Juan Pérez", text(list, 3, "ranking_list_item_nombre"));
        // The selection is handled through the main looper, so the looper runs for 200 ms before
        // the list is read. The third entry has no ranking rows.
        spinner.setSelection(2);
        Host.run(200);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void profileShowsPointsPositionAndRatedStats() throws Exception {
        GameActivity game = enterGame();
        Fragment perfil = tab(game, 2);
        assertEquals("Lucía Fernández", ((TextView) view(perfil, "tab_perfil_nombre")).getText().toString());
        // 7 points over the two finished matches of "1 de 2" give the average 3.5, and 58% is
        // 7/12.
        assertEquals("Puntos obtenidos: 7", ((TextView) view(perfil, "tab_perfil_puntos_en_el_torneo")).getText().toString());
        assertEquals("Posición en el torneo: 2°", ((TextView) view(perfil, "tab_posicion_en_el_torneo")).getText().toString());
        ListView stats = (ListView) view(perfil, "ranking_list");
        assertEquals("Efectividad", text(stats, 0, "estadistica_list_item_descripcion"));
        assertEquals("58%", text(stats, 0, "estadistica_list_item_valor"));
        // Each stat's rating picks its row colour: effectiveness gets yellowStrong here, while
        // hits and average get lightgreen.
        assertEquals(color("yellowStrong"), background(stats, 0, "estadistica_list_item_layout"));
        assertEquals("1 de 2", text(stats, 1, "estadistica_list_item_valor"));
        assertEquals(color("lightgreen"), background(stats, 1, "estadistica_list_item_layout"));
        assertEquals("3.5", text(stats, 2, "estadistica_list_item_valor"));
        assertEquals(color("lightgreen"), background(stats, 2, "estadistica_list_item_layout"));
    }

    @Test
    public void pullToRefreshReloadsEachTabOrReportsTheError() throws Exception {
        GameActivity game = enterGame();
        // Entry i is the swipe layout id expected in tab i; the profile tab is checked for the
        // ranking layout's id.
        String[] swipeLayouts = {"tab_jugar_swipe_refresh_layout", "tab_ranking_swipe_refresh_layout", "tab_ranking_swipe_refresh_layout"};
        for (int i = 0; i < 3; i++) {
            Fragment fragment = tab(game, i);
            ShadowToast.reset();
            ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
            assertTrue(toastSays("Novedades actualizadas"));
            // Entering the game already made one getAllGameData call, so after refreshing tab i
            // the count is i + 2.
            assertEquals(i + 2, server.received("/getAllGameData").size());
            assertTrue(view(fragment, swipeLayouts[i]) instanceof SwipeRefreshLayout);
        }
        // With the server down the refresh request fails and the tab reports it by toast. The
        // server is not restarted within this test.
        server.stop();
        ((SwipeRefreshLayout.OnRefreshListener) tab(game, 0)).onRefresh();
        assertTrue(toastSays("Error al actualizar"));
    }
}
