/*
 * Builds the game screen: three tabs bound to a ViewPager fed by PagerAdapter, plus a single menu
 * entry that opens the rules dialog. Two listeners keep the selected tab and the shown page in
 * step in both directions.
 */
package com.evdelin.prodeargentino.Game;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evdelin.prodeargentino.R;
import com.evdelin.prodeargentino.Server.MyApplication;

/**
 * Pantalla del juego: las pestañas Jugar, Ranking y Perfil, y las reglas en el menu.
 */
public class GameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_jugar));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_ranking));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_perfil));

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter gets the tab count, so the number of pages follows the three tabs added
        // above.
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        // The page listener moves the tab indicator when the user swipes, and the tab listener
        // below moves the pager when a tab is tapped; without either one, tabs and pages drift
        // apart.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.reglas_del_juego);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item opens the rules, since onCreateOptionsMenu adds only that one; the
        // dialog text comes from MyApplication.getInstructions().
        new AlertDialog.Builder(this)
                .setTitle(R.string.reglas_del_juego)
                .setMessage(MyApplication.getInstance().getInstructions())
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
