/*
 * Holds a past fixture result as raw strings and converts them for display: season label, score,
 * month-year date and Competition. compareTo sorts by date, oldest first.
 */
package com.fendanex.quiniela.data.json.boleto;

import com.fendanex.quiniela.data.Competition;
import com.fendanex.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonHistoricalResult implements Comparable<JsonHistoricalResult> {
    public String temp;
    public String fecha;
    public String comp;
    public String s1x2;
    public String g_h;
    public String g_a;


    public String getTemporada() {
        // Four characters split into two years, e.g. 1516 becomes 2015/2016; other lengths are
        // returned unchanged.
        if (temp != null && temp.length() == 4) {
            return "20"+temp.substring(0,2)+"/20"+temp.substring(2);
        } else {
            return temp;
        }
    }

    public String getResult() {
        if (g_h != null && g_a != null) {
            return g_h + " - " + g_a;
        } else {
            return null;
        }
    }

    public Competition getCompetition() {
        return Competition.getCompetitionFromID(comp);
    }

    public String getFecha() {
        SimpleDateFormat f1 = new SimpleDateFormat("yyyyMMdd");
        // Null or unparseable dates give an empty string, never null.
        if (fecha == null) return "";

        try {
            Date date = f1.parse(fecha);
            return TimeUtils.MesAnyo(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }


    @Override
    public int compareTo(JsonHistoricalResult o) {
        // Undated results sort first; for yyyyMMdd strings, plain string order equals date order.
        if (this.fecha == null) return o.fecha == null ? 0 : -1;
        if (o.fecha == null) return 1;
        return this.fecha.compareTo(o.fecha);
    }
}
