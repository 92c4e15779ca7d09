/*
 * Holds one match event split into home and away columns, with a minute label, an action and
 * player names for each side, and an optional score. One constructor maps a MatchEvent onto the
 * side given by team. The other parses a flat token list in order and switches from home to away
 * after a score or a leading action.
 */
package com.fendanex.models;

import android.util.Log;

import java.util.ArrayList;

public class MatchAction {
    public String actionAway;
    public String actionHome;
    public ArrayList<String> awayPlayers;
    public ArrayList<String> homePlayers;
    public String minute;
    public String result;

    public MatchAction(MatchEvent event, String team) {
        this.homePlayers = new ArrayList<>();
        this.actionHome = "";
        this.result = "";
        this.awayPlayers = new ArrayList<>();
        this.actionAway = "";
        // Minute 45 with extra 2 gives "45'+2"; an extra of 0 or less gives "45'".
        this.minute = event.getMinute() + "'" + (event.getExtra() > 0 ? "+" + event.getExtra() : "");
        // Home only when the event's team equals team; the scorer, then the assister, is added,
        // and empty names are skipped.
        if (team.equals(event.getTeam())) {
            this.actionHome = event.getType();
            if (!event.getPlayer().isEmpty()) {
                this.homePlayers.add(event.getPlayer());
            }
            if (!event.getAssist().isEmpty()) {
                this.homePlayers.add(event.getAssist());
                return;
            }
            return;
        }
        this.actionAway = event.getType();
        if (!event.getPlayer().isEmpty()) {
            this.awayPlayers.add(event.getPlayer());
        }
        if (!event.getAssist().isEmpty()) {
            this.awayPlayers.add(event.getAssist());
        }
    }

    public MatchAction(ArrayList<String> rawData) {
        this.homePlayers = new ArrayList<>();
        this.actionHome = "";
        this.result = "";
        this.awayPlayers = new ArrayList<>();
        this.actionAway = "";
        ArrayList<String> players = new ArrayList<>();
        boolean isHome = true;
        while (!rawData.isEmpty()) {
            // Tokens are taken from the front, so the caller's list ends up empty. A token with an
            // apostrophe is read as the minute before any other test.
            String data = rawData.remove(0);
            if (data.contains("'")) {
                this.minute = data;
            } else if (data.startsWith("Football")) {
                // Trace ["10'","P1","Football goal","1 - 0"]: P1 is gathered, the action gives it
                // to home, and the score then sets isHome false. If no players are pending, the
                // action goes to away at once.
                if (!players.isEmpty()) {
                    if (isHome) {
                        this.actionHome = data;
                        this.homePlayers = players;
                        players = new ArrayList<>();
                    } else {
                        this.actionAway = data;
                        this.awayPlayers = players;
                        players = new ArrayList<>();
                    }
                } else {
                    this.actionAway = data;
                    isHome = false;
                }
            } else if (data.contains(" - ")) {
                this.result = data;
                isHome = false;
            } else if (!"(Assist)".equals(data)) {
                players.add(data);
            } else {
                Log.d("MatchAction", "Assist");
            }
        }
        if (!players.isEmpty()) {
            if (isHome) {
                this.homePlayers = players;
            } else {
                this.awayPlayers = players;
            }
        }
    }

    @Override // java.lang.Object
    public String toString() {
        return "[" + this.minute + "] [" + this.actionHome + " -> " + this.homePlayers + "] [" + this.result + "] [" + this.actionAway + " -> " + this.awayPlayers + "]";
    }
}
