/*
 * Holds an upcoming match: its position, home and away teams, date and date text. signo starts as
 * a single space.
 */
package com.fendanex.quiniela.data;

import java.util.Date;

public class ProximoPartido {

    public int pos;
    public Date date;
    public String dateStr;
    public String signo = " ";
    public String home;
    public String away;

    public ProximoPartido(int pos, String home, String away, Date date, String dateStr) {
        this.pos = pos;
        this.home = home;
        this.away = away;
        this.date = date;
        this.dateStr = dateStr;
    }
}
