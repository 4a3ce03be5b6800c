/*
 * Holds one profile statistic as a label, a shown value and a rating; the label is fixed after
 * construction, while value and rating can be replaced.
 */
package com.evdelin.prodeargentino.Perfil;

/**
 * Una estadistica del perfil. Calificacion: 1 mala, 2 buena, 3 muy buena.
 */
public class Estadistica {
    private String descripcion;
    private String valor;
    /**
     * No check keeps the rating within 1 to 3; any int given is stored.
     */
    private int calificacion;

    public Estadistica(String descripcion, String valor, int calificacion) {
        this.descripcion = descripcion;
        this.valor = valor;
        this.calificacion = calificacion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public int getCalificacion() {
        return calificacion;
    }

    public void setCalificacion(int calificacion) {
        this.calificacion = calificacion;
    }
}
