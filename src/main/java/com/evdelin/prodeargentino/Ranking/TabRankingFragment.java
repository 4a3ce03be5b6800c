/*
 * Drives the ranking tab, where a spinner of journey options from DataManager and a friends-only
 * checkbox together decide which ranking list is shown. A change to either control rebuilds the
 * list through showRankingForOption. Pull-to-refresh reloads game data with a 300 ms background
 * poll and, on success, redraws the ranking for the spinner's current option. Each rebuild reads
 * the flag and the selected option again, so the list matches both at the time of the call.
 */
package com.evdelin.prodeargentino.Ranking;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdelin.prodeargentino.Data.DataManager;
import com.evdelin.prodeargentino.R;
import com.evdelin.prodeargentino.Server.MyApplication;

/**
 * Maneja la informacion que se muestra en la pestana de ranking
 */
public class TabRankingFragment extends Fragment implements  SwipeRefreshLayout.OnRefreshListener   {

    private SwipeRefreshLayout   swipeRefreshLayout;

    /**
     * Es el nombre que se le asigna al objeto ListView
     */
    private ListView rankingList;

    /**
     * El adaptador que carga y muestra los jugadores del ranking para ser listados
     */
    private RankingItemArrayAdapter adaptador;

    private ArrayAdapter<String> adaptadorFiltro;
    private Spinner spinner;

    /**
     * Must agree with the checkbox's initial checked state, so the first list built is the friends
     * ranking.
     */
    private boolean seeOnlyFriends = true;

    public TabRankingFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflar la vista para hacer el ListView
        return inflater.inflate(R.layout.tab_ranking_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        ///////////////// PARA PULLTOREFRESH
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.tab_ranking_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBoxToSeeFriends);
        // The box is checked before its listener is attached, so no change callback fires here
        // while spinner is still unassigned.
        checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              seeOnlyFriends = isChecked;
              // The listener reads spinner, which is assigned further down in onViewCreated; it
              // runs only on later changes, and by then spinner is set.
              showRankingForOption(spinner.getSelectedItem().toString());
            }
        });

        // ****** Identificar la lista view dentro del layout **********
        rankingList = (ListView) view.findViewById(R.id.ranking_list);


        ///// titulo de la seleccion
        TextView titulo_con_ultima_fecha = (TextView) view.findViewById(R.id.ranking_titulo_torneo);
        // Joins the Ranking_de resource string and the tournament title with a single space.
        titulo_con_ultima_fecha.setText(getResources().getString(R.string.Ranking_de) + " " + DataManager.getInstance().getTituloTorneo());

        // Each option string becomes a spinner entry, and the selected string is what the ranking
        // getters in DataManager receive.
        String[] journeysOptions = DataManager.getInstance().getSpinnerJourneysOptionsForRanking();


        spinner = (Spinner) view.findViewById(R.id.ranking_spinner);
        adaptadorFiltro = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, journeysOptions);
        adaptadorFiltro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adaptadorFiltro);

        spinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showRankingForOption(parent.getItemAtPosition(position).toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Builds the first list for the option the spinner has selected, which on a newly set
        // adapter is the first entry.
        showRankingForOption(spinner.getSelectedItem().toString());
    }



    /**
     * Chooses the friends ranking or the full ranking for the option string, wraps it in a new
     * adapter and sets that on the ListView in place of any earlier one.
     */
    private void showRankingForOption(String rankingOption){

        if (seeOnlyFriends) {
            adaptador = new RankingItemArrayAdapter(this.getActivity().getBaseContext(), DataManager.getInstance().getFriendsRanking(rankingOption));
        } else {
            adaptador = new RankingItemArrayAdapter(this.getActivity().getBaseContext(), DataManager.getInstance().getRankingItems(rankingOption));
        }
        rankingList.setAdapter(adaptador);

    }



    // -----------------------------------------------------------------------pull to refresh----------------------

    @Override
    public void onRefresh() {

        // The load is reset and restarted before the thread below begins polling isDataLoaded for
        // its completion.
        DataManager.getInstance().resetGettingGameData();
        DataManager.getInstance().getAllGameData();

        Thread tDataRefreshing = new Thread() {
            public void run() {
                try {
                    // The loop repeats every 300 ms until the thread is interrupted; the interrupt
                    // either fails the while test or breaks the sleep, and the empty catch lets
                    // run return.
                    while (!isInterrupted()) {
                        Thread.sleep(300);
                        DataManager.getInstance().checkData();

                        // Once the fragment has left its activity, the poll ends.
                        Activity activity = TabRankingFragment.this.getActivity();
                        if (activity == null) break;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // getActivity is tested again on the UI thread because the
                                // fragment can detach after the runnable is posted.
                                if (getActivity() != null && DataManager.getInstance().isDataLoaded()) {
                                    if (DataManager.getInstance().getDataLoadedOk()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                        MyApplication.getInstance().sendUpdateOkToast();
                                        // A successful reload redraws the list with the spinner's
                                        // current option and the current checkbox state, so the
                                        // user's filters survive the refresh.
                                        showRankingForOption(spinner.getSelectedItem().toString());
                                        // This resolves to the polling thread's interrupt and ends
                                        // the loop from the UI thread.
                                        interrupt();
                                    } else { swipeRefreshLayout.setRefreshing(false);
                                        MyApplication.getInstance().sendUpdateErrorToast();
                                        interrupt();
                                    }

                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        tDataRefreshing.start();

    }
}
