/*
 * Holds an integer posicion, a String equipo, seven more ints, a String forma and a String[]
 * partidos as public fields. The constructor copies each argument into the field of the same name,
 * with no checks.
 */
package com.fendanex.quiniela.data;

public class ClasificacionData {

    public int posicion;
    public String equipo;
    public int j;
    public int g;
    public int e;
    public int p;
    public int gf;
    public int gc;
    public int pt;
    public String forma;
    public String[] partidos;

    public ClasificacionData(int posicion, String equipo, int j, int g, int e, int p, int gf, int gc, int pt, String forma, String[] partidos) {
        this.posicion = posicion;
        this.equipo = equipo;
        this.j = j;
        this.g = g;
        this.e = e;
        this.p = p;
        this.gf = gf;
        this.gc = gc;
        this.pt = pt;
        this.forma = forma;
        this.partidos = partidos;
    }

}
