/*
 * Supplies the fragments for a tabbed pager: getItem builds a new play, ranking or profile
 * fragment for positions 0, 1 and 2, and getCount reports the tab count given at construction. As
 * a FragmentStatePagerAdapter, it lets the fragment manager save and rebuild pages that scroll out
 * of view.
 */
package com.evdelin.prodeargentino.Game;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evdelin.prodeargentino.Jugar.TabJugarFragment;
import com.evdelin.prodeargentino.Perfil.TabPerfilFragment;
import com.evdelin.prodeargentino.Ranking.TabRankingFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page count reported to the pager; getItem has fragments only for positions 0 to 2 and
     * returns null for any other.
     */
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:
                TabJugarFragment tabJugarFragment = new TabJugarFragment();
                return tabJugarFragment;
            case 1:
                TabRankingFragment tabRankingFragment = new TabRankingFragment();
                return tabRankingFragment;
            case 2:
                TabPerfilFragment tabPerfilFragment = new TabPerfilFragment();
                return tabPerfilFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
