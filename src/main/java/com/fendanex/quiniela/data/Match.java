/*
 * Points at one fixture in a QuinielaData by index and sorts matches by date, with undated matches
 * first. text(), image() and imageLive() read qd's arrays each time they are called, so they
 * reflect later changes to qd.
 */
package com.fendanex.quiniela.data;

import com.fendanex.quiniela.R;
import com.fendanex.utils.TimeUtils;

import java.util.Date;

public class Match implements Comparable<Match> {

    Date date;
    String text = "";
    QuinielaData qd;
    int index;
    Competition c;

    public Match(Date date, QuinielaData qd, int index) {
        this.date = date;
        this.qd = qd;
        this.index = index;
        c = qd.comp[index];
        // This field is built once here, while text() rebuilds the string on every call.
        text = qd.homeTeam[index] + " - " + qd.awayTeam[index];
    }

    @Override
    public int compareTo(Match other) {
        if (date == null && other.date == null)
            return 0;
        if (date == null)
            return -1;
        if (other.date == null)
            return 1;
        if (date.after(other.date))
            return 1;
        if (date.before(other.date))
            return -1;
        return 0;
    }

    /**
     * Returns the text
     * @return Returns the text
     */
    public String text() {
        String text = qd.homeTeam[index] + " - " + qd.awayTeam[index];
        // A status containing ':' means the match hasn't started. The start time from inicio is
        // shown when present; otherwise the status itself is shown.
        if (qd.statusSimp[index].contains(":")) {
            if (qd.inicio[index] != null)
                text += " (" + TimeUtils.DiaHoraMinuto(qd.inicio[index]) + ")";
            else
                text += " (" + qd.statusSimp[index] + ")";
        } else {
            text += " (" + qd.statusSimp[index] + ")";
        }
        return text;
    }

    public int image() {
        return qd.comp[index].imgResource;
    }

    public int imageLive() {
        if (isLive())
            return R.drawable.f_live;
        else
            return android.R.color.transparent;
    }

    private boolean isLive() {
        // Live means started and not finished: any status without ':' other than "F".
        if (qd.statusSimp[index].contains(":"))
            return false;
        return !"F".equals(qd.statusSimp[index]);
    }

}
