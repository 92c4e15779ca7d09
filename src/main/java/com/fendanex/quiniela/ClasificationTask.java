/*
 * Downloads a standings web page for one competition and stores its rows in the local database.
 * run() only starts an asynchronous fetch of url, and on success the callback passes the page to
 * loadClasificaciones. That method splits the page into "<tr class" rows and pulls out the rank,
 * team, played, won, drawn, lost, goals, points and recent form, inserting one record per team.
 * The table type (1 total, 2 home, 3 away) comes from url's table_sub parameter. Rows under a
 * group heading go to a table named longName_group.
 */
package com.fendanex.quiniela;

import android.content.Context;
import android.util.Log;

import com.fendanex.quiniela.data.Competition;
import com.fendanex.quiniela.data.DBAdapter;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.network.Net;
import com.fendanex.utils.StringUtils;
import com.fendanex.quiniela.network.NetStatus;

import java.util.ArrayList;

/**
 * This class loads the league clasification. A Context is needed in order to
 * save the results in the database
 */
public class ClasificationTask implements Runnable {

    // Tag for logging
    private static final String TAG = "ClasificationTask";
    // Needed to open database
    private Context c;
    private String url;
    /**
     * When competition is null, rows are parsed but nothing is stored.
     */
    private Competition competition;

    /**
     * Creates a task that loads the given clasification page for a competition
     *
     */
    public ClasificationTask(Context context, String clasif, Competition competition) {
        c = context;
        url = clasif;
        this.competition = competition;
    }

    @Override
    public void run() {
        // Load clasification page asynchronously
        Net.Companion.getInstance().getAsync(url, (requestUrl, contenido, status) -> {
            // On any status other than SUCCESS only a log line is written and
            // the stored table is left as it was.
            if (status.getStatus() == NetStatus.SUCCESS) {
                loadClasificaciones(contenido);
            } else {
                Log.d(TAG, "[CLAS] Error cargando clasificaciones: " + status.getStatus());
            }
        });
    }


    public void loadClasificaciones(String aux) {

        ArrayList<String> array, equipos;

        String clas, num, nombre, p, g, e, pp, gf, gc, pts, forma, pos, organization, tableName;

        int numero;

        array = StringUtils.getArrayFromString(aux, "<tr class", "</tr>", false);

        // Example: a url containing "table_sub=away" gives 3, and one with neither parameter gives
        // 1. If both appear, away wins because it is checked last.
        int opc=1;
        if (url.contains("table_sub=home"))
            opc=2;

        if (url.contains("table_sub=away"))
            opc=3;

        // organization carries over between rows: a heading row sets it, and the team rows after
        // it use it until the next heading.
        organization = "";
        boolean begin=false;
        for (String a : array) {
            clas = StringUtils.getFromString(a, "<th class=\"participant_name", "</th>", true);
            // Example: "Group A" becomes "Grupo A". A heading whose text is just "Team" becomes
            // "", which clears the group for the rows that follow.
            if (!"".equals(clas))
                organization = StringUtils.removeHTML(clas).replace("Group", "Grupo").replace("Team","");

            clas = StringUtils.getFromString(a, "<td class=\"rank", "</td>", true);
            num = StringUtils.removeHTML(clas);
            // pos is the text in the rank cell's markup between "no " and the next quote, stored
            // as-is.
            pos=StringUtils.getFromString(clas,"no ","\"",false);

            // Rows whose rank text is empty or "#" are header rows and store nothing.
            if (!"".equals(num) && !"#".equals(num)) {

                clas = StringUtils.getFromString(a, "<td class=\"participant_name", "</td>", true);
                nombre = StringUtils.removeHTML(clas);

                clas=StringUtils.getFromString(a,"<td class=\"matches","</td>",true);
                p=StringUtils.removeHTML(clas);

                clas=StringUtils.getFromString(a,"<td class=\"wins","</td>",true);
                g=StringUtils.removeHTML(clas);

                clas=StringUtils.getFromString(a,"<td class=\"draws","</td>",true);
                e=StringUtils.removeHTML(clas);

                clas=StringUtils.getFromString(a,"<td class=\"losses","</td>",true);
                pp=StringUtils.removeHTML(clas);

                // Goals for and against, as "for:against"
                clas=StringUtils.getFromString(a,"<td class=\"goals","</td>",true);
                clas=StringUtils.removeHTML(clas);
                // Example: "45:20" gives gf "45" and gc "20".
                if (clas.contains(":")) {
                    final String[] goals = clas.split(":");
                    gf = goals[0];
                    gc = goals[1];
                } else {
                    // A goals cell without "for:against" counts as no goals.
                    gf = "0";
                    gc = "0";
                }

                clas=StringUtils.getFromString(a,"<td class=\"points","</td>",true);
                pts=StringUtils.removeHTML(clas);

                clas = StringUtils.getFromString(a, "<td class=\"form", "</td>", true);

                final DBAdapter db = Data.getDBAdapter(c);

                if (competition != null) {
                    tableName = competition.longName;

                    // Max number of form
                    int max = 5;
                    int count = 0;
                    forma = "";
                    // Only the titles of the first five counted form entries are kept. Later
                    // entries still add a letter to forma, and unused slots stay "".
                    String[] equiposForma = { "", "", "", "", "" };
                    equipos = StringUtils.getArrayFromString(clas, "<a", "</a>", true);
                    for (String a1 : equipos) {
                        // Entries containing "Next" are left out, so they add neither a letter nor
                        // a title.
                        if (!a1.contains("Next")) {
                            String formClass = StringUtils.getFromString(a1, "class=\"", "\"", false);
                            if (formClass.contains("form-w"))
                                forma += "G";
                            if (formClass.contains("form-d"))
                                forma += "E";
                            if (formClass.contains("form-l"))
                                forma += "P";
                            String title = StringUtils.getFromString(a1, "title=\"", "\"", false);
                            // HTML escapes are turned back into characters, and square brackets
                            // become angle brackets.
                            title = title.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;nbsp;"," ")
                                    .replace("[", "<").replace("]", ">");
                            if (count < max)
                                equiposForma[count] = title;
                            count++;
                        }
                    }

                    // Remove the previous table before storing the first team
                    if (!begin && !"".equals(nombre)) {
                        // Old records for longName and this opc are removed once per page, just
                        // before the first named team is stored.
                        db.removeClasificacion(competition.longName, opc);
                        begin = true;
                    }

                    if (!"".equals(organization))
                        tableName = tableName + "_" + organization;

                    // When points are missing they are worked out as three per win plus one per
                    // draw. Example: 10 wins and 4 draws give 34.
                    if ("".equals(pts))
                        pts = String.valueOf((Integer.parseInt(g) * 3) + Integer.parseInt(e));

                    // Example: a rank of "3." is stored as 3.
                    numero = Integer.parseInt(num.replace(".", ""));

                    // Every numeric cell must parse as an integer. A non-numeric value throws
                    // NumberFormatException, which ends the loop after the earlier rows were
                    // already inserted.
                    db.insertClasificacion(tableName, numero, opc, nombre,
                            Integer.parseInt(p), Integer.parseInt(g),
                            Integer.parseInt(e), Integer.parseInt(pp),
                            Integer.parseInt(gf), Integer.parseInt(gc),
                            Integer.parseInt(pts),pos,forma,equiposForma);
                }
            }
        }

    }

}
