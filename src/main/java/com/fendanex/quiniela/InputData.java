/*
 * Holds one match row of a pool ticket: team names, the player's pick, the actual result and pick
 * percentages, and turns them into drawable ids for each cell. The pick is either given as R/1/X/2
 * flags, which also build betText, or as a ready betText with every flag false. getDrawable1,
 * getDrawableX and getDrawable2 choose a plain or marked image by whether that sign was picked and
 * whether it matches the result. getDrawableQG does the same for two-character results, where each
 * position is 0, 1, 2 or M.
 */
package com.fendanex.quiniela;

public class InputData {
    public String texto1;
    public String home;
    public String away;
    public String betText;
    public boolean red;
    public boolean uno;
    public boolean equis;
    public boolean dos;
    public String resultado;
    public double porcentaje1;
    public double porcentajex;
    public double porcentaje2;
    /**
     * These are filled only by setLAEData and stay 0.0 until it is called.
     */
    public double porcentajeLAE1, porcentajeLAEx, porcentajeLAE2;

    public InputData(String texto1, String home, String away, boolean red, boolean uno, boolean equis, boolean dos, String resultado, double p1, double px, double p2) {
        this.texto1 = texto1;
        this.home = home;
        this.away = away;
        this.red = red;
        this.uno = uno;
        this.equis = equis;
        this.dos = dos;
        this.resultado = resultado;
        this.porcentaje1 = p1;
        this.porcentajex = px;
        this.porcentaje2 = p2;
        // betText joins the picked signs in the order R, 1, X, 2; for example uno and dos true
        // give "12", and no flags give an empty string.
        betText = "";
        if (red) betText+="R";
        if (uno) betText+="1";
        if (equis) betText+="X";
        if (dos) betText+="2";
    }

    /**
     * All flags are false, so getDrawableR, 1, X and 2 show no pick marks; getDrawableQG reads
     * betText directly.
     */
    public InputData(String texto1, String home, String away, String betText, String result, double p1, double px, double p2) {
        this.texto1 = texto1;
        this.home = home;
        this.away = away;
        this.red = false;
        this.uno = false;
        this.equis = false;
        this.dos = false;
        this.resultado = result;
        this.porcentaje1 = p1;
        this.porcentajex = px;
        this.porcentaje2 = p2;
        this.betText = betText;
    }

    private boolean isMultiple(boolean isRed, boolean isUno, boolean isEquis) {
        if ((this.uno)&&(equis)) return true;
        else if ((this.uno)&&(dos)) return true;
        else if ((equis)&&(dos)) return true;
        else return false;
    }

    public int getDrawableR() {
        if (red) return R.drawable.qrx; else return R.drawable.qr;
    }

    public int getDrawable1() {
        // Suffix f marks the result, x marks the pick and xf marks both; for example resultado "1"
        // with uno true gives q1xf, and with uno false gives q1f.
        if ("1".equals(resultado)) {
            //1f 1xf
            if (uno) return R.drawable.q1xf; else return R.drawable.q1f;
        } else {
            if (uno) return R.drawable.q1x; else return R.drawable.q1;
        }
    }

    public int getDrawableX() {
        if ("X".equals(resultado)) {
            if (equis) return R.drawable.qxxf; else return R.drawable.qxf;
        } else {
            if (equis) return R.drawable.qxx; else return R.drawable.qx;
        }
    }

    public int getDrawable2() {
        if ("2".equals(resultado)) {
            if (dos) return R.drawable.q2xf; else return R.drawable.q2f;
        } else {
            if (dos) return R.drawable.q2x; else return R.drawable.q2;
        }
    }

    public int[] getDrawableQG() {  //Long list
        int result[] = new int[8];     // 2 positions x 4 options = 8 images
        int plain[] = {R.drawable.qg0, R.drawable.qg1, R.drawable.qg2, R.drawable.qgm};
        int marked[] = {R.drawable.qg0x, R.drawable.qg1x, R.drawable.qg2x, R.drawable.qgmx};
        int result_mark[] = {R.drawable.qg0f, R.drawable.qg1f, R.drawable.qg2f, R.drawable.qgmf};
        int bet_mark_result_mark[] = {R.drawable.qg0xf, R.drawable.qg1xf, R.drawable.qg2xf, R.drawable.qgmxf};
        String equals[] = new String[4]; equals[0] = "0"; equals[1] = "1"; equals[2] = "2"; equals[3] = "M";
        String resultFirstLetter = ""; String resultSecondLetter = "";
        // Only strings of exactly two characters are split; otherwise both letters stay empty, no
        // option matches, and all eight images stay plain.
        if ((resultado!=null)&&(resultado.length()==2)) { resultFirstLetter = resultado.substring(0,1); resultSecondLetter = resultado.substring(1,2); }
        String betFirstLetter = ""; String betSecondLetter = "";
        if ((betText!=null)&&(betText.length()==2)) { betFirstLetter = betText.substring(0,1); betSecondLetter = betText.substring(1,2); }

        // Later checks override earlier ones: the pick mark replaces the result mark, and the
        // combined mark replaces both. For resultado "1M" and betText "10", index 1 gets qg1xf
        // here.
        for (int i = 0; i < 4; i++) {
            result[i] = plain[i];
            //Marcamos el resultado
            if (equals[i].equals(resultFirstLetter)) {
                result[i] = result_mark[i];
            }
            //Marcamos la apuesta
            if (equals[i].equals(betFirstLetter)) {
                result[i] = marked[i];
            }
            //marcamos los dos
            if ((equals[i].equals(betFirstLetter))&&(equals[i].equals(resultFirstLetter))) {
                result[i] = bet_mark_result_mark[i];
            }
        }
        // Indexes 4 to 7 hold the second position; with resultado "1M" and betText "10", index 7
        // gets qgmf and index 4 gets qg0x.
        for (int i = 0; i < 4; i++) {
            result[i+4] = plain[i];
            //Marcamos el resultado
            if (equals[i].equals(resultSecondLetter)) {
                result[i + 4] = result_mark[i];
            }
            //Marcamos la apuesta
            if (equals[i].equals(betSecondLetter)) {
                result[i + 4] = marked[i];
            }
            //marcamos los dos
            if ((equals[i].equals(betSecondLetter))&&(equals[i].equals(resultSecondLetter))) {
                result[i + 4] = bet_mark_result_mark[i];
            }
        }
        return result;
    }

    public String getResultado() {
        return resultado;
    }

    public void setLAEData(double porcentajeLAE1, double porcentajeLAEx, double porcentajeLAE2) {
        this.porcentajeLAE1 = porcentajeLAE1;
        this.porcentajeLAEx = porcentajeLAEx;
        this.porcentajeLAE2 = porcentajeLAE2;
    }

    public String getHome() {
        return home;
    }

    public String getAway() {
        return away;
    }
}
