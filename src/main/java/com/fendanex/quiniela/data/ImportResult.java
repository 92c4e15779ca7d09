/*
 * Bundles the outcome of an import: external hit counts, best columns with and without live data,
 * hit matrices, KColumna entries and the number of columns.
 */
package com.fendanex.quiniela.data;

import com.fendanex.quiniela.feature.estimation.model.KColumna;

public class ImportResult {
    public Integer[] aciertosExt;
    public Columna[] bestColumns;
    public Columna[] bestColumnsNoLive;
    public int[][] aciertosSi;
    public int[][] aciertosSiCols;
    public KColumna[] kColumnas;
    public int numColumnas;

    public ImportResult(Integer[] aciertosExt, Columna[] bestColumns, Columna[] bestColumnsNoLive, int[][] aciertosSi, int[][] aciertosSiCols, KColumna[] kColumnas, int numColumnas) {
        this.aciertosExt = aciertosExt;
        this.bestColumns = bestColumns;
        this.bestColumnsNoLive = bestColumnsNoLive;
        this.aciertosSi = aciertosSi;
        this.aciertosSiCols = aciertosSiCols;
        this.kColumnas = kColumnas;
        this.numColumnas = numColumnas;
    }

    /**
     * Reports the first best column's aciertos, or 0 when bestColumns is null or empty.
     */
    public int getAciertos() {
        if (bestColumns == null || bestColumns.length == 0) {
            return 0;
        }
        return bestColumns[0].aciertos;
    }
}
