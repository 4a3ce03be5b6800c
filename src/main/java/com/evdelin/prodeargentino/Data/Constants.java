package com.evdelin.prodeargentino.Data;

public class Constants {

    //Direccion del servidor del juego. Se puede cambiar con la propiedad "prode.server"
    public static final String urlServer = System.getProperty("prode.server", "http://203.0.113.10/futbolero");

    //Zona horaria en la que el servidor guarda las fechas y horas de los partidos
    public static final String serverTimeZone = "America/Argentina/Buenos_Aires";

    //Comodines por jornada, los pisa el esquema de puntos que manda el servidor
    public static int CANTIDAD_DUPLICADORES_VALIDOS = 1;
    public static int CANTIDAD_TRIPLICADORES_VALIDOS = 1;

    public static boolean MENSAJE_COMODINES_SIN_ENVIAR_MOSTRADO = false;

    public static final int timesToRetry = 3;
    //Cantidad de escudos que guarda la cache de imagenes
    public static final int maxCacheSize = 50;

    public static final String urlGetAllGameData = "/getAllGameData";
    public static final String urlGetTeamById = "/getTeamById";
    public static final String urlGetAllTeamsData = "/getAllTeamsData";
    public static final String urlSendResultsForJourney = "/sendResultsForJourney";
    public static final String urlSetNotificationsConfig = "/setNotificationsConfig";
    public static final String sendFirebaseToken = "/sendFirebaseToken";

    public static final String hashtag = "#ProdeArgentino";

    public static final String COLLAPSE_KEY_MATCH_CLOSED = "matchClosed";
    public static final String COLLAPSE_KEY_NEW_FUTBOLERO_APPS = "newFutboleroApps";
    public static final String COLLAPSE_KEY_JOURNEY_IS_FINISHING = "journeyIsFinishing";

    public static final String googlePlayAccountUrl = "https://play.example.com/store/apps/developer?id=evdelin";
    public static final String evdelinTwUrl = "https://social.example.com/evdelin";
}
