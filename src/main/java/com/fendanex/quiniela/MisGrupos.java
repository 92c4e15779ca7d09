/*
 * Lists the user's groups and pending invitations, and creates new groups. Each onResume fetches
 * the group list from a web service using the user's key and id. setGroupsDataLoaded parses the
 * JSON on the UI thread, merges it into the shared Grupo.groupList with Grupo.consolidate,
 * rebuilds the rows and persists them with Grupo.save. Creating a group goes down the same path,
 * because the create response is parsed as a group list. Member rows open GrupoDetail, and
 * invitation rows ask the user to accept or reject through APIActions.
 */
package com.fendanex.quiniela;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendanex.quiniela.data.APIActions;
import com.fendanex.quiniela.data.Grupo;
import com.fendanex.quiniela.data.UnreadMessages;
import com.fendanex.quiniela.data.json.comments.Comment;
import com.fendanex.quiniela.imageprocessor.DynamicImageLoader;
import com.fendanex.quiniela.network.Net;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.Authentication;
import com.fendanex.utils.TimeUtils;
import com.fendanex.quiniela.network.NetStatus;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MisGrupos extends QuinielaActivity {

    private static final String TAG = "MisGrupos";
    LinearLayout container;
    /**
     * _KEY_ and _USERID_ are replaced before the request; the create URL also has _NAME_.
     */
    private static final String URL_GET_GROUPS = "https://groups.example/q/comments/gr_gg.php?apikey=API_KEY_PLACEHOLDER&key=_KEY_&userid=_USERID_";
    private static final String URL_GROUP_CREATE = "https://groups.example/q/comments/gr_cg.php?apikey=API_KEY_PLACEHOLDER&key=_KEY_&name=_NAME_&userid=_USERID_";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.mis_grupos, "GRUPOS", true, true);

        Grupo.init();

        container = (LinearLayout) findViewById(R.id.container);

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mis_grupos, menu);
        return true;
    }

    /**
     * Fetches again on each resume, so returning from a group or an invitation action shows fresh
     * data.
     */
    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    public void update(){
        getGroups();
        overrideFonts();
    }

    /**
     * Makes two passes over Grupo.groupList: rows for member groups first, then a header and
     * invitation rows if any group is an invitation. vacio turns false for any group in the list,
     * whether or not it produced a row.
     */
    private void addGrupos(){
        Log.d(TAG, "[GROUPS] addGrupos");
        // Clears earlier rows so that repeated updates do not duplicate them.
        container.removeAllViews();
        boolean vacio = true;
        boolean hayInvitaciones = false;
        for (Grupo g : Grupo.groupList){
            if (g.isUser()) {
                addGrupo(g);
            }
            if (g.isInvited()){
                hayInvitaciones = true;
            }
            vacio = false;
        }
        if (hayInvitaciones){
            addHeader("Invitaciones pendientes");
            for (Grupo g : Grupo.groupList){
                if (g.isInvited()) {
                    addInvitation(g);
                }
                vacio = false;
            }
        }
        final View nohayquinielas = findViewById(R.id.no_hay_quinielas_label);
        if (!vacio){
            nohayquinielas.setVisibility(View.GONE);
        }
        else{
            nohayquinielas.setVisibility(View.VISIBLE);
        }
        overrideFonts();
    }
    private void addHeader(String titulo){
        LinearLayout header = (LinearLayout)getLayoutInflater().inflate(R.layout.header_title, container, false);
        TextView titleTV = (TextView) header.findViewById(R.id.titulo);
        titleTV.setText(titulo);
        container.addView(header);
        overrideFonts();

    }


    private void addGrupo(final Grupo g) {
        LinearLayout grupo = (LinearLayout)getLayoutInflater().inflate(R.layout.grupo, container, false);
        ImageView picture = (ImageView) grupo.findViewById(R.id.image);
        TextView titileTV = (TextView) grupo.findViewById(R.id.title);
        TextView subtitle1TV = (TextView) grupo.findViewById(R.id.subtitle1);
        TextView subtitle2TV = (TextView) grupo.findViewById(R.id.subtitle2);
        TextView unreadTV = (TextView) grupo.findViewById(R.id.unread);
        ImageView silentIV = (ImageView) grupo.findViewById(R.id.silent);

        DynamicImageLoader.load(g.picture, picture);
        titileTV.setText(g.name);
        Log.d(TAG, "[GROUPS] Grupo "+g.name);
        if (g.lastMessages!=null) {
            Log.d(TAG, "[GROUPS] Mensajes: " + g.lastMessages.size());
            for (Comment c : g.lastMessages){
                // Comments newer than lmRead are handed to UnreadMessages before getUnread counts
                // for this group. With lmRead 100 and comments at 90 and 120, only the one at 120
                // is added.
                if (c.when > g.lmRead){
                    UnreadMessages.addComment(c);
                }
            }
        }
        else{
            Log.d(TAG, "[GROUPS] LastMessages is null");
        }
        subtitle1TV.setText(g.getMembersString());
        subtitle2TV.setText("");
        // Elapsed time is shown only for a positive timestamp; zero leaves the line empty.
        if (g.lastmessageReceived > 0){
            subtitle2TV.setText(TimeUtils.getElapsedTimeHumanReadable(g.lastmessageReceived));
        }

        int unread = UnreadMessages.getUnread(g);
        // The badge and silent icon are only ever made visible; each row is freshly inflated, so
        // the layout's defaults apply otherwise.
        if (unread > 0){
            String unreadStr = String.valueOf(unread);
            unreadTV.setVisibility(View.VISIBLE);
            unreadTV.setText(unreadStr);
        }

        if (g.isSilent()){
            silentIV.setVisibility(View.VISIBLE);
        }

        grupo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MisGrupos.this, GrupoDetail.class);
                i.putExtra("grupo_id", g.id);
                i.putExtra("grupo_name", g.name);
                startActivity(i);
            }
        });
        container.addView(grupo);
    }

    /**
     * Invitation rows reuse the group layout without unread counting or the silent icon.
     */
    private void addInvitation(final Grupo g) {
        LinearLayout grupo = (LinearLayout)getLayoutInflater().inflate(R.layout.grupo, container, false);
        ImageView picture = (ImageView) grupo.findViewById(R.id.image);
        TextView titileTV = (TextView) grupo.findViewById(R.id.title);
        TextView subtitle1TV = (TextView) grupo.findViewById(R.id.subtitle1);
        TextView subtitle2TV = (TextView) grupo.findViewById(R.id.subtitle2);
        TextView unreadTV = (TextView) grupo.findViewById(R.id.unread);
        ImageView silentIV = (ImageView) grupo.findViewById(R.id.silent);

        DynamicImageLoader.load(g.picture, picture);
        titileTV.setText(g.name);
        Log.d(TAG, "[GROUPS] Grupo "+g.name);
        subtitle1TV.setText(g.getMembersString());
        subtitle2TV.setText("");
        if (g.lastmessageReceived > 0){
            subtitle2TV.setText(TimeUtils.getElapsedTimeHumanReadable(g.lastmessageReceived));
        }

        grupo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "¿Aceptas la invitación para el grupo " + g.name + "?";
                // Cancelar is the positive button and only closes the dialog; the neutral button
                // accepts the invitation and the negative one rejects it.
                new MaterialDialog.Builder(MisGrupos.this)
                        .content(message)
                        .typeface(boldSansTypefaceStr,sansTypefaceStr)

                        .positiveText("Cancelar")
                        .neutralText("Aceptar")
                        .onNeutral(new MaterialDialog.SingleButtonCallback(){
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                APIActions.acceptInvitation(MisGrupos.this, g);
                            }
                        })
                        .negativeText("Rechazar")
                        .onNegative(new MaterialDialog.SingleButtonCallback(){
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                APIActions.rejectInvitation(MisGrupos.this, g);
                            }
                        })
                        .show();
            }
        });
        container.addView(grupo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_add:
                newGroup();
                break;
        }
        return true;
    }


    /**
     * Asks for a name. A null input or one shorter than 3 characters, such as "ab", gets a message
     * and no request; otherwise createGroup runs.
     */
    public void newGroup(){
        new MaterialDialog.Builder(this)
                .content("Nombre del Grupo")
                .typeface(boldSansTypefaceStr,sansTypefaceStr)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (input == null || input.length() < 3){
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(MisGrupos.this);
                            builder
                                    .content("El nombre del grupo es demasiado corto.")
                                    .typeface(boldSansTypefaceStr,sansTypefaceStr)
                                    .show();
                        }
                        else{
                            createGroup(input.toString());
                        }
                    }})
                .show();
    }

    private void createGroup(String groupName){
        String userid = Authentication.getUserId();
        // Only the group name is URL-encoded, so spaces or & in it stay inside the parameter.
        String url = URL_GROUP_CREATE.replace("_KEY_", Authentication.getKey()).replace("_USERID_", userid).replace("_NAME_", Uri.encode(groupName));
        showProgressBar();
        // A successful response is parsed as the group list through setGroupsDataLoaded.
        Net.Companion.getInstance().getAsync(url, (url1, response, status) -> {
            hideProgressBar();
            // A failed create shows nothing beyond hiding the progress
            // bar.
            if (status.getStatus() == NetStatus.SUCCESS){
                setGroupsDataLoaded(response);
            }
        });

    }

    /**
     * Failures are only logged, and the list keeps its previous rows.
     */
    private void getGroups(){
        String userid = Authentication.getUserId();
        String url = URL_GET_GROUPS.replace("_KEY_", Authentication.getKey()).replace("_USERID_", userid);
        showProgressBar();
        Net.Companion.getInstance().getAsync(url, (url12, response, status) -> {
            hideProgressBar();
            if (status.getStatus() == NetStatus.SUCCESS){
                setGroupsDataLoaded(response);
            }
            else{
                Log.d(TAG, "[GROUPS] Comments not found:" + url + " " + status.getError());
            }
        });
    }
    /**
     * Synchronized on the activity, while the real work is posted to the UI thread. A null parse
     * result, as Gson returns for an empty body, leaves the list untouched.
     */
    public synchronized void setGroupsDataLoaded(final String json) {

        // Do the below on the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run(){
                Log.d(TAG, "[GROUPS] setGroupsDataLoaded");

                Gson gson = new Gson();
                Type collectionType = new TypeToken<ArrayList<Grupo>>(){}.getType();

                ArrayList<Grupo> groups = gson.fromJson(json, collectionType);
                if (groups == null){
                    return;
                }

                Log.d(TAG, "[GROUPS] Groups processed: " + groups.size());
                // consolidate must come before addGrupos, which reads Grupo.groupList; the merged
                // list is saved afterwards.
                Grupo.consolidate(groups);
                addGrupos();
                Grupo.save();
            }
        });
    }
}
