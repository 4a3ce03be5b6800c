/*
 * Holds the tournament's points scheme and scores one prediction against a final result.
 * calcularPuntaje() picks exact-score, right-outcome or wrong-outcome points and then multiplies
 * them by the joker stored on the Jugada.
 */
package com.evdelin.prodeargentino.Data;

/**
 * Esquema de puntos del torneo, segun las reglas de MyApplication.getInstructions().
 */
public class PointsManager {
    private final String id;
    private final String descripcion;
    private final int puntos_pleno;
    private final int puntos_pleno_visitante;
    private final int puntos_ganar;
    private final int puntos_perder;

    public PointsManager(String id, String descripcion, int puntos_pleno, int puntos_pleno_visitante, int puntos_ganar, int puntos_perder) {
        this.id = id;
        this.descripcion = descripcion;
        this.puntos_pleno = puntos_pleno;
        this.puntos_pleno_visitante = puntos_pleno_visitante;
        this.puntos_ganar = puntos_ganar;
        this.puntos_perder = puntos_perder;
    }

    public int getPuntosPleno() {
        return puntos_pleno;
    }

    public int getPuntosGanar() {
        return puntos_ganar;
    }

    public int getPuntosPerder() {
        return puntos_perder;
    }

    //Puntos de una jugada para el resultado final goles_local-goles_visitante (-1: sin resultado todavia)
    public int calcularPuntaje(int goles_local, int goles_visitante, Jugada jugada) {
        // A final score of -1 on either side means no result yet, so nothing is scored even when a
        // joker was used.
        if (goles_local == -1 || goles_visitante == -1) {
            return 0;
        }
        int puntos;
        // An exact match wins puntos_pleno; otherwise a complete prediction wins puntos_ganar when
        // signum gives the same winner or draw, e.g. predicted 2-0 against final 3-1 gives +1 and
        // +1, and a prediction with -1 on a side falls to puntos_perder.
        if (jugada.getGoles_local() == goles_local && jugada.getGoles_visitante() == goles_visitante) {
            puntos = puntos_pleno;
        } else if (jugada.getGoles_local() != -1 && jugada.getGoles_visitante() != -1
                && Integer.signum(jugada.getGoles_local() - jugada.getGoles_visitante()) == Integer.signum(goles_local - goles_visitante)) {
            puntos = puntos_ganar;
        } else {
            puntos = puntos_perder;
        }
        // Comodin "1" doubles and "2" triples whatever was chosen above, puntos_perder included;
        // e.g. an exact score worth 3 with "2" gives 9. A null comodin id throws
        // NullPointerException here.
        if (jugada.getComodin_id().equals("1")) {
            puntos = puntos * 2;
        } else if (jugada.getComodin_id().equals("2")) {
            puntos = puntos * 3;
        }
        return puntos;
    }
}
