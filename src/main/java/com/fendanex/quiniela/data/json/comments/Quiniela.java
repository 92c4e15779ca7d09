/*
 * Holds an id, timestamp, userid, user, data string, p and name. compareTo puts the newest first
 * and entries whose when is 0 last, the same order Comment uses.
 */
package com.fendanex.quiniela.data.json.comments;

public class Quiniela implements Comparable<Quiniela> {
    public long id;
    public long when;
    public String userid;
    public String user;
    public String data;
    public String p;
    public String name;

    @Override
    public int compareTo(Quiniela another) {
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

}
