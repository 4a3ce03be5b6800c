/*
 * Holds one match of a round: team ids, the real score, the user's prediction (Jugada), and date
 * and time strings that the constructor formats once for display. A goal count of -1 means no
 * value yet, both for the real score (match not finished) and for the prediction (not entered).
 * The getters turn that marker into placeholder text or empty strings. Team names and crests are
 * looked up in the DataManager singleton on every call, and points come from its points manager.
 */
package com.evdelin.prodeargentino.Jugar;

import android.graphics.Bitmap;

import com.evdelin.prodeargentino.Data.DataManager;
import com.evdelin.prodeargentino.Data.InputFormats;
import com.evdelin.prodeargentino.Data.Jugada;
import com.evdelin.prodeargentino.R;
import com.evdelin.prodeargentino.Server.MyApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Partido {
    private String id;
    private String local_id;
    private final String visitante_id;
    private final String torneo_id;
    private final String jornada_id;
    private int goles_local;
    private int goles_visitante;
    private Jugada jugada;
    private final Boolean suspendido;
    private final String fecha_partido;
    private final String hora_partido;

    public Partido(String id, String local_id, String visitante_id, String torneo_id, String jornada_id, int goles_local, int goles_visitante, String fecha_partido, String hora_partido, Boolean suspendido) {
        this.id = id;
        this.local_id = local_id;
        this.visitante_id = visitante_id;
        this.torneo_id = torneo_id;
        this.jornada_id = jornada_id;
        this.goles_local = goles_local;
        this.goles_visitante = goles_visitante;
        // Starts with no prediction: -1 goals on each side, the same marker that
        // completoParaEnviar and the display getters test for, and comodin id "0", which the
        // finished-match list shows as no multiplier.
        this.jugada = new Jugada(id,-1,-1,"0");
        this.suspendido = suspendido;
        // A date whose first character is '0' is treated as not set, so nothing is parsed and the
        // two strings become the fecha_y_hora and a_confirmar resources.
        if (fecha_partido.charAt(0) == '0'){
            this.fecha_partido = MyApplication.getAppContext().getResources().getString(R.string.fecha_y_hora);
            this.hora_partido = MyApplication.getAppContext().getResources().getString(R.string.a_confirmar);
        } else {
            //Ajustamos con la diferencia de server
            String[] fechayhora = InputFormats.ajustarDiferencia(fecha_partido + " " + hora_partido).split(" ");
            String fecha = fechayhora[0];
            String hora = fechayhora[1];
            // Obtenemos los datos
            int year = Integer.parseInt("" + fecha.charAt(0) + fecha.charAt(1) + fecha.charAt(2) + fecha.charAt(3));
            int month = Integer.parseInt("" + fecha.charAt(5) + fecha.charAt(6));
            int day = Integer.parseInt("" + fecha.charAt(8) + fecha.charAt(9));
            Calendar calendario = GregorianCalendar.getInstance();
            // Calendar months count from zero, hence month - 1. The fields that are not set keep
            // the current time, which does not change the weekday.
            calendario.set(year, month - 1, day);
            // Builds the first three letters of the weekday name, a dot, then day/month without
            // leading zeros; day 7 of month 3 gives the three letters followed by ". 7/3".
            this.fecha_partido = obtenerDiaSemana(calendario.getTime()).substring(0,3) + ". " + day + "/" + month;
            // Takes the hour digits at offsets 0-1 and the minute digits at 3-4, so "21:30:00"
            // becomes "21:30 hs.".
            this.hora_partido = "" + hora.charAt(0) + hora.charAt(1) + ":" + hora.charAt(3) + hora.charAt(4) + " hs.";
        }

    }

    /**
     * True once both predicted scores have been entered, that is, when neither one still holds -1.
     */
    public boolean completoParaEnviar() {
        return jugada.getGoles_local() != -1 && jugada.getGoles_visitante() != -1;
    }

    public String getId() {
        return id;
    }


    public Bitmap getEscudoLocal() {
        return DataManager.getInstance().getTeamById(local_id).getBitmap();
    }

    public Bitmap getEscudoVisitante() {
        return DataManager.getInstance().getTeamById(visitante_id).getBitmap();
    }

    public String getNombreLocal() {
        return DataManager.getInstance().getTeamById(local_id).getNombre();
    }

    public String getNombreVisitante() {
        return DataManager.getInstance().getTeamById(visitante_id).getNombre();
    }

    public String getFecha() {
        return fecha_partido;
    }

    public String getHora() {
        return hora_partido;
    }

    public Jugada getJugada() {
        return jugada;
    }

    public void setJugada(Jugada jugada) {
        this.jugada = jugada;
    }

    public void setJugadaGolesLocal(int goles) {
        jugada.setGolesLocal(goles);
    }

    public void setJugadaGolesVisitante(int goles) {
        jugada.setGolesVisitante(goles);
    }

    public String getJornadaId() {
        return jornada_id;
    }

    private String obtenerDiaSemana(Date date)
    {
        String[] dias = {MyApplication.getAppContext().getResources().getString(R.string.dia_domingo),MyApplication.getAppContext().getResources().getString(R.string.dia_lunes),MyApplication.getAppContext().getResources().getString(R.string.dia_martes),MyApplication.getAppContext().getResources().getString(R.string.dia_miercoles),MyApplication.getAppContext().getResources().getString(R.string.dia_jueves),MyApplication.getAppContext().getResources().getString(R.string.dia_viernes),MyApplication.getAppContext().getResources().getString(R.string.dia_sabado)};

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // array, which starts at Sunday.
        return dias[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public String getResultado(){
        // A -1 on either side means the match has no final score yet; isFinalizado uses the same
        // test.
        if (goles_local != -1 && goles_visitante != -1) {
            return MyApplication.getAppContext().getResources().getString(R.string.resultado_final) + ": " + goles_local + "-" + goles_visitante;
        } else {
            return MyApplication.getAppContext().getResources().getString(R.string.resultado_pendiente);
        }
    }

    public String puntosObtenidos() {
        // The points manager computes the score by comparing the real goals with the prediction,
        // including any comodin it carries.
        return MyApplication.getAppContext().getResources().getString(R.string.puntos_obtenidos) + ": " + String.valueOf(DataManager.getInstance().getPointsManager().calcularPuntaje(goles_local, goles_visitante, jugada));
    }

    public String getJugadaGolesLocalToDisplay() {
        // Shows an empty field instead of -1 while the user has not entered a prediction.
        return (jugada.getGoles_local() == -1) ? "" : String.valueOf(jugada.getGoles_local());
    }

    public String getJugadaGolesVisitanteToDisplay() {
        return (jugada.getGoles_visitante() == -1) ? "" : String.valueOf(jugada.getGoles_visitante());
    }

    public boolean isFinalizado() {
        return goles_local != -1 && goles_visitante != -1;
    }

    public int getGolesLocal() {
        return goles_local;
    }

    public int getGolesVisitante() {
        return goles_visitante;
    }
}
