/*
 * Models a betting column of 16 positions, where each position holds a string of signs such as
 * "1", "X2" or "1XR". The constructors fill signos either from a dash-separated string or from one
 * character per position. consolidate then rebuilds the dash-joined columna text and counts the
 * multi-sign positions. Those counts drive apuestas, getDescription and esSencilla. The first 14
 * positions feed expandir, getString14 and the estimation, which reads its data from Data.qdDisp.
 * Code that changes signos directly must call consolidate before relying on the counts or on
 * columna.
 */
package com.fendanex.quiniela.data;

import com.fendanex.quiniela.feature.estimation.model.Estimation;
import com.fendanex.quiniela.feature.estimation.model.EstimationData;

import java.util.ArrayList;

public class Columna {

    /**
     * A negative value means there is no hit count; getAciertos turns it into an empty string.
     */
    public int aciertos = -1;
    public int dobles = 0;
    public int triples = 0;
    public int doblesR = 0;
    public int triplesR = 0;
    public int cuadruples = 0;
    /**
     * There are always 16 slots. Every constructor puts a string in each slot, so the later
     * contains and length calls never see null.
     */
    public String[] signos = new String[16];
    public String columna = "";

    public Columna () {
        for (int a = 0; a<16; a++) {
            signos[a] = "";
        }
        columna = "";
    }

    /**
     * For "1-X2-2", positions 0 to 2 get the standardized, trimmed pieces and positions 3 to 15
     * stay "". consolidate then rewrites columna as a 16-part string with 15 dashes.
     */
    public Columna(int a, String str) {
        aciertos = a;
        columna = str;
        String[] columnString = str.split("-");
        for (int x = 0; x<16; x++) {
            signos[x] = "";
            if (columnString.length > x)
                signos[x] = Data.standarize(columnString[x].trim());
        }
        consolidate();
    }

    /**
     * Loads a columna from string
     */
    public Columna(int aciertos, String fullStr, boolean current) {
        // Each character becomes its own position, so a multi-sign position can't be expressed
        // this way. This branch doesn't call consolidate, so dobles and the other counts stay at
        // 0. For example, "1X2" gives signos "1", "X", "2" and columna "1-X-2-" followed by 12
        // more dashes.
        if (current) {
            this.aciertos = aciertos;
            this.columna = "";
            for (int a = 0; a<16; a++) {
                signos[a] = "";
                if (fullStr.length() > a)
                    signos[a] = fullStr.substring(a, a + 1);
                if (a>0)
                    columna += "-";
                columna += signos[a];
            }
        } else {
            this.aciertos = aciertos;
            this.columna = fullStr;
            String[] columnString = this.columna.split("-");
            for (int x = 0; x<16; x++) {
                signos[x] = "";
                if (columnString.length > x)
                    signos[x] = Data.standarize(columnString[x].trim());
            }
            consolidate();
        }
    }

    /**
     * Return the aciertos(hits) as a string array
     */
    public static String[] getAciertos(Columna[] columnas, int type) {
        String[] str = new String[columnas.length];
        for (int a=0; a<str.length; a++) {
            if (columnas[a].aciertos < 0) {
                str[a] = "";
            } else {
                // With type 1, only the first entry is bracketed: 12 becomes "[12]".
                if (a == 0 && type == 1)
                    str[a] = "[" + columnas[a].aciertos + "]";
                else
                    str[a] = String.valueOf(columnas[a].aciertos);
            }
        }
        return str;
    }

    /**
     * Consolidates all the signos
     */
    public void consolidate() {
        // The counters and columna are reset so that calling this again doesn't add to the old
        // totals.
        dobles = 0;
        triples = 0;
        doblesR = 0;
        triplesR = 0;
        cuadruples = 0;
        columna = "";
        for (int x = 0; x<16; x++) {
            if (x>0)
                columna += "-";
            columna += signos[x];
            // Each position is measured after every "R" is removed: length 2 counts as a doble, 3
            // as a triple and 4 as a cuadruple. doblesR and triplesR also count the dobles and
            // triples that contain an R. For example, "1XR" adds to both dobles and doblesR, while
            // "R" alone counts as nothing.
            if (signos[x].replace("R","").length() == 2)
                dobles++;
            if (signos[x].replace("R","").length() == 3)
                triples++;
            if (signos[x].replace("R","").length() == 4)
                cuadruples++;
            if (signos[x].contains("R") && signos[x].replace("R","").length() == 2)
                doblesR++;
            if (signos[x].contains("R") && signos[x].replace("R","").length() == 3)
                triplesR++;
        }
    }

    /**
     * Description of the Columna. ex: 1 Triple 2 Dobles
     */
    public String getDescription() {
        // Only triples and dobles are described. With 1 triple and 2 dobles the result is "1
        // Triple 2 Dobles " with a trailing space; with neither it is "".
        String str = "";
        if (triples == 1)
            str += triples + " Triple ";
        if (triples > 1)
            str += triples + " Triples ";
        if (dobles == 1)
            str += dobles + " Doble ";
        if (dobles > 1)
            str += dobles + " Dobles ";
        return str;
    }

