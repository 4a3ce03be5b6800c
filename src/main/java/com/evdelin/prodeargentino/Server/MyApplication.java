/*
 * Keeps the running Application object and its context in static fields, set in onCreate, so code
 * that holds no Context (such as ServerConnection's constructor and the toast helpers) can still
 * reach them. Each toast method looks up one or more string resources and shows them as a short
 * toast through one shared helper. getInstructions assembles the rules text from the current point
 * values and the joker limits.
 */
package com.evdelin.prodeargentino.Server;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.evdelin.prodeargentino.Data.Constants;
import com.evdelin.prodeargentino.Data.DataManager;
import com.evdelin.prodeargentino.R;

public class MyApplication extends Application {

    /**
     * Both statics stay null until the system calls onCreate, so getInstance and getAppContext
     * must not be relied on before then.
     */
    private static MyApplication mInstance;
    private static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // The application context is stored rather than an activity, so the static reference does
        // not tie itself to any one screen.
        setAppContext(getApplicationContext());
    }

    public static MyApplication getInstance(){
        return mInstance;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public void setAppContext(Context mAppContext) {
        MyApplication.mAppContext = mAppContext;
    }

    /**
     * Uses the stored application context, so toasts can be shown from code that has no activity.
     * Toasts are normally created on the main thread, which has a Looper.
     */
    private void sendStandardToast(String msg) {
        Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void sendToastConnectionError() {
        sendStandardToast(getResources().getString(R.string.mensaje_error_de_conexion));
    }

    public void sendToastLoginToContinue() {
        sendStandardToast(getResources().getString(R.string.mensaje_error_debe_estar_logueado));
    }

    public void sendUpdateOkToast() {
        sendStandardToast(getResources().getString(R.string.mensaje_novedades_actualizadas));
    }

    public void sendUpdateErrorToast() {
        sendStandardToast(getResources().getString(R.string.mensaje_error_al_actualizar));
    }

    public void sendToastJourneyFinishedError() {
        sendStandardToast(getResources().getString(R.string.mensaje_error_plazo_finalizado));
    }

    public void sendToastSendingResultsOk() {
        sendStandardToast(getResources().getString(R.string.mensaje_resultados_enviados));
    }

    public void sendToastErrorResultsIncomplete() {
        sendStandardToast(getResources().getString(R.string.mensaje_error_resultados_incompletos));
    }

    /**
     * Joins five resource strings and the two joker limits with single spaces. With limits 1 and
     * 1, the message is the first string, then 1, the 'duplicador' string, the 'y' string, 1, and
     * the last string.
     */
    public void sendToastErrorTooManyJokers() {
        sendStandardToast(getResources().getString(R.string.error_solo_se_pueden_utilizar) + " " + Constants.CANTIDAD_DUPLICADORES_VALIDOS + " " + getResources().getString(R.string.duplicador) + " " + getResources().getString(R.string.y) + " " + Constants.CANTIDAD_TRIPLICADORES_VALIDOS + " " + getResources().getString(R.string.triplicador_por_jornada));
    }

    public void sendAlertToUseJokers() {
        sendStandardToast(getResources().getString(R.string.alerta_para_usar_comodines));
    }

    /**
     * Point values are read from DataManager's points manager on every call, so the text shows
     * whatever scoring DataManager holds at that moment. The joker counts come from Constants.
     */
    public String getInstructions() {
        return "Cálculo de puntajes: \n" +
                "Hay 2 resultados posibles para conseguir puntos: \n\n" +
                "- ACIERTO PLENO: \n" +
                "Cuando el resultado es exactamente el mismo que se jugó. \n" +
                "Suma " + DataManager.getInstance().getPointsManager().getPuntosPleno() + " puntos.\n\n" +
                "- ACIERTO SIMPLE: \n" +
                "Cuando se acierta al equipo ganador, o a un empate, pero no con exactitud de goles. \n" +
                "Suma " + DataManager.getInstance().getPointsManager().getPuntosGanar() + " puntos.\n\n" +
                "En cualquier otro caso se obtendrán " + DataManager.getInstance().getPointsManager().getPuntosPerder() + " puntos.\n\n" +
                "Comodines: \n\n" +
                "DUPLICADOR (x2):\n" +
                "Duplica los puntos obtenidos en el partido.\n" +
                "Disponibles por fecha: " + Constants.CANTIDAD_DUPLICADORES_VALIDOS + ".\n\n" +
                "TRIPLICADOR (x3):\n" +
                "Triplica los puntos obtenidos en el partido.\n" +
                "Disponibles por fecha: " + Constants.CANTIDAD_TRIPLICADORES_VALIDOS + ".\n\n" +
                "Tiempo límite para enviar resultados: \n\n" +
                "El juego recibirá resultados hasta una hora antes del inicio del primer partido de la fecha. Pasado ese plazo, no se podrán enviar resultados y se pierde la participación en la jornada.\n" +
                "Una vez enviados los resultados, NO SE PODRÁN MODIFICAR.\n\n" +
                "Acerca del Ranking: \n\n" +
                "El ranking se calculará automáticamente según los resultados. En el ranking global se puede ver a los mejores del torneo, y en el ranking por jornada al mejor de cada jornada. En caso de no aparecer entre las primeras posiciones, podrás ver tu posición global en tu perfil.";
    }

}
