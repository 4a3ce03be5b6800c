/*
 * Fragment for the play tab: a spinner picks a journey, and showMatchesFromJourney loads its
 * matches from DataManager into the RecyclerView. A journey that has been played gets a read-only
 * adapter, and matchesAdapter is set to null, which hides the send and wildcard controls. An open
 * journey gets a PartidosItemArrayAdapter that is wired to the wildcard counters. Sending results
 * and swipe-to-refresh both start a DataManager operation and then start a background thread. That
 * thread sleeps, polls DataManager on the UI thread until it reports completion, and updates the
 * dialog, toasts and list. After a valid send, an interstitial ad is loaded and shown when it is
 * ready.
 */
package com.evdelin.prodeargentino.Jugar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evdelin.prodeargentino.Data.Constants;
import com.evdelin.prodeargentino.Data.DataManager;
import com.evdelin.prodeargentino.R;
import com.evdelin.prodeargentino.Server.MyApplication;

import java.util.List;

public class TabJugarFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private Button buttonToSendResults;
    private TextView cantidadDuplicadores;
    private TextView cantidadTriplicadores;
    private ImageView imagenDuplicador;
    private ImageView imagenTriplicador;
    private TextView textoComodines;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rv;
    private Spinner spinner;
    private ArrayAdapter<String> journeysAdapter;
    /**
     * Null whenever the selected journey is already played; the send button checks it to decide
     * between an error toast and a send.
     */
    private PartidosItemArrayAdapter matchesAdapter;
    private TextView titulo;
    private InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_jugar_fragment, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cantidadDuplicadores = (TextView) view.findViewById(R.id.tab_jugar_duplicadores_disponibles);
        // The counters start at the full limits; after that only the adapter's wildcard clicks
        // rewrite them.
        cantidadDuplicadores.setText(": " + Constants.CANTIDAD_DUPLICADORES_VALIDOS);
        cantidadTriplicadores = (TextView) view.findViewById(R.id.tab_jugar_triplicadores_disponibles);
        cantidadTriplicadores.setText(": " + Constants.CANTIDAD_TRIPLICADORES_VALIDOS);
        imagenDuplicador = (ImageView) view.findViewById(R.id.tab_jugar_imagen_duplicador);
        imagenTriplicador = (ImageView) view.findViewById(R.id.tab_jugar_imagen_triplicador);
        textoComodines = (TextView) view.findViewById(R.id.titulo_de_comodines);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.tab_jugar_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        rv = (RecyclerView) view.findViewById(R.id.jugar_recycler);
        titulo = (TextView) view.findViewById(R.id.tab_jugar_titulo_jornada);

        buttonToSendResults = (Button) view.findViewById(R.id.jugar_button_enviar_resultados);
        // The dialog cannot be cancelled by the user, so every path below must cancel it itself:
        // the null-adapter path, a failed sendAllResults, and both outcomes of the poll.
        buttonToSendResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog pd = new ProgressDialog(getActivity());
                pd.setTitle(getResources().getString(R.string.enviando_resultados));
                pd.setMessage(getResources().getString(R.string.por_favor_espere));
                pd.setCancelable(false);
                pd.show();

                DataManager.getInstance().resetSendingResults();
                if (matchesAdapter == null) {
                    pd.cancel();
                    MyApplication.getInstance().sendToastJourneyFinishedError();
                } else if (DataManager.getInstance().sendAllResults(matchesAdapter.listaPartidos)) {
                    // Polls every 700 ms; the check runs on the UI thread because it touches views
                    // and the dialog.
                    Thread tToSendResults = new Thread() {
                        @Override
                        public void run() {
                            try {
                                while (!isInterrupted()) {
                                    Thread.sleep(700);
                                    // Once the fragment has left its activity, the poll ends.
                                    Activity activity = getActivity();
                                    if (activity == null) break;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // getActivity is checked again because the Runnable
                                            // runs later than it was posted, and the fragment may
                                            // have detached in between.
                                            if (getActivity() != null && DataManager.getInstance().resultsFinishSending()) {
                                                if (DataManager.getInstance().resultsSentOk()) {
                                                    pd.cancel();
                                                    if (DataManager.getInstance().isJugadasValidas()) {
                                                        // Reloading the selected journey rebuilds the
                                                        // adapter from DataManager, so the list reflects the
                                                        // stored data after the send.
                                                        showMatchesFromJourney(spinner.getSelectedItem().toString());
                                                        MyApplication.getInstance().sendToastSendingResultsOk();
                                                        showIntersticial();
                                                    } else {
                                                        MyApplication.getInstance().sendToastJourneyFinishedError();
                                                    }
                                                    // Inside the Runnable, interrupt() refers to the
                                                    // enclosing polling Thread; if that thread is
                                                    // sleeping, the InterruptedException ends run, and
                                                    // otherwise the loop condition stops it.
                                                    interrupt();
                                                } else {
                                                    MyApplication.getInstance().sendToastConnectionError();
                                                    //If results were not sent correctly
                                                    pd.cancel();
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
                    tToSendResults.start();
                } else {
                    pd.cancel();
                }
            }
        });

        // Set up the adapter of the Spinner
        String[] journeysOptions = DataManager.getInstance().getSpinnerJourneysForJugarOptions();
        spinner = (Spinner) view.findViewById(R.id.jugar_spinner);
        journeysAdapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,journeysOptions
        );
        journeysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(journeysAdapter);
        // The initial position comes from DataManager, and the list is shown explicitly below for
        // that selection.
        spinner.setSelection(DataManager.getInstance().getSpinnerJourneysForJugarOptionPosition());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                showMatchesFromJourney(adapterView.getItemAtPosition(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        showMatchesFromJourney(spinner.getSelectedItem().toString());
    }

    private void showMatchesFromJourney(String descripcionFecha) {
        titulo.setText(descripcionFecha);
        // A new LinearLayoutManager is set on every call, together with the new adapter.
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rv.setLayoutManager(llm);
        List<Partido> listaPartidos = DataManager.getInstance().getPartidosFromJourney(descripcionFecha);
        if (DataManager.getInstance().journeyIsPlayed(descripcionFecha)){
            //Journey is already played
            matchesAdapter = null;
            rv.setAdapter(new PartidosFinalizadosItemArrayAdapter(listaPartidos));

            buttonToSendResults.setVisibility(View.INVISIBLE);
            imagenDuplicador.setVisibility(View.INVISIBLE);
            imagenTriplicador.setVisibility(View.INVISIBLE);
            cantidadDuplicadores.setVisibility(View.INVISIBLE);
            cantidadTriplicadores.setVisibility(View.INVISIBLE);
            textoComodines.setVisibility(View.INVISIBLE);
        } else {
            //Journey is not played
            matchesAdapter = new PartidosItemArrayAdapter(listaPartidos);
            // The counters must be passed in before the adapter is attached, because the first
            // wildcard click writes to them.
            matchesAdapter.setContadoresComodines(cantidadDuplicadores, cantidadTriplicadores);
            rv.setAdapter(matchesAdapter);

            buttonToSendResults.setVisibility(View.VISIBLE);
            imagenDuplicador.setVisibility(View.VISIBLE);
            imagenTriplicador.setVisibility(View.VISIBLE);
            cantidadDuplicadores.setVisibility(View.VISIBLE);
            cantidadTriplicadores.setVisibility(View.VISIBLE);
            textoComodines.setVisibility(View.VISIBLE);


        }
    }

    @Override
    public void onRefresh() {
        // The loading state is reset before the new request so that the poll below waits for this
        // load rather than an earlier one.
        DataManager.getInstance().resetGettingGameData();
        DataManager.getInstance().getAllGameData();

        //Check periodically if data has already loaded or not
        Thread tDataRefreshing = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(300);
                        // checkData runs on the background thread every 300 ms, and only the
                        // result check and the view updates move to the UI thread.
                        DataManager.getInstance().checkData();
                        // Once the fragment has left its activity, the poll ends.
                        Activity activity = getActivity();
                        if (activity == null) break;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The same detach check as in the send poll; refreshing stops and
                                // a toast is shown for either outcome.
                                if (getActivity() != null && DataManager.getInstance().isDataLoaded()) {
                                    if (DataManager.getInstance().getDataLoadedOk()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                        MyApplication.getInstance().sendUpdateOkToast();
                                        // On success the currently selected journey is redrawn
                                        // from the refreshed data.
                                        showMatchesFromJourney(spinner.getSelectedItem().toString());
                                        interrupt();
                                    } else {
                                        swipeRefreshLayout.setRefreshing(false);
                                        MyApplication.getInstance().sendUpdateErrorToast();
                                        interrupt();
                                    }
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {}
            }
        };
        tDataRefreshing.start();

    }

    /**
     * Shows Intersticial for ads
     */
    private void showIntersticial() {
        // Create an interstitial ad
        mInterstitialAd = new InterstitialAd(MyApplication.getAppContext());
        // The interstitial is built on the application context, and the ad unit id comes from
        // string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersticial_after_results_ad_unit_id));
        // The ad is shown as soon as it finishes loading, so mInterstitialAd must already be
        // assigned before loading starts.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                // Show ad when loaded
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
            }
        };
        // Set the adListener
        mInterstitialAd.setAdListener(adListener);
        // Begin loading ad
        requestNewInterstitial();

    }

    /**
     * Request load of intersticial
     */
    private void requestNewInterstitial () {
        // mInterstitialAd must have been created by showIntersticial before this is called.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
