/*
 * Shows the current user's profile tab, with the Facebook picture, name, tournament points and
 * ranking position taken from DataManager, above a list of statistics drawn through
 * EstadisticaArrayAdapter. Pulling down starts a DataManager reload and a background thread that
 * checks its state every 300 ms. Each check hops to the UI thread to stop the spinner, show a
 * toast with the outcome and rebuild the list on success. The view fields are assigned only in
 * onViewCreated, so showStats and the refresh code need the view to exist first.
 */
package com.evdelin.prodeargentino.Perfil;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.evdelin.prodeargentino.Data.DataManager;
import com.evdelin.prodeargentino.Data.Usuario;
import com.evdelin.prodeargentino.R;
import com.evdelin.prodeargentino.Server.MyApplication;

public class TabPerfilFragment extends Fragment implements  SwipeRefreshLayout.OnRefreshListener   {

    private SwipeRefreshLayout   swipeRefreshLayout;

    /**
     * Es el nombre que se le asigna al objeto ListView
     */
    private ListView estadisticasList;

    /**
     * El adaptador que carga y muestra las estadisticas para ser listadas
     */
    private EstadisticaArrayAdapter adaptador;

    private ArrayAdapter<String> adaptadorFiltro;

    private TextView nombre_usuario;
    private TextView puntos_globales;
    private ProfilePictureView foto_perfil;
    private TextView posicion;


    public TabPerfilFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflar la vista para hacer el ListView
        return inflater.inflate(R.layout.tab_perfil_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Identificar campo para listado de estadisticas
        estadisticasList = (ListView) view.findViewById(R.id.ranking_list);
        showStats();


        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.tab_ranking_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);


        foto_perfil = (ProfilePictureView) view.findViewById(R.id.tab_perfil_foto);
        // The picture id, name, points and position all come from this one user object, read once
        // when the view is created; onRefresh does not update them.
        Usuario user = DataManager.getInstance().getCurrentUser();
        foto_perfil.setProfileId(user.getId());

        nombre_usuario = (TextView) view.findViewById(R.id.tab_perfil_nombre);
        nombre_usuario.setText(user.getName());

        puntos_globales = (TextView) view.findViewById(R.id.tab_perfil_puntos_en_el_torneo);
        puntos_globales.setText(DataManager.getInstance().getPointsFromUser(user));

        posicion = (TextView) view.findViewById(R.id.tab_posicion_en_el_torneo);
        posicion.setText(DataManager.getInstance().getPositionOnRankingFromUser(user));

    }



    /**
     * Muestra el listado con las estadisticas
     */
    private void showStats(){
        // Each call builds a new adapter over DataManager's current statistics list, so after a
        // refresh the list shows whatever that list holds at that moment.
        adaptador = new EstadisticaArrayAdapter(this.getActivity().getBaseContext(), DataManager.getInstance().getEstadisticas());
        estadisticasList.setAdapter(adaptador);
   }


    // -----------------------------------------------------------------------pull to refresh----------------------

    @Override
    public void onRefresh() {

        // The poll below stops only when isDataLoaded reports true, so the load has to be reset
        // and started before the thread begins checking.
        DataManager.getInstance().resetGettingGameData();
        DataManager.getInstance().getAllGameData();

        Thread tDataRefreshing = new Thread() {
            public void run() {
                try {
                    // The loop sleeps 300 ms, calls checkData and posts a check to the UI thread.
                    // It ends when the thread is interrupted, either at the while test or because
                    // sleep throws InterruptedException, which the empty catch absorbs so run
                    // simply returns.
                    while (!isInterrupted()) {
                        Thread.sleep(300);
                        DataManager.getInstance().checkData();

                        // Once the fragment has left its activity, the poll ends.
                        Activity activity = TabPerfilFragment.this.getActivity();
                        if (activity == null) break;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // getActivity is tested again on the UI thread because the
                                // fragment can detach between posting the runnable and running it.
                                if (getActivity() != null && DataManager.getInstance().isDataLoaded()) {
                                    if (DataManager.getInstance().getDataLoadedOk()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                        MyApplication.getInstance().sendUpdateOkToast();
                                        showStats();
                                        // The anonymous Runnable has no interrupt method, so this
                                        // calls the polling thread's interrupt and ends the loop
                                        // from the UI thread.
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
