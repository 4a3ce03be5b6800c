/*
 * Holds one ranking row: the display name, the points as display text, the profile id used for the
 * picture, a position, and the points parsed to an int.
 */
package com.evdelin.prodeargentino.Ranking;

/**
 * Para el adaptador
 * Esta clase es lo que se usara en los campos
 */

public class RankingItem {
    private String nombre;
    private String puntos;
    private String profileId = null; //auxiliar
    private int posicion; //auxiliar
    private int puntos_entero;

    public RankingItem(String nombre, String puntos, String id, int posicion, String puntosStr){
        this.nombre = nombre;
        this.puntos = puntos;
        this.profileId = id;
        this.posicion = posicion;
        // puntosStr is parsed separately from the puntos text, so "12" yields 12; a non-numeric
        // string makes Integer.parseInt throw NumberFormatException.
        this.puntos_entero = Integer.parseInt(puntosStr);
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setPuntos(String puntos) {
        this.puntos = puntos;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPuntos() {
        return puntos;
    }

    public String getProfileId() {
        return profileId;
    } // para la foto

    public int getPosicion() {
        return posicion;
    }

    public int getPuntosEntero() { return puntos_entero; }

}
