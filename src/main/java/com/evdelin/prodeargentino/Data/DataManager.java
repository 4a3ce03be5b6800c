/*
 * Holds the app's game state in one shared instance, created on first use: the logged user,
 * tournament, journeys with their matches, earlier plays, global and per-journey rankings, team
 * data and the points scheme. getAllGameData starts a load by resetting the load flags, asking
 * ServerConnection for game data, fetching friend ids through the Facebook Graph API with retries,
 * and posting the notifications token. setGameData parses the game data JSON, links earlier plays
 * to their matches and then requests team data, which setAllTeamsData parses. checkData marks the
 * load finished once every team has its crest bitmap, and isDataLoaded and getDataLoadedOk report
 * the outcome. Sending predictions works the same way: sendAllResults validates and hands the
 * plays to ServerConnection, and okSendingResults or errorOnSendingResults set the flags read by
 * resultsFinishSending and resultsSentOk.
 */
package com.evdelin.prodeargentino.Data;

import android.os.AsyncTask;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.evdelin.prodeargentino.Jugar.Partido;
import com.evdelin.prodeargentino.Perfil.Estadistica;
import com.evdelin.prodeargentino.R;
import com.evdelin.prodeargentino.Ranking.RankingItem;
import com.evdelin.prodeargentino.Server.MyApplication;
import com.evdelin.prodeargentino.Server.ServerConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    /**
     * Shared instance, built lazily by getInstance on its first call and reused afterwards.
     */
    private static DataManager instance = null;

    /**
     * Set through setNotificationsToken; SendNotificationsTokenTask posts it only when it is not
     * null.
     */
    private String notificationsToken = null;

    private Usuario currentUser = null;
    private boolean appIsLogged = false;
    /**
     * Filled only by setAppLogged, together with appIsLogged.
     */
    private String sessionToken;

    /**
     * Ids used to filter rankings in getFriendsRanking; setProfile seeds it with the user's own
     * id, and setUserFriends appends the friends' ids.
     */
    private List<String> userFriendsIds = null;
    /**
     * Counts consecutive failed friend requests; it returns to 0 after a success or after giving
     * up.
     */
    private int setUserFriendsTries = 0;

    private Torneo torneo = null;
    private List<Jornada> jornadas = null;
    private List<Jugada> jugadasAnteriores = null;
    private List<RankingItem> rankingGlobal;
    /**
     * Keyed by journey id; a journey with no key has no ranking, and getRankingItems returns an
     * empty list for it.
     */
    private Hashtable<String, List<RankingItem>> rankingPorJornada = null;
    /**
     * Keyed by team id, rebuilt by each setAllTeamsData call.
     */
    private Hashtable<String, Equipo> teamsInfo = null;
    private PointsManager pointsManager;

    /**
     * Expected number of teams, compared against teamsInfo.size() in checkData;
     * resetGettingGameData sets it to -1 so an earlier load's map cannot match.
     */
    private int cantidadEquipos = 0;

    /**
     * resultsSent means a send has ended either way; resultsSentOk means it ended through
     * okSendingResults.
     */
    private boolean resultsSent;
    private boolean resultsSentOk;

    /**
     * Copy of the result flag passed to okSendingResults.
     */
    private boolean jugadasValidas;

    /**
     * dataLoaded is true once a load has ended, either well or with an error; dataLoadedOk tells
     * which.
     */
    private boolean dataLoaded = false;
    private boolean dataLoadedOk = false;

    private boolean comeFromNotification = false;

    /**
     * Private so the only instance is the one handed out by getInstance.
     */
    private DataManager(){

    }

    public static DataManager getInstance() {
        if(null == instance){
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * True once setProfile has run, the same test as userLogged.
     */
    public boolean dataIsLoaded(){
        return (currentUser != null);
    }

    // Devuelve las opciones para las jornadas de la fragmento de JugarFragment();
    public String[] getSpinnerJourneysForJugarOptions() {
        // Needs jornadas from setGameData; each entry is a journey description, in the server's
        // order.
        String[] strJourneys = new String[jornadas.size()];

        for(int i = 0; i < jornadas.size(); i++){
            strJourneys[i] = jornadas.get(i).getDescripcion();
        }

        return strJourneys;
    }

    //Devuelve la posicion en el Spinner de la jornada siguiente a la ultima en juego
    public int getSpinnerJourneysForJugarOptionPosition() {

        // With no journeys the first position, 0, is returned without scanning.
        if (jornadas.size() == 0){
            return 0;
        }
        int position = -1; // Sin jornadas en juego se abre la primera

        // Keeps the index of the last journey in play; linkJugadasWithMatches also marks a journey
        // as in play when one of its matches has a play.
        for (int i = 0; i < jornadas.size(); i++){
            if (jornadas.get(i).isEnJuego()){
                position = i;
            }
        }
        // The next journey is chosen, clamped to the last one. Example with three journeys: last
        // in play at index 1 returns 2, at index 2 returns 2, none in play goes from -1 to 0.
        if (position >= jornadas.size() - 1) {
            position = jornadas.size() - 1;
        }
        else{
            position++;
        }


        return position;
    }


    //Devuelve si la jornada está en juego
    public boolean journeyIsPlayed(String descripcionFecha) {
        // Matched by description, so the first journey with that text decides; an unknown
        // description gives false.
        for (Jornada jornada : jornadas) {
            if (jornada.getDescripcion().equals(descripcionFecha)) {
                return jornada.isEnJuego();
            }
        }
        return false;
    }


    //Devuelve lista de partidos de la jornada con la descripcion indicada
    public List<Partido> getPartidosFromJourney(String descripcionFecha) {
        // Returns the list the journey itself holds; an unknown description gives a new empty
        // list.
        for (Jornada jornada : jornadas) {
            if (jornada.getDescripcion().equals(descripcionFecha)) {
                return jornada.getPartidos();
            }
        }
        return new ArrayList<>();
    }


    public boolean sendAllResults(List<Partido> partidoList){

        // An empty list counts as incomplete and gives the same toast.
        if (partidoList.size() == 0 ){
            MyApplication.getInstance().sendToastErrorResultsIncomplete();
            return false;
        }

        // The first match sets the journey id, and every other match must belong to the same
        // journey.
        String jornada_id = partidoList.get(0).getJornadaId();
        int duplicadores = 0;
        int triplicadores = 0;

        //Validacion.
        // 1. Completo (Todos los partidos de la misma jornada con todos los resultados llenos)
        // 2. No tiene mas jokers de la cuenta (Duplicadores - Triplicadores)
        for (int i = 0; i < partidoList.size(); i++){
            Jugada jugada = partidoList.get(i).getJugada();
            // Joker id "1" counts as a doubler and "2" as a tripler; any other id counts as no
            // joker.
            if (jugada.getComodin_id().equals("1")){
                duplicadores++;
            }
            else if (jugada.getComodin_id().equals("2")){
                triplicadores++;
            }
            // 1.
            if (! partidoList.get(i).completoParaEnviar() || (! partidoList.get(i).getJornadaId().equals(jornada_id))){
                MyApplication.getInstance().sendToastErrorResultsIncomplete();
                return false;
            }
        }
        // Limits come from Constants, which setGameData overwrites with the scheme's per-journey
        // values. Example: with a limit of 1 doubler, two plays with joker "1" get the
        // too-many-jokers toast.
        if (duplicadores > Constants.CANTIDAD_DUPLICADORES_VALIDOS || triplicadores > Constants.CANTIDAD_TRIPLICADORES_VALIDOS) {
            // 2.
            MyApplication.getInstance().sendToastErrorTooManyJokers();
            return false;
        }

        //Si esta todo bien, transformamos de lista de partidos a lista de jugadas para mandar en POST.
        List<Jugada> jugadas = new ArrayList<>();
        for (int i = 0; i < partidoList.size(); i++){
            jugadas.add(partidoList.get(i).getJugada());
        }
        // True only means validation passed and the plays were handed over; the outcome arrives
        // later through okSendingResults or errorOnSendingResults.
        ServerConnection.getInstance().sendResults(jugadas,jornada_id,currentUser.getId());
        return true;
    }


    /**
     * Clears the flags of an earlier send so a caller polling resultsFinishSending waits for the
     * new one.
     */
    public void resetSendingResults(){
        resultsSent = false;
        resultsSentOk = false;
    }

    public boolean resultsSentOk(){
        return resultsSentOk;
    }

    public boolean resultsFinishSending(){
        return resultsSent;
    }

    public void okSendingResults(Boolean result, List<Jugada> jugadas_enviadas){
        // On a true result, each sent play is added to the earlier plays unless contains already
        // finds it, so repeated sends do not add duplicates.
        if (result){
            for(Jugada jugada : jugadas_enviadas){
                if (! jugadasAnteriores.contains(jugada))
                    jugadasAnteriores.add(jugada);
            }
        }
        // Relinks the plays so the matches point at the stored plays before the flags announce the
        // end.
        linkJugadasWithMatches();
        // resultsSentOk becomes true whatever the result is; the result itself is kept in
        // jugadasValidas.
        resultsSentOk = true;
        resultsSent = true;
        jugadasValidas = result;
    }

    public boolean isJugadasValidas(){
        return jugadasValidas;
    }

    public void errorOnSendingResults(){
        resultsSent = true;
        resultsSentOk = false;
    }

    //Devuelve las opciones para las jornadas de la fragmento de RankingItem();
    public String[] getSpinnerJourneysOptionsForRanking() {
        // One slot more than there are journeys, because index 0 holds the localized global
        // ranking label and the journeys fill indexes 1 onward.
        String[] strJourneys = new String[jornadas.size() + 1];

        strJourneys[0] = MyApplication.getAppContext().getResources().getString(R.string.Ranking_Global);

        for (int i = 0; i < jornadas.size(); i++){
            strJourneys[i + 1] = jornadas.get(i).getDescripcion();
        }
        return strJourneys;
    }

    //Devuelve la lista de ranking correspondiente seleccionado
    public List<RankingItem> getRankingItems(String stringRankingOption) {
        // The option is matched against the same localized label used in
        // getSpinnerJourneysOptionsForRanking; an empty global ranking gives a new empty list
        // instead of the stored one.
        if (stringRankingOption.equals(MyApplication.getAppContext().getResources().getString(R.string.Ranking_Global))){
            if (rankingGlobal.size() == 0)
                return new ArrayList<>();
            else
                return rankingGlobal;
        }

        for (Jornada jornada : jornadas){
            // An empty "rankingPerJourney" from the server leaves no list for the journey.
            if (jornada.getDescripcion().equals(stringRankingOption) && rankingPorJornada.containsKey(jornada.getId())){
                return rankingPorJornada.get(jornada.getId());
            }
        }
        return new ArrayList<>();
    }

    /*
    *   Devuelve la lista de amigos para, luego, mostrarlos en el ranking de amigos
     */
    public List<RankingItem> getFriendsRanking(String stringRankingOption) {
        //Obtenemos las jornada del ranking
        List<RankingItem> rankingItems = getRankingItems(stringRankingOption);

        // Items are reused as they are, so each keeps its position in the full ranking rather than
        // being renumbered among friends.
        List<RankingItem> rankingUserFriendsItems = new ArrayList<>();

        //Solo incluimos los amigos del usuario
        for (int i = 0; i < rankingItems.size(); i++){
            // Needs userFriendsIds, which setProfile creates; because the user's own id is in it,
            // the user shows up among the friends.
            if (userFriendsIds.contains(rankingItems.get(i).getProfileId())){
                rankingUserFriendsItems.add(rankingItems.get(i));
            }
        }
        return rankingUserFriendsItems;
    }

    //Devuelve las estadisticas del usuario en base
    //a sus jugadas
    public List<Estadistica> getEstadisticas() {
        // Always returns three entries: effectiveness, exact results and points per match.
        List<Estadistica> lista = new ArrayList<>();

        // Used only when at least one match has finished; the other case builds its own entries.
        Estadistica efectividad = new Estadistica(MyApplication.getAppContext().getResources().getString(R.string.estadisticas_opcion_efectividad),"%",1);

        int partidos_totales = 0;

        //Contamos los partidos finalizados de las jornadas en juego
        for (int i = 0; i < jornadas.size(); i++){
            // Only finished matches of journeys in play are counted, and the same rule is used
            // below for exact results.
            if (jornadas.get(i).isEnJuego()){
                List<Partido> partidos = jornadas.get(i).getPartidos();
                for (int j = 0; j < partidos.size(); j++){
                    if (partidos.get(j).isFinalizado()){
                        partidos_totales++;
                    }
                }
            }
        }

        // With nothing finished, fixed values rated 3 are returned so nothing is divided by zero.
        if (partidos_totales == 0) {
            // Caso en el que no hay todavía un partido finalizado

            Estadistica efectividadPorcentaje       = new Estadistica(MyApplication.getAppContext().getResources().getString(R.string.estadisticas_opcion_efectividad), "100%", 3);
            Estadistica plenosConseguidos           = new Estadistica(MyApplication.getAppContext().getResources().getString(R.string.estadisticas_opcion_plenos_conseguidos), "0 " + MyApplication.getAppContext().getResources().getString(R.string.de) + " 0", 3);
            Estadistica puntosPorPartido            = new Estadistica(MyApplication.getAppContext().getResources().getString(R.string.estadisticas_opcion_puntos_por_partido), String.valueOf(0), 3);

            lista.add(efectividadPorcentaje);
            lista.add(plenosConseguidos);
            lista.add(puntosPorPartido);
        } else {
            // Six points per finished match is taken as the ceiling. Example: 10 finished matches
            // allow 60; with 42 points, 4200 / 60 = 70, rated 3, while 41 points give 68 after
            // integer division, rated 2.
            int puntos_totales = partidos_totales * 6;
            // Taken from the user's global ranking entry, or from the stored tournament points if
            // the user is not in it.
            int puntos_conseguidos = getPointsOnRankingFromUser(currentUser);

            //Efectividad
            int valor = puntos_conseguidos * 100 / puntos_totales;
            // Capped so a total above the assumed ceiling still shows 100%.
            if (valor > 100){
                valor = 100;
            }
            if (valor < 30){
                efectividad.setCalificacion(1);
            }
            else if(valor < 70){
                efectividad.setCalificacion(2);
            }
            else{
                efectividad.setCalificacion(3);
            }
            efectividad.setValor(valor + "%");
            lista.add(efectividad);


            // Plenos conseguidos
            Estadistica plenosConseguidos = new Estadistica(MyApplication.getAppContext().getResources().getString(R.string.estadisticas_opcion_plenos_conseguidos),"0",1);
            int plenos_conseguidos = 0;
            for (int i = 0; i < jornadas.size(); i++){
                if (jornadas.get(i).isEnJuego()){
                    List<Partido> partidos = jornadas.get(i).getPartidos();
                    for (int j = 0; j < partidos.size(); j++){
                        // An exact result means the play's home and away goals both equal the
                        // final score.
                        if (partidos.get(j).isFinalizado() && partidos.get(j).getJugada().getGoles_local() == partidos.get(j).getGolesLocal() && partidos.get(j).getJugada().getGoles_visitante() == partidos.get(j).getGolesVisitante()){
                            plenos_conseguidos++;
                        }
                    }
                }
            }

            //Calificacion segun la proporcion de plenos sobre partidos finalizados:
            //al menos un tercio: muy bien (3)
            //al menos un cuarto: bien (2)
            //menos: malo (1)
            if (plenos_conseguidos * 3 >= partidos_totales){
                plenosConseguidos.setCalificacion(3);
            }
            else if (plenos_conseguidos * 4 >= partidos_totales){
                plenosConseguidos.setCalificacion(2);
            }
            else{
                plenosConseguidos.setCalificacion(1);
            }
            plenosConseguidos.setValor(plenos_conseguidos + " " + MyApplication.getAppContext().getResources().getString(R.string.de) + " " + partidos_totales);
            lista.add(plenosConseguidos);

            // Puntos por partido
            double points_per_match = (double) puntos_conseguidos / partidos_totales;
            //Redondeo
            points_per_match = Math.round(100.0*points_per_match)/100.0;

            Estadistica puntosPorPartido = new Estadistica(MyApplication.getAppContext().getResources().getString(R.string.estadisticas_opcion_puntos_por_partido), String.valueOf(points_per_match),1);

            // The comparisons are strict, so exactly 3.0 is rated 2 and exactly 2.0 is rated 1.
            if (points_per_match > 3){
                puntosPorPartido.setCalificacion(3);
            }
            else if(points_per_match > 2){
                puntosPorPartido.setCalificacion(2);
            }
            else{
                puntosPorPartido.setCalificacion(1);
            }
            lista.add(puntosPorPartido);
        }
        return lista;
    }


    public void setProfile(Profile newProfile, String name, String email, String locale, String age_range, String gender){
        // The user id is the profile id, which ranking items are matched against through
        // getProfileId.
        currentUser = new Usuario(newProfile, newProfile.getId(),name,email,locale,age_range,gender);

        // The new user is posted to the server at once, followed by the configs.
        ServerConnection.getInstance().sendUser(currentUser);
        ServerConnection.getInstance().sendConfigs(currentUser);

        // Replaces any earlier friends list with just the user's id; the friends come later from
        // setUserFriends.
        userFriendsIds = new ArrayList<>();
        userFriendsIds.add(newProfile.getId());

    }

    private void setUserFriends(){
        // Asynchronous Graph API GET of the user's friends with the current access token; the
        // callback runs once the response comes back.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() == null) {
                            JSONObject jsonObject = response.getJSONObject();
                            // The friends are read from the "data" array of the response.
                            JSONArray friends = jsonObject.optJSONArray("data");

                            for(int i = 0; i < friends.length(); i++){
                                try{
                                    // Each id is appended to userFriendsIds; a bad entry is only
                                    // logged and the loop goes on.
                                    userFriendsIds.add(friends.getJSONObject(i).optString("id"));
                                } catch (JSONException e){
                                    Log.d("myTag","Error on getting friends");
                                }

                            }
                            setUserFriendsTries = 0;
                        }
                        else{
                            // Each error sends a new request until Constants.timesToRetry failures
                            // in a row. Example: with a value of 3, the third failure stops
                            // retrying and marks the whole game data load as failed.
                            setUserFriendsTries++;
                            if (setUserFriendsTries < Constants.timesToRetry){
                                setUserFriends();
                            }
                            else{
                                setUserFriendsTries = 0;
                                errorGettingGameData();
                            }


                        }
                    }
                });
        request.executeAsync();
    }

    public Usuario getCurrentUser(){
        return currentUser;
    }

    public boolean userLogged(){
        return (currentUser != null);
    }

    /**
     * Keeps the characters from index 10 up to two before the end. Example: a 15-character
     * response keeps indexes 10 to 12; a response of 12 characters or fewer leaves an empty token.
     */
    public void setAppLogged(String response){
        String token_response = "";
        for (int i = 10; i < response.length() - 2; i++){
            token_response += response.charAt(i);
        }

        sessionToken = token_response;
        appIsLogged = true;
    }

    public void getAllGameData(){
        // The reset must come first so the flags and the -1 team count from an earlier load are
        // cleared before new data can arrive.
        resetGettingGameData();
        ServerConnection.getInstance().getAllGameData(currentUser);
        // Runs alongside the server request; a failure after the retries also ends the load as
        // failed.
        setUserFriends();
        new SendNotificationsTokenTask().execute();
    }

    /**
     * Any missing required key or wrong JSON type throws, which ends the load as failed and skips
     * the team request.
     */
    public void setGameData(JSONObject response) {
        try {
            // Construimos la información del torneo
            JSONObject JSONTournament       = response.getJSONObject("tournament");
            String torneo_id                = JSONTournament.optString("id");
            String torneo_denominacion      = JSONTournament.optString("denominacion");
            String torneo_temporada         = JSONTournament.optString("temporada");
            // A flag is true only when the text is "1"; anything else, including a missing key,
            // gives false.
            Boolean torneo_finalizado       = decodeStringToBoolean(JSONTournament.optString("finalizado"));

            torneo = new Torneo(torneo_id, torneo_denominacion, torneo_temporada, torneo_finalizado);

            //Construimos la de esquema de puntos
            JSONObject JSONPointManager             = response.getJSONObject("esquema_puntos");
            String pointManagerId                   = JSONPointManager.optString("id");
            String pointManagerDescription          = JSONPointManager.optString("descripcion");
            int pointManagerPuntosPleno             = JSONPointManager.optInt("puntos_pleno");
            int pointManagerPuntosPlenoVisitante    = JSONPointManager.optInt("puntos_pleno_visitante");
            int pointManagerPuntosGanar             = JSONPointManager.optInt("puntos_ganar");
            int pointManagerPuntosPerder            = JSONPointManager.optInt("puntos_perder");
            int pointManagerDuplicadoresPorFecha    = JSONPointManager.optInt("duplicadores_por_fecha");
            int pointManagerTriplicadoresPorFecha   = JSONPointManager.optInt("triplicadores_por_fecha");

            //Pisamos los valores de duplicadores validos y triplicadores validos
            Constants.CANTIDAD_DUPLICADORES_VALIDOS     = pointManagerDuplicadoresPorFecha;
            Constants.CANTIDAD_TRIPLICADORES_VALIDOS    = pointManagerTriplicadoresPorFecha;

            pointsManager= new PointsManager(pointManagerId, pointManagerDescription, pointManagerPuntosPleno, pointManagerPuntosPlenoVisitante, pointManagerPuntosGanar, pointManagerPuntosPerder);

            //Construimos la lista de Jornadas
            jornadas = new ArrayList<>();
            JSONArray arrayJourneys = response.getJSONArray("journeys");
            for (int i = 0; i < arrayJourneys.length(); i++){
                JSONObject JSONJourney = arrayJourneys.getJSONObject(i);
                String journey_id               = JSONJourney.optString("id");
                String journey_torneo_id        = JSONJourney.optString("torneo_id");
                String journey_descripcion      = JSONJourney.optString("descripcion");
                int journey_numero_orden        = JSONJourney.optInt("numero_orden");
                String journey_desde            = JSONJourney.optString("desde");
                String journey_hasta            = JSONJourney.optString("hasta");
                Boolean journey_habilitada      = decodeStringToBoolean(JSONJourney.optString("habilitada"));
                Boolean journey_en_juego        = decodeStringToBoolean(JSONJourney.optString("en_juego"));

                jornadas.add(new Jornada(journey_id,journey_torneo_id,journey_descripcion, journey_numero_orden, journey_desde, journey_hasta, journey_habilitada, journey_en_juego));
            }

            //Cargamos los partidos del array asociativo
            JSONObject matchesPerJourney;
            //Si en vez de un array hay un JSONObject (existe)

            if (! response.getString("matchesPerJourney").equals("[]")) {
                matchesPerJourney = response.getJSONObject("matchesPerJourney");

                for (Jornada jornada : jornadas){
                    JSONArray matchesPerCurrentJourney = matchesPerJourney.getJSONArray(jornada.getId());

                    for (int i = 0; i < matchesPerCurrentJourney.length(); i++){
                        JSONObject partidoJSONData = matchesPerCurrentJourney.getJSONObject(i);

                        String match_id = partidoJSONData.optString("id");
                        String match_equipo_local_id = partidoJSONData.optString("local_id");
                        String match_equipo_visitante_id = partidoJSONData.optString("visitante_id");
                        String match_torneo_id = partidoJSONData.optString("torneo_id");
                        String match_jornada_id = partidoJSONData.optString("jornada_id");
                        // optInt gives 0 when the goals are missing.
                        int match_resultado_local = partidoJSONData.optInt("goles_local");
                        int match_resultado_visitante = partidoJSONData.optInt("goles_visitante");
                        String match_fecha_partido = partidoJSONData.optString("fecha_partido");
                        String match_hora_partido = partidoJSONData.optString("hora_partido");
                        Boolean match_suspendido = decodeStringToBoolean(partidoJSONData.optString("suspendido"));


                        Partido partido = new Partido(match_id,match_equipo_local_id,match_equipo_visitante_id,match_torneo_id,match_jornada_id,match_resultado_local,match_resultado_visitante, match_fecha_partido, match_hora_partido, match_suspendido);
                        jornada.agregarPartido(partido);
                    }
                }

            }

            /**** RANKING GLOBAL ****/
            rankingGlobal = new ArrayList<>();
            if (! response.getString("rankingGlobal").equals("[]")) {
                JSONArray jsonRankingGlobal = response.getJSONArray("rankingGlobal");
                for (int i = 0; i < jsonRankingGlobal.length(); i++) {
                    //Obtenemos el puesto i-ésimo
                    JSONObject jsonRankingItem = jsonRankingGlobal.getJSONObject(i);
                    //Obtenemos los puntos que posee

                    String points_total              = jsonRankingItem.optString("puntos_totales");

                    //Obtenemos datos del usuario
                    JSONObject jsonUser              = jsonRankingItem.getJSONObject("facebookUser");
                    String user_facebook_id          = jsonUser.optString("facebook_id");
                    String user_name                 = jsonUser.optString("name");

                    // Positions come from array order, 1-based; the shown text joins the points
                    // with the localized word, and the raw points string is kept too.
                    rankingGlobal.add(new RankingItem(user_name, points_total + " " + MyApplication.getAppContext().getResources().getString(R.string.puntos), user_facebook_id, (i+1), points_total));
                }
            }

            //Obtenemos la posición y los puntos globales del usuario
            currentUser.setPositionInTournament(response.getString("positionInRanking"));
            currentUser.setPointsInTournament(response.getString("pointsInRanking"));

            /**** RANKING POR JORNADA ****/
            rankingPorJornada = new Hashtable<>();
            // Same rule as for matches: a "[]" text means no per-journey rankings at all, and
            // otherwise every journey id needs an array.
            if (! response.getString("rankingPerJourney").equals("[]")) {
                JSONObject rankingPerJourney = response.getJSONObject("rankingPerJourney");

                for (Jornada jornada : jornadas) {
                    List<RankingItem> lista_del_ranking = new ArrayList<>();
                    JSONArray ranking = rankingPerJourney.getJSONArray(jornada.getId());

                    for (int i = 0; i < ranking.length(); i++) {
                        JSONObject jsonRankingItem = ranking.getJSONObject(i);

                        //obtenemos los puntos que posee
                        String user_points = jsonRankingItem.optString("puntos");

                        //obtenemos los datos del usuario
                        JSONObject json_user = jsonRankingItem.getJSONObject("facebookUser");
                        String facebook_id = json_user.optString("facebook_id");
                        String name = json_user.optString("name");

                        lista_del_ranking.add(new RankingItem(name, user_points + " " + MyApplication.getAppContext().getResources().getString(R.string.puntos), facebook_id, (i+1), user_points));
                    }
                    rankingPorJornada.put(jornada.getId(), lista_del_ranking);
                }
            }


            /**** JUGADAS ANTERIORES ****/
            jugadasAnteriores = new ArrayList<>();
            if (! response.getString("jugadas").equals("[]")) {

                JSONArray jugadas_recibidas = response.getJSONArray("jugadas");

                for (int i = 0; i < jugadas_recibidas.length(); i++) {
                    JSONObject jugada = jugadas_recibidas.getJSONObject(i);

                    String jugada_id = jugada.optString("id");
                    String jugada_partido_id = jugada.optString("partido_id");
                    String jugada_user_id = jugada.optString("usuario_id");
                    int jugada_goles_local = jugada.optInt("goles_local");
                    int jugada_goles_visitante = jugada.optInt("goles_visitante");
                    String jugada_comodin_id = jugada.optString("comodin_id");

                    // Each play keeps the match id, both goal counts and the joker id, which is
                    // what linkJugadasWithMatches and sendAllResults use.
                    jugadasAnteriores.add(new Jugada(jugada_partido_id, jugada_goles_local, jugada_goles_visitante, jugada_comodin_id));
                }
            }
            // Runs only after both journeys and plays are rebuilt, since it walks both lists.
            linkJugadasWithMatches();

        } catch (JSONException e) {
            // The failure flags are set and the method returns, so getAllTeamsInfo is never called
            // for this load.
            errorGettingGameData();
            Log.d("myTag","String doesn't exist on DataManager.setGameData()");
            return;
        }

        //Obtenemos información sobre cada equipo.
        getAllTeamsInfo();
    }

    private Boolean decodeStringToBoolean(String boolean_str){
        return boolean_str.equals("1");
    }

    private void getAllTeamsInfo(){
        ServerConnection.getInstance().getAllTeamsInfo();
    }

    public void setAllTeamsData(JSONObject response){
        // A new map replaces the old one before parsing, so a failure leaves only the teams read
        // so far.
        teamsInfo = new Hashtable<>();

        try {
            JSONArray teams = response.getJSONArray("teams");
            // Set before the loop; checkData waits until the map holds this many teams.
            cantidadEquipos = teams.length();
            for (int i = 0; i < teams.length(); i++){
                JSONObject equipo = teams.getJSONObject(i);

                String equipo_id            = equipo.optString("id");
                String equipo_club          = equipo.optString("club");
                String equipo_pais_id       = equipo.optString("pais_id");
                String equipo_escudo        = equipo.optString("escudo_img");

                // The crest URL is the server URL, a slash, and the relative image path.
                Equipo nuevo_equipo = new Equipo(equipo_id,equipo_club,equipo_pais_id,Constants.urlServer + "/" + equipo_escudo);

                // A team with an id already present replaces the earlier entry.
                teamsInfo.put(equipo_id,nuevo_equipo);
            }

        } catch (JSONException e) {
            Log.d("myTag","String doesn't exist on DataManager.setAllTeamsData()");
            errorGettingGameData();
            e.printStackTrace();
        }

    }

    //por cada URL, podemos NO tener el Bitmap del escudo, por lo que tenemos que esperar a que se descargue
    public void checkData(){
        // Runs only once the map holds the expected number of teams. It returns at the first team
        // without a bitmap, and finishGettingData runs only when the last team is reached with all
        // bitmaps present.
        if (teamsInfo != null && teamsInfo.size() == cantidadEquipos){
            Enumeration<Equipo> e = teamsInfo.elements();
            while (e.hasMoreElements()) {
                Equipo equi = e.nextElement();
                if (! equi.hasBitmap()){
                    return;
                }
                else if(! e.hasMoreElements()){
                    finishGettingData();
                }
            }
        }
    }

    private void finishGettingData(){
        dataLoadedOk = true;
        dataLoaded = true;
    }

    public boolean isDataLoaded(){
        return dataLoaded;
    }

    public boolean getDataLoadedOk(){
        return dataLoadedOk;
    }

    public void errorGettingGameData(){
        dataLoadedOk = false;
        dataLoaded = true;
    }

    public void resetGettingGameData(){
        dataLoaded = false;
        dataLoadedOk = false;
        cantidadEquipos = -1; // checkData() espera a los equipos de esta carga
    }

    public Equipo getTeamById(String team_id){
        // Hashtable.get gives null for an unknown team id.
        return teamsInfo.get(team_id);
    }

    public String getTituloTorneo(){
        return torneo.getDenominacion();
    }

    public void linkJugadasWithMatches(){
        // For each earlier play, the journeys are searched in order for the match with the same
        // id; the first hit gets the play and ends the search, and plays with no match are left
        // out.
        Boolean partidoEncontrado = false;

        for (int i = 0; i < jugadasAnteriores.size(); i++){
            Jugada current_jugada = jugadasAnteriores.get(i);
            for (Jornada jornada : jornadas){
                partidoEncontrado = false;
                List<Partido> lista_partidos = jornada.getPartidos();
                for (Partido partido : lista_partidos){
                    if (partido.getId().equals(current_jugada.getPartido_id())){
                        partido.setJugada(current_jugada);
                        // Marking the journey as in play is what makes
                        // getSpinnerJourneysForJugarOptionPosition and getEstadisticas count it.
                        jornada.setEnJuego(true);
                        partidoEncontrado = true;
                        break;
                    }
                }
                if (partidoEncontrado){
                    break;
                }
            }
        }
    }


    public PointsManager getPointsManager(){
        return pointsManager;
    }

    public String getPointsFromUser(Usuario usuario){
        // Uses the stored text from pointsInRanking, prefixed with the localized label.
        return MyApplication.getAppContext().getResources().getString(R.string.puntos_obtenidos) + ": " + usuario.getPointsInTournament();
    }

    public int getPointsOnRankingFromUser(Usuario usuario){
        // The ranking entry wins; otherwise the stored text is parsed, and Integer.parseInt throws
        // NumberFormatException if it is not a number.
        for (RankingItem item : rankingGlobal){
            if (item.getProfileId().equals(usuario.getId())){
                return item.getPuntosEntero();
            }
        }
        return Integer.parseInt(usuario.getPointsInTournament());
    }

    public String getPositionOnRankingFromUser(Usuario usuario){
        // Reads currentUser's stored position; "0" shows the localized undetermined text, and any
        // other value is shown with a degree sign.
        if (currentUser.getPositionInTournament().equals("0")){
            return MyApplication.getAppContext().getResources().getString(R.string.Posicion_en_el_torneo) + ": " + MyApplication.getAppContext().getResources().getString(R.string.indeterminada);
        }
        else{
            return MyApplication.getAppContext().getResources().getString(R.string.Posicion_en_el_torneo) + ": " + currentUser.getPositionInTournament() + "°";
        }
    }

    public boolean comeFromNotification(){
        return comeFromNotification;
    }

    public void setComeFromNotification(boolean choice){
        this.comeFromNotification = choice;
    }

    public void setNotificationsToken(String token){
        notificationsToken = token;
    }

    /**
     * Runs the token post off the UI thread; the OkHttp call is queued again with enqueue, so
     * doInBackground returns without waiting for the response.
     */
    private class SendNotificationsTokenTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... uri) {
            if (notificationsToken != null){
                OkHttpClient client = new OkHttpClient();
                // Needs currentUser to be set, since its id goes into the form with the token.
                RequestBody formBody = new FormBody.Builder()
                        .add("gcm_code", notificationsToken)
                        .add("facebook_id", DataManager.getInstance().getCurrentUser().getId())
                        .build();

                Request request = new Request.Builder()
                        .url(Constants.urlServer + "/api/v1/futboler0Arg" + Constants.sendFirebaseToken)
                        .post(formBody)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("myTag","Error on sendingNotificationsToken");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //Solo quiero cerrar el paquete response
                        response.body().close();
                    }
                });
            }
            // The task's result is not used, so null is returned.
            return null;
        }
    }
}
