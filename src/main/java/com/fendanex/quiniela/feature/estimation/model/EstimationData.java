package com.fendanex.quiniela.feature.estimation.model;

import com.fendanex.quiniela.data.QuinielaData;

/**
 * Estimates the prize of a winning column from the jornada's takings and the share of the public's
 * bets on each sign (percLAE): the expected number of columns with 14, 13, ... 10 hits is the
 * number of columns sold times the chance that a column played as the public plays has that many
 * hits, and each tier's pool is shared with one winner more (ours), as KQuiniela does.
 */
public class EstimationData {
    /** Price of one column, in euros. */
    public static final double PRECIO_COLUMNA = 0.75;
    /** Share of the takings for 14, 13, 12, 11 and 10 hits (KQuiniela's figures). */
    private static final double[] REPARTO = {0.16, 0.075, 0.075, 0.075, 0.075};

    private final QuinielaData qd;
    private final double recaudacion;

    public EstimationData(QuinielaData qd) {
        this.qd = qd;
        this.recaudacion = parseEuros(qd == null ? null : qd.recaudacion);
    }

    /** "1.234.567,89" (or a plain number) as euros; 0 when absent or unreadable. */
    static double parseEuros(String s) {
        if (s == null) return 0;
        String t = s.replace("€", "").trim();
        if (t.contains(",")) t = t.replace(".", "").replace(",", ".");
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The estimation for a winning column of 14 signs (1, X or 2); null for anything else. */
    public Estimation getEstimation(String col14) {
        if (qd == null || col14 == null || !col14.matches("[1X2]{14}")) return null;
        // dist[h]: chance that a column played as the public plays has h hits
        double[] dist = new double[15];
        dist[0] = 1;
        for (int i = 0; i < 14; i++) {
            double p = share(i, col14.charAt(i));
            for (int h = i + 1; h >= 0; h--) {
                dist[h] = dist[h] * (1 - p) + (h > 0 ? dist[h - 1] * p : 0);
            }
        }
        double columnas = recaudacion / PRECIO_COLUMNA;
        double[] premios = new double[5];
        for (int t = 0; t < 5; t++) {
            double acertantes = columnas * dist[14 - t];
            premios[t] = Math.rint(recaudacion * REPARTO[t] / (acertantes + 1) * 100.0) / 100.0;
        }
        Estimation e = new Estimation();
        e.premio14 = premios[0];
        e.premio13 = premios[1];
        e.premio12 = premios[2];
        e.premio11 = premios[3];
        e.premio10 = premios[4];
        return e;
    }

    /** Share of the public's bets on that sign of match i, from 0 to 1; an even third when unknown. */
    private double share(int i, char sign) {
        double total = qd.percLAE1[i] + qd.percLAEX[i] + qd.percLAE2[i];
        if (total <= 0) return 1.0 / 3;
        double v = sign == '1' ? qd.percLAE1[i] : sign == 'X' ? qd.percLAEX[i] : qd.percLAE2[i];
        return v / total;
    }

    /**
     * The range of estimations over every way the matches not yet finished can end: remaining has
     * the sign of each finished match and a blank for the others.
     */
    public EstimationRange getEstimationRange(String remaining) {
        EstimationRange range = new EstimationRange();
        if (remaining == null || remaining.length() < 14) return range;
        addCombinations(range, remaining.substring(0, 14).toCharArray(), 0);
        return range;
    }

    private void addCombinations(EstimationRange range, char[] col, int from) {
        for (int i = from; i < 14; i++) {
            if (col[i] == ' ') {
                for (char s : new char[]{'1', 'X', '2'}) {
                    col[i] = s;
                    addCombinations(range, col, i + 1);
                }
                col[i] = ' ';
                return;
            }
        }
        Estimation e = getEstimation(new String(col));
        if (e != null) range.addEstimation(e);
    }
}
