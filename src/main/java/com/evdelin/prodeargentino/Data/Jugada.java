package com.evdelin.prodeargentino.Data;

/**
 * Prediccion de un usuario para un partido. Los goles valen -1 mientras no se cargaron.
 * Comodin: "0" ninguno, "1" duplicador, "2" triplicador.
 */
public class Jugada {
    private final String partido_id;
    private int goles_local;
    private int goles_visitante;
    private String comodin_id;

    public Jugada(String partido_id, int goles_local, int goles_visitante, String comodin_id) {
        this.partido_id = partido_id;
        this.goles_local = goles_local;
        this.goles_visitante = goles_visitante;
        this.comodin_id = comodin_id;
    }

    public String getPartido_id() {
        return partido_id;
    }

    public int getGoles_local() {
        return goles_local;
    }

    public int getGoles_visitante() {
        return goles_visitante;
    }

    public String getComodin_id() {
        return comodin_id;
    }

    public void setGolesLocal(int goles) {
        this.goles_local = goles;
    }

    public void setGolesVisitante(int goles) {
        this.goles_visitante = goles;
    }

    public void setComodinId(String comodin_id) {
        this.comodin_id = comodin_id;
    }

    //Valor de la columna j de results[i][j] en el pedido: partido, goles local, goles visitante, comodin
    public String getIndexForRequest(int j) {
        switch (j) {
            case 0:
                return partido_id;
            case 1:
                return String.valueOf(goles_local);
            case 2:
                return String.valueOf(goles_visitante);
            default:
                return comodin_id;
        }
    }
}
