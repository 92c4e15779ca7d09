/*
 * One user comment with a timestamp, author, text and highlight ranges. Comments sort newest
 * first, and equals and hashCode both use when, userid, user, p, m and text.
 */
package com.fendanex.quiniela.data.json.comments;

import android.util.Log;

import java.util.ArrayList;
import java.util.Objects;

public class Comment implements Comparable<Comment>{
    private static final String TAG = "Comment";
    public long id;
    public long when;
    public String user;
    public String userid;
    public String text;
    public String mentions;
    public String badges;
    public String p;

    public String m;
    public String hl;

    public ArrayList<Integer[]> getHighlights() {
        // Parses hl as comma-separated start-end pairs: "3-7,12-15" gives [3,7] and [12,15], and
        // parts without exactly one dash are skipped. A non-numeric part ends parsing, keeping the
        // pairs before it, so "1-2,x-3,4-5" gives [1,2]; null hl gives an empty list.
        ArrayList<Integer[]> result = new ArrayList<>();
        if (hl != null) {
            String[] sections = hl.split(",");
            if (sections.length != 0) {

                try {
                    for (String s : sections) {
                        String[] ss = s.split("-");
                        if (ss.length == 2) {
                            int a = Integer.parseInt(ss[0]);
                            int b = Integer.parseInt(ss[1]);
                            result.add(new Integer[]{a, b});
                        }
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "[COMMENTS] Error parseando datos: " + hl);
                }
            }
        }
        return result;
    }

    @Override
    public int compareTo(Comment another) {
        // A when of 0 counts as unset and sorts last; otherwise the newest comes first.
        if (this.when == 0 && another.when==0) {
            return 0;
        } else if (this.when == 0) {
            return 1;
        } else if (another.when == 0) {
            return -1;
        } else if (this.when > another.when) {
            return -1;
        } else if (this.when < another.when) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Comment) {
            // si son de distintos usuarios, no se han considerado los mismos
            if (this.when != ((Comment) o).when) return false;
            // A null userid or user here makes this comment unequal to every comment.
            if (this.userid == null || !this.userid.equals(((Comment) o).userid)) return false;
            if (this.user == null || !this.user.equals(((Comment) o).user)) return false;
            if (!Objects.equals(this.p, ((Comment) o).p)) return false;
            if (!Objects.equals(this.m, ((Comment) o).m)) return false;
            if (!Objects.equals(this.text, ((Comment) o).text)) return false;
            return true;
        }
        // Non-Comment arguments, null included, reach Object's identity check and so give false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // id, mentions, badges and hl take no part, as in equals.
        return Objects.hash(when, userid, user, p, m, text);
    }
}
