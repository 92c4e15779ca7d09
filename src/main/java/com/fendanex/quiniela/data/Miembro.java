/*
 * A group member. compareTo orders members by user name and puts a null argument after this one.
 * isAdmin checks for role "A".
 */
package com.fendanex.quiniela.data;

public class Miembro implements Comparable<Miembro> {

    public String groupid;
    public String userid;
    public String role;
    public String user;
    public String picture;
    public long joined;

    private static final String ROLE_ADMIN = "A";



    public Miembro() {

    }

    public int compareTo(Miembro m) {
        if (m == null)
            return -1;
        // user must be non-null on this instance.
        return user.compareTo(m.user);
    }

    /**
     * Returns if I am admin of this group
     */
    public boolean isAdmin() {
        return ROLE_ADMIN.equals(role);
    }
}
