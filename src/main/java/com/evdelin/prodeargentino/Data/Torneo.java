/*
 * Holds a tournament as received from the server; every value is fixed at construction and only
 * the name is exposed, through getDenominacion().
 */
package com.evdelin.prodeargentino.Data;

public class Torneo {
    private final String id;
    private final String denominacion;
    private final String temporada;
    private final Boolean finalizado;

    public Torneo(String id, String denominacion, String temporada, Boolean finalizado) {
        this.id = id;
        this.denominacion = denominacion;
        this.temporada = temporada;
        this.finalizado = finalizado;
    }

    public String getDenominacion() {
        return denominacion;
    }
}
