/*
 * Holds one fixture as raw strings and converts them on demand: result text, six percentages as
 * doubles, a decrypted link and a Date. Missing or malformed percentages read as 0 and a malformed
 * date as null, rather than throwing.
 */
package com.fendanex.quiniela.data.json.boleto;

import com.fendanex.utils.Security;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class JsonPartido {
    public String fecha;
    public String hora;
    public String dia;
    public String comp;
    public String h;
    public String a;
    public String pj1;
    public String pjX;
    public String pj2;
    public String p1;
    public String pX;
    public String p2;
    public String g_h;
    public String g_a;
    public String st;
    public String result;
    public String link;
    public String tv;
    public String pos;
    public JsonVenue venue;
    public List<JsonHistoricalResult> hist;
    public String quini_d;
    public String s1x2;

    private Date date;


    /**
     * An explicit result wins; otherwise goals 2 and 1 give "2 - 1", and a missing goal gives
     * null.
     */
    public String getResult() {
        if (result != null) {
            return result;
        }
        if (g_h != null && g_a != null) {
            return g_h + " - " + g_a;
        } else {
            return null;
        }
    }

    /**
     * Null or non-numeric text reads as 0, e.g. "45.5" gives 45.5 and "-" gives 0; the other five
     * getters work the same way.
     */
    public double getP1() {
        double result = 0;
        if (p1 != null) {
            try {
                result = Double.parseDouble(p1);
            } catch (NumberFormatException e) {
                // No tiene porcentajes
            }
        }
        return result;
    }
    public double getPX() {
        double result = 0;
        if (pX != null) {
            try {
                result = Double.parseDouble(pX);
            } catch (NumberFormatException e) {
                // No tiene porcentajes
            }
        }
        return result;
    }
    public double getP2() {
        double result = 0;
        if (p2 != null) {
            try {
                result = Double.parseDouble(p2);
            } catch (NumberFormatException e) {
                // No tiene porcentajes
            }
        }
        return result;
    }

    public double getPJ1() {
        double result = 0;
        if (pj1 != null) {
            try {
                result = Double.parseDouble(pj1);
            } catch (NumberFormatException e) {
                // No tiene porcentajes
            }
        }
        return result;
    }
    public double getPJX() {
        double result = 0;
        if (pjX != null) {
            try {
                result = Double.parseDouble(pjX);
            } catch (NumberFormatException e) {
                // No tiene porcentajes
            }
        }
        return result;
    }
    public double getPJ2() {
        double result = 0;
        if (pj2 != null) {
            try {
                result = Double.parseDouble(pj2);
            } catch (NumberFormatException e) {
                // No tiene porcentajes
            }
        }
        return result;
    }


    /**
     * Checks presence only, not that the values parse; a present non-numeric value still reads as
     * 0.
     */
    public boolean percentageDefined() {
        return p1 != null && pX != null && p2 != null;
    }

    public boolean percentageJugadoDefined() {
        return pj1 != null && pjX != null && pj2 != null;
    }

    public String getLink() {
        if (this.link == null) {
            return null;
        }
        // Decrypts on every call with Security.decrypt and a constant second argument; nothing is
        // cached.
        return Security.decrypt(link, "LINK_DECRYPTION_KEY_PLACEHOLDER");
    }

    public Date getDate() {
        if (this.fecha == null) return null;
        try {
            // fecha must be yyyyMMdd and hora HH:mm, joined by a space; without hora the time
            // defaults to 12:00, noon.
            DateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.ENGLISH);
            String f = this.fecha;
            if (this.hora != null) {
                f += " " + this.hora;
            } else {
                f += " " + "12:00";
            }
            return format.parse(f);
        } catch (ParseException e) {
            // Malformed input is logged and falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    // Partido que no pertenece a la quiniela
    public boolean isNoQuini() {
        // Only the nullness of quini_d is tested, not its content.
        return quini_d == null;
    }

}
