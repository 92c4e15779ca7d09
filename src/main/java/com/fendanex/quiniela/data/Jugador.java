/*
 * Describes a player in a lineup. One constructor takes number, name and position; the other takes
 * name, minute and substitute. substitucion records a substitution on a team list.
 */
package com.fendanex.quiniela.data;

import android.util.Log;

import java.util.ArrayList;

public class Jugador {

    private static final String TAG = "Jugador";
    public int numero;
    public String nombre;
    public String posicion;
    public String minuto;
    public String substituto;
    public String tarjetas;

    public Jugador(int numero, String nombre, String posicion) {
        this.numero = numero;
        this.nombre = nombre;
        this.posicion = posicion;
    }

    public Jugador(String nombre, String minuto, String substituto) {
        this.nombre = nombre;
        this.minuto = minuto;
        this.substituto = substituto;
    }

    /**
     * Cuando un jugador es substituido, paso el subsituto y el minuto
     */
    public static ArrayList<Jugador> substitucion(String jugadorSustituido,
                                                  String jugadorSustituto,
                                                  ArrayList<Jugador> listaEquipo,
                                                  String minuto) {
        Log.i(TAG, "[DETAILLIST] Sustitucion: " + jugadorSustituido + "-" + jugadorSustituto);
        // The HTML apostrophe entity in the minute becomes a plain quote. An empty minute leaves
        // the stored minute unchanged.
        minuto = minuto.replace("&#x27;", "'");
        for (Jugador j: listaEquipo ) {
            // Every player whose name matches is updated. The list is changed in place and then
            // returned.
            if (j.nombre != null && j.nombre.equals(jugadorSustituido)) {
                j.substituto = jugadorSustituto;
                if (!"".equals(minuto))
                    j.minuto = minuto;
                Log.i(TAG, "[DETAILLIST] Sustituto encontrado: " + j.nombre + "-" + j.substituto);
            }
        }
        return listaEquipo;
    }

}
