/*
 * Holds one journey of a tournament as sent by the server, with its matches added one by one
 * through agregarPartido(). Only the en_juego flag can change after construction; the other fields
 * are fixed and only id, description and that flag have getters.
 */
package com.evdelin.prodeargentino.Data;

import com.evdelin.prodeargentino.Jugar.Partido;

import java.util.ArrayList;
import java.util.List;

public class Jornada {
    private final String id;
    private final String torneo_id;
    private final String descripcion;
    private final int numero_orden;
    private final String desde;
    private final String hasta;
    private final Boolean habilitada;
    private boolean en_juego;
    private final List<Partido> partidos = new ArrayList<>();

    /**
     * en_juego arrives as a Boolean and is unboxed into the primitive field, so passing null for
     * it throws NullPointerException here.
     */
    public Jornada(String id, String torneo_id, String descripcion, int numero_orden, String desde, String hasta, Boolean habilitada, Boolean en_juego) {
        this.id = id;
        this.torneo_id = torneo_id;
        this.descripcion = descripcion;
        this.numero_orden = numero_orden;
        this.desde = desde;
        this.hasta = hasta;
        this.habilitada = habilitada;
        this.en_juego = en_juego;
    }

    public String getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public boolean isEnJuego() {
        return en_juego;
    }

    public void setEnJuego(boolean en_juego) {
        this.en_juego = en_juego;
    }

    public void agregarPartido(Partido partido) {
        partidos.add(partido);
    }

    /**
     * Returns the live list, not a copy, so any caller that adds or removes items changes the
     * journey itself.
     */
    public List<Partido> getPartidos() {
        return partidos;
    }
}