    /**
     * How many tickets represents this columna
     */
    public int apuestas() {
        // Returns 2^dobles × 3^triples: 2 dobles and 1 triple give 4 × 3 = 12. Cuadruples don't
        // change the result, and the counts must already be set by consolidate.
        int apuestas = 1;
        for (int m = 0; m<dobles; m++)
            apuestas *= 2;
        for (int m = 0; m<triples; m++)
            apuestas *= 3;
        return apuestas;
    }

    /**
     * Returns true if can be a R in position m
     */
    public boolean hayR(int m) {
        // m must be between 0 and 15. The hay checks test whether the position's string contains
        // that sign.
        if (signos[m]!= null && signos[m].contains("R"))
            return true;
        return false;
    }

    /**
     * Returns true if can be a 1 in position m
     */
    public boolean hay1(int m) {
        if (signos[m]!= null && signos[m].contains("1"))
            return true;
        return false;
    }

    /**
     * Returns true if can be a X in position m
     */
    public boolean hayX(int m) {
        if (signos[m]!= null && signos[m].contains("X"))
            return true;
        return false;
    }

    /**
     * Returns true if can be a 2 in position m
     */
    public boolean hay2(int m) {
        if (signos[m]!= null && signos[m].contains("2"))
            return true;
        return false;
    }

    /**
     * Returns true if the columna is easy (no dobles no triples)
     */
    public boolean esSencilla() {
        // Calls consolidate first so the counts match the current signos, which also rewrites
        // columna as a side effect.
        consolidate();
        return (dobles==0 && triples == 0 && cuadruples == 0);
    }

    /**
     * Returns the columna for export
     */
    public String exportedString() {
        StringBuilder builder = new StringBuilder();
        // The 16 positions are joined with no separator, so multi-sign positions run together.
        for (int a = 0; a < 16; a++) {
            builder.append(signos[a]);
        }
        return builder.toString();
    }

    /**
     * Returns true if all the 15 signos are filled
     */
    public boolean isComplete() {
        // Only positions 0 to 14 are checked; position 15 may be empty.
        for (int a = 0; a < 15; a++) {
            if (signos[a] == null || signos[a].isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns "" when there is no estimation; otherwise it builds five lines for 14 down to 10
     * hits.
     */
    public String calculateEstimation() {
        Estimation e = getEstimation();
        if (e == null)
            return "";
        // Removing a final ".0" prints whole amounts without a decimal, e.g. 1500.0 becomes "1500".
        String text = "14 aciertos: " + String.valueOf(e.premio14).replaceAll("\\.0$","") + " €\n";
        text += "13 aciertos: " + String.valueOf(e.premio13).replaceAll("\\.0$","") + " €\n";
        text += "12 aciertos: " + String.valueOf(e.premio12).replaceAll("\\.0$","") + " €\n";
        text += "11 aciertos: " + String.valueOf(e.premio11).replaceAll("\\.0$","") + " €\n";
        text += "10 aciertos: " + String.valueOf(e.premio10).replaceAll("\\.0$","") + " €";
        return text;
    }

    /**
     * Returns a estimation for a column of 14 matches
     */
    public Estimation getEstimation() {
        // The key is made from the first 14 dash parts of columna with no separators. If columna
        // has fewer than 14 parts, an empty string is passed.
        EstimationData ed = new EstimationData(Data.qdDisp);
        String[] split = columna.split("-");
        StringBuilder builder = new StringBuilder();
        if (split.length >= 14) {
            for (int a = 0; a < 14; a++) {
                builder.append(split[a]);
            }
        }
        return ed.getEstimation(builder.toString());
    }

    /**
     * Builds every single-sign column over the first 14 positions, skipping R. Each position
     * multiplies the list by its number of non-R signs. For example, one "1X" position among
     * single signs gives 2 strings. A position that is "" or only "R" makes the result empty.
     */
    public ArrayList<String> expandir() {
        ArrayList<String> expansion = new ArrayList<String>();
        expansion.add("");
        ArrayList<String> expansionAux;
        for (int a=0; a<14; a++) {
            expansionAux = new ArrayList<String>();
            for (String str: expansion) {
                for (int x=0; x<signos[a].length(); x++) {
                    if (signos[a].charAt(x) != 'R') {
                        expansionAux.add(str + signos[a].charAt(x));
                    }
                }
            }
            expansion = expansionAux;
        }
        return expansion;
    }

    /**
     * Joins the first 14 positions with no separator, so multi-sign positions run together.
     */
    public String getString14() {
        StringBuilder str = new StringBuilder();
        for (int a=0; a<14; a++) {
            str.append(signos[a]);
        }
        return str.toString();
    }
}
