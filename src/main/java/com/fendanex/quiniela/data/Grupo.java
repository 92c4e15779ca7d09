/*
 * Represents a chat group and keeps the user's groups in the static groupList, which Storage saves
 * under "groupList". init loads the list once; getGrupo and isAdminOnAnyGroup call it when the
 * list is null. consolidate swaps in a fresh list and carries over the read state. setAllRead and
 * setLastMessageReceived update an entry and save the list. Mute flags are stored separately under
 * "silented_" plus the id. compareTo puts groups with recent messages first.
 */
package com.fendanex.quiniela.data;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fendanex.quiniela.data.json.comments.Comment;
import com.fendanex.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class Grupo implements Comparable<Grupo> {

    /**
     * Shared by all callers and null until init runs; getAdminGroups reads it without calling
     * init.
     */
    public static ArrayList<Grupo> groupList;
    public String id;
    public String name;
    /**
     * This count is separate from memberList. getMembersString prints this field, while getMembers
     * returns memberList's size.
     */
    public int members;
    public String role;
    public String picture;
    public String owner;
    public String ownerName;
    public ArrayList<Miembro> memberList;
    public ArrayList<Comment> lastMessages;
    /**
     * The last message time the user has read; setAllRead copies lastmessageReceived into it.
     */
    public long lmRead;
    public int unread;
    public long lastmessageReceived;
    /**
     * Stored in seconds; getInfoString multiplies it by 1000 to build the Date.
     */
    public long created;

    private final static String ROLE_ADMIN = "A";
    private final static String ROLE_USER = "U";
    private final static String ROLE_INVITED = "I";

    private static final String TAG = "Grupo";


    public Grupo() {
        memberList = new ArrayList<Miembro>();

    }

    public Grupo(String id, String name) {
        this.id = id;
        this.name = name;
        memberList = new ArrayList<Miembro>();
        picture = null;
    }

    public int getMembers() {
        return memberList.size();
    }

    public void setMembers(ArrayList<Miembro> memberList) {
        this.memberList = memberList;
        for (Miembro member: memberList) {
            // owner must be set before this call or ownerName is not found. If several members
            // match, the last one wins.
            if (member.userid != null && member.userid.equals(owner)) {
                ownerName = member.user;
            }
        }
    }

    public String getMembersString() {
        return String.valueOf(members) + " miembros";
    }


    public static void init() {
        // Returns early once loaded so the list isn't read again. After loading, it writes the
        // list straight back.
        if (groupList != null)
            return;
        groupList = Storage.read("groupList", null);
        if (groupList == null) {
            groupList = new ArrayList<Grupo>();
        }
        for (Grupo g: groupList) {
            Log.d(TAG, "[GROUPS] Grupo " + g.name + " LRd:" + g.lmRead+ " LRcvd:" + g.lastmessageReceived);
        }
        save();
    }

    public static void save() {
        if (groupList == null)
            return;
        Storage.write("groupList", groupList);
    }

    /**
     * Compara
     */
    @Override
    public int compareTo(Grupo other) {
        // When both groups have a positive lastmessageReceived, the newest comes first; a group
        // with one comes before a group without. Otherwise groups are ordered by name.
        if (lastmessageReceived > 0 && other.lastmessageReceived > 0) {
            // Newer comes first: with this at 200 and other at 100, Long.compare(100, 200) is
            // negative, so this sorts first.
            return Long.compare(other.lastmessageReceived, lastmessageReceived);
        } else if (lastmessageReceived > 0 || other.lastmessageReceived > 0) {
            return lastmessageReceived > 0 ? -1 : 1;
        } else {
            return name.compareTo(other.name);
        }
    }


    /**
     * Return true if the user is admin of some group
     */
    public static boolean isAdminOnAnyGroup() {
        if (groupList == null) {
            init();
        }
        for (Grupo g: groupList) {
            if (g.isAdmin()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns all admin groups
     */
    public static ArrayList<Grupo> getAdminGroups() {
        ArrayList<Grupo> adminGroups = new ArrayList<Grupo>();
        for (Grupo g: groupList) {
            if (g.isAdmin()) {
                adminGroups.add(g);
            }
        }
        return adminGroups;
    }

    /**
     * Returns the group with id
     */
    public static Grupo getGrupo(String groupid) {
        // If more than one group has the id, the last match wins.
        Grupo thisgroup = null;
        if (groupid == null)
            return null;

        if (groupList == null) {
            init();
        }
        if (groupList == null) {
            return thisgroup;
        }

        for (Grupo g: groupList) {
            if (groupid.equals(g.id))
                thisgroup = g;
        }
        return thisgroup;
    }

    /**
     * true if group is silent
     */
    public static boolean isSilent(String id) {
        // Defaults to false when no flag is stored.
        return Storage.read("silented_" + id, false);
    }

    /**
     * Returns if I am admin of this group
     */
    public boolean isAdmin() {
        return (ROLE_ADMIN.equals(role));
    }

    /**
     * Returns if I am a user of this group
     */
    public boolean isUser() {
        // True for the admin and user roles, false for invited.
        return ROLE_ADMIN.equals(role) || ROLE_USER.equals(role);
    }

    /**
     * TRUE if I am invited
     */
    public boolean isInvited() {
        return (ROLE_INVITED.equals(role));
    }

    /**
     * Returns a string containing this group information
     */
    public String getInfoString() {
        if (ownerName == null) {
            return "Creado el " + TimeUtils.DiaMesAnyo(new Date(created * 1000));
        } else {
            return "Creado por " + ownerName + " el " + TimeUtils.DiaMesAnyo(new Date(created * 1000));
        }
    }

    /**
     * Is this group silent?
     */
    public boolean isSilent() {
        return isSilent(this.id);
    }

    /**
     * Make the group silent / not notify
     */
    public void silent(boolean value) {
        if (value) {
            // Turning silence off deletes the key, so isSilent falls back to false.
            Storage.write("silented_" + this.id, true);
        } else {
            Storage.delete("silented_" + this.id);
        }
    }

    /**
     * Obtains a string containing the groups's message key
     */
    public String getGroupKey() {
        // subscribe and unsubscribe both use this "G_" plus id topic name.
        return "G_" + this.id;
    }

    /**
     * Subscribe to firebase messaging for the group
     */
    public void subscribe() {
        FirebaseMessaging.getInstance().subscribeToTopic(getGroupKey());
    }

    /**
     * Unsubscribe from topic
     */
    public void unsubscribe() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(getGroupKey());
    }

    /**
     * Sets all messages as read
     */
    public void readAll() {
        this.setAllRead();
        UnreadMessages.clearGroup(this);
    }


    /**
     * Sets the group as all read
     */
    private void setAllRead() {
        this.lmRead = this.lastmessageReceived;
        Log.d(TAG, "[GROUPS] lmRead("+ this.lmRead +")");
        // indexOf and remove use equals, which compares ids, so another instance with the same id
        // is found. Removing it and adding this one moves this instance to the end of the list.
        if (groupList.indexOf(this) > -1) {
            groupList.remove(this);
            groupList.add(this);
            Log.d(TAG, "[GROUPS] grupo encontrado");
        }else {
            Log.d(TAG, "[GROUPS] grupo no encontrado");
        }
        save();
    }

    /**
     * Sets the last message received
     */
    public void setLastMessageReceived(long val) {
        this.lastmessageReceived = val;
        Log.d(TAG, "[GROUPS] setLastMessageReceived(" + val + ")");
        if (groupList.indexOf(this) > -1) {
            // Replaces the stored entry that has the same id with this instance.
            groupList.set(groupList.indexOf(this), this);
        }
        save();
    }

    /**
     * Consolidar grupos
     */
    public static void consolidate(ArrayList<Grupo> newGroupList) {
        Log.d(TAG, "[GRUPOS] newGroupList -> " + newGroupList.size());
        for (Grupo g: newGroupList) {
            Log.d(TAG, "[GRUPOS] g.id = " + g.id);
            Log.d(TAG, "[GRUPOS] g.name = " + g.name);
            // getGrupo still searches the old groupList here. That's why lmRead and unread are
            // copied before the list is replaced.
            Grupo og = getGrupo(g.id);
            if (og != null) {
                g.lmRead = og.lmRead;
                g.unread = og.unread;
            }
        }

        Collections.sort(groupList);
        Log.d(TAG, "[GRUPOS] groupList old -> " + groupList.size());
        // The new list is sorted but not saved; save must be called to persist it.
        groupList = newGroupList;
        Collections.sort(groupList);

        Log.d(TAG, "[GRUPOS] groupList -> " + groupList.size());
    }

    @Override
    public boolean equals(Object o) {
        // Two groups are equal when their ids are equal, whatever their other fields.
        if (o instanceof Grupo) {
            return ((Grupo)o).id.equals(this.id);
        } else {
            return super.equals(o);
        }
    }
}
