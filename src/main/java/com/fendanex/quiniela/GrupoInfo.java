/*
 * Shows a group's profile screen: picture, name, info line, silent switch and a participant list
 * built from the server's answer, with extra controls for admins. onCreate reads the group id from
 * the launching intent, looks the group up through Grupo.getGrupo, sets the admin or member
 * controls, fills the header and then requests the member list. Member fetches, promotions and
 * removals each send a request through Net and hand the returned JSON to setMembersLoaded, which
 * redraws the list on the UI thread. Admins can also pick a new picture, which is cut to a
 * thumbnail, shown and posted to the server. Leaving or deleting the group ends the screen through
 * processCallback.
 */
package com.fendanex.quiniela;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.fendanex.quiniela.data.APIActions;
import com.fendanex.quiniela.data.Grupo;
import com.fendanex.quiniela.data.Miembro;
import com.fendanex.quiniela.imageprocessor.DynamicImageLoader;
import com.fendanex.quiniela.network.Net;
import com.fendanex.quiniela.network.NetStatus;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.Authentication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GrupoInfo extends QuinielaActivity {
    private static final String TAG = "GrupoInfo";

    /**
     * URL templates: each _NAME_ placeholder is filled with String.replace just before the
     * request, and a placeholder that no replace call targets stays in the URL as literal text.
     */
    private static final String UPLOADIMAGEURL = "https://api.example/q/comments/uploadImage.php?apikey=YOUR_API_KEY&userid=_USERID_&groupid=_GROUPID_&key=_KEY_";
    private static final String URL_GET_MEMBERS = "https://api.example/q/comments/gr_gm.php?apikey=YOUR_API_KEY&key=_KEY_&groupid=_GROUPID_";
    private static final String URL_INVITE = "http://invite.example/chats/_GROUPID_";
    private static final String URL_REMOVE_MEMBER = "https://api.example/q/comments/gr_rm.php?apikey=YOUR_API_KEY&key=_KEY_&groupid=_GROUPID_&userid=_USERID_&utri=_USERTOREMOVEID_";
    private static final String URL_MAKE_ADMIN = "https://api.example/q/comments/gr_ma.php?apikey=YOUR_API_KEY&key=_KEY_&groupid=_GROUPID_&userid=_USERID_&newadminid=_NEWADMINID_";
    LinearLayout errorPanel;
    TextView errorText;
    ImageView profileImage, edit;
    TextView nombreGrupo;
    TextView infoGrupo;
    Switch silent;
    LinearLayout participantsPanel;
    Button inviteButton, leaveButton, removeButton;
    /**
     * Group id from the launching intent; the network methods return early without a request while
     * it is null.
     */
    private String id = null;
    private String name = null;
    Grupo grupo;
    ImagePicker imagePicker;
    /**
     * Latest picked image after it has been cut to 100x100.
     */
    Bitmap imageChosen;
    Uri photoUrl;
    /**
     * Result codes that processCallback passes to setResult, so the launching screen can tell
     * whether the user left or deleted the group.
     */
    public static final int GROUP_LEFT = 101;
    public static final int GROUP_REMOVED = 102;

    @Override
    public void onCreate(Bundle savedInstanceState) { //**************** ON CREATE ***********
        super.onCreate(savedInstanceState);
        init(R.layout.group_profile, "PREFERENCIAS DE GRUPO", true, false);
        bind();

        // When the cache has no group for this id, the header and buttons stay as the layout
        // defines them; the member request still runs, but setMembersLoaded drops its result.
        id = getIntent().getStringExtra("grupo_id");
        name = getIntent().getStringExtra("grupo_name");
        grupo = Grupo.getGrupo(id);
        if (grupo!=null) {
            if (grupo.isAdmin()) {  //ADMIN
                // The picker is only created for admins, so only admins reach onImagesChosen, and
                // onActivityResult forwards picker results to this instance.
                imagePicker = new ImagePicker(this);
                imagePicker.setImagePickerCallback(new ImagePickerCallback() {
                    @Override
                    public void onImagesChosen(List<ChosenImage> images) {
                        // Only the first chosen image is used, read from the picker's thumbnail
                        // file rather than the full image.
                        if ((images.get(0)!=null)&&(images.get(0).getThumbnailPath()!=null)) {
                            File imgFile = new  File(images.get(0).getThumbnailPath());
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                            // extractThumbnail center-crops and scales to exactly 100x100, so a
                            // 400x300 thumbnail becomes its central 300x300 square shrunk to
                            // 100x100.
                            imageChosen = ThumbnailUtils.extractThumbnail(myBitmap, 100, 100);
                            // The picture is shown before the upload is sent; the upload callback
                            // only logs its outcome and never changes the view.
                            profileImage.setImageBitmap(imageChosen);
                            uploadGroupImage(imageChosen);
                            if (imageChosen!=null) Log.d(TAG, "[GROUPS] Thumbnail size: " + imageChosen.getHeight() + "x" + imageChosen.getWidth());
                            Log.d(TAG, "[GROUPS] Image chosen: " + images.get(0).toString());
                        }
                    }
                    @Override
                    public void onError(String message) {
                        Log.d(TAG, "[GROUPS] Error chosing");
                    }
                });

                profileImage.setOnClickListener((View view) -> {
                    imagePicker.pickImage();
                });
                edit.setVisibility(View.VISIBLE);
                inviteButton.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
                // Admins get the invite and delete buttons instead of leave; members get the
                // reverse.
                leaveButton.setVisibility(View.GONE);
            } else {
                //NO ADMIN
                inviteButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                leaveButton.setVisibility(View.VISIBLE);
            }
            setData(grupo);
        }
        // Runs after the role-based visibility and header data are set; participant rows added
        // later get their fonts in setMembersLoaded.
        overrideFonts(); //***************** OVERRIDE FONTS
        getMembersData();
    }

    private void bind() {
        errorPanel = findViewById(R.id.error_panel);
        errorText = findViewById(R.id.error_text);
        profileImage = findViewById(R.id.profile_image);
        nombreGrupo = findViewById(R.id.nombregrupo);
        infoGrupo = findViewById(R.id.infogrupo);
        edit = findViewById(R.id.edit);
        silent = findViewById(R.id.silent);
        participantsPanel = findViewById(R.id.participants);
        inviteButton = findViewById(R.id.invite);
        leaveButton = findViewById(R.id.leave);
        removeButton = findViewById(R.id.remove);
    }

    public void setData(Grupo grupo) {
        setPicture(profileImage, grupo.picture);
        setTitleBarText(grupo.name);
        nombreGrupo.setText(grupo.name);
        infoGrupo.setText(grupo.getInfoString());
        silent.setChecked(grupo.isSilent());
    }

    private void getMembersData() {
        if (id==null) { Log.e(TAG, "[GROUPS] Grupo no especificado"); return; }
        Authentication.getUserId();
        String key = Authentication.getKey(id);
        // Fills the group id and the key from Authentication into the template.
        String url =  URL_GET_MEMBERS.replace("_ID_", id).replace("_GROUPID_", id).replace("_KEY_", key);
        showProgressBar();
        Net.Companion.getInstance().getAsync(url, (final String requestUrl, String data, final NetStatus status) -> {
                // The progress bar is hidden before the status check, so it also disappears when
                // the request fails.
                hideProgressBar();
                // A status other than SUCCESS is a failed request. The participants panel keeps whatever it
                // showed before, and no error is displayed.
                if (status.getStatus() != NetStatus.SUCCESS) {
                    return;
                }
                // setMembersLoaded switches to the UI thread itself, so this callback may run on
                // any thread.
                setMembersLoaded(data);
        });
    }

    /**
     * synchronized only covers posting the Runnable; parsing and drawing happen later on the UI
     * thread.
     */
    public synchronized void setMembersLoaded(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "[GROUPS] setMembersLoaded");
                // With no cached group there is nothing to show the members in.
                if (grupo == null) return;
                Gson gson = new Gson();
                Type myArrayListMember = new TypeToken<ArrayList<Miembro>>(){}.getType();
                // The response is read as a JSON array of Miembro objects.
                ArrayList<Miembro> members = gson.fromJson(data, myArrayListMember);
                Log.d(TAG, "[GROUPS] Members processed: " + members.size());
                // Sorted by Miembro's natural order before it is stored in grupo and drawn, so the
                // cached list and the panel share one order.
                Collections.sort(members);
                grupo.setMembers(members);
                // The info line is refreshed after the group's member list is replaced.
                infoGrupo.setText(grupo.getInfoString());
                // The panel is emptied first, so reloads after a promotion or removal replace the
                // rows instead of appending duplicates.
                clearPanel(participantsPanel);
                for (Miembro m : members) {
                    try {
                        addUser(participantsPanel, m);
                    } catch(OutOfMemoryError e) {
                        Log.d(TAG, "[GROUPS] Out of Memory");
                        continue;
                    }
                    Log.d(TAG, "[GROUPS] Member added: " + m.user);
                }
                // Fonts are applied to the new rows here because the overrideFonts call in
                // onCreate ran before they existed.
                overrideFonts(participantsPanel);
            }
        });
    }

    private void addUser(LinearLayout panel, final Miembro m) {
        // Inflated with attachToRoot false so the row takes the panel's layout parameters but is
        // only added by the explicit addView at the end.
        final LinearLayout participant = (LinearLayout) getLayoutInflater().inflate(R.layout.group_profile_participant, panel, false);
        ImageView imagen = participant.findViewById(R.id.image);
        TextView nombre = participant.findViewById(R.id.name);
        TextView admin = participant.findViewById(R.id.admin);
        // Members without a picture keep the layout's default image.
        if (m.picture!=null) {
            DynamicImageLoader.load(m.picture, imagen);
        }
        if (m.isAdmin()) admin.setVisibility(View.VISIBLE);
        nombre.setText(m.user);
        // The row's tag carries the member's user id.
        participant.setTag(m.userid);
        // The long-press menu is only attached when the current user is an admin of the group.
        if (grupo.isAdmin()) {
            participant.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PopupMenu popup = new PopupMenu(GrupoInfo.this, view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.group_admin_member_menu, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // m is captured when the row is built, so the chosen action targets
                            // that row's member.
                            String userId = m.userid;
                            switch (item.getItemId()) {
                                case R.id.make_admin:
                                    makeAdmin(userId);
                                    return true;
                                case R.id.remove:
                                    remove(userId);
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    return false;
                }
            });
        }
        panel.addView(participant);
        Log.d(TAG, "[GROUPS] Add User: " + m.user);
    }


    /**
     * Asks the server to promote newAdminId; the response is treated as the new member list and
     * redrawn through setMembersLoaded, so the admin badges come from the server's answer.
     */
    private void makeAdmin(String newAdminId) {
        if (id==null) { Log.e(TAG, "[GROUPS] Grupo no especificado"); return; }
        String userId = Authentication.getUserId();
        String key = Authentication.getKey(userId);
        String url =  URL_MAKE_ADMIN.replace("_ID_", id).replace("_GROUPID_", id).replace("_USERID_", userId).replace("_NEWADMINID_", newAdminId).replace("_KEY_", key);
        showProgressBar();
        Net.Companion.getInstance().getAsync(url, (final String requestUrl, String data, final NetStatus status) -> {
            hideProgressBar();
            if (status.getStatus() != NetStatus.SUCCESS) {
                return;
            }
            setMembersLoaded(data);
        });
    }

    /**
     * Asks the server to remove a member; as in makeAdmin, the response is redrawn as the new
     * member list.
     */
    private void remove(String userToRemoveId) {
        if (id==null) { Log.e(TAG, "[GROUPS] Grupo no especificado"); return; }
        String userId = Authentication.getUserId();
        String key = Authentication.getKey(userId);
        String url =  URL_REMOVE_MEMBER.replace("_ID_", id).replace("_GROUPID_", id).replace("_USERID_", userId).replace("_USERTOREMOVEID_", userToRemoveId).replace("_KEY_", key);
        showProgressBar();
        Net.Companion.getInstance().getAsync(url, (final String requestUrl, String data, final NetStatus status) -> {
            hideProgressBar();
            if (status.getStatus() != NetStatus.SUCCESS) {
                return;
            }
            setMembersLoaded(data);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home item closes the screen; every other item is still reported as
        // handled.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "[GROUPS] onActivityResult PICK_IMAGE_DEVICE");
            // Only picker results with RESULT_OK are forwarded; imagePicker is set only for
            // admins.
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                imagePicker.submit(data);
            }
        } else {
            Log.d(TAG, "[GROUPS] Result: " + resultCode);
        }
    }

    public void invite(View view) {
        // Builds a plain-text share whose body is the invite link with this group's id, and lets
        // the user choose the app to send it with.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, "Hola! Únete al grupo \"" + grupo.name + "\" en Quiniela para Android");
        share.putExtra(Intent.EXTRA_TEXT, URL_INVITE.replace("_GROUPID_", grupo.id));
        startActivity(Intent.createChooser(share, "Invita a tus amigos!"));
    }

    public void leave(View view) {
        // Leaving and deleting are delegated to APIActions; on success the result arrives in
        // processCallback.
        APIActions.leaveGroup(this, grupo);
    }

    public void remove(View view) {
        APIActions.removeGroup(this, grupo);
    }

    public void switchSilent(View view) {
        // Only a Switch toggles the group's silent flag, using the switch's new checked state.
        if (view instanceof Switch) {
            Switch s = (Switch)view;
            grupo.silent(s.isChecked());
        }
    }

    @Override
    public void processCallback(int result, String msg) {
        // Any other result is ignored and the screen stays open.
        if ((result == GROUP_LEFT) || (result == GROUP_REMOVED)) {
            setResult(result);
            finish();
        }
    }

    public void uploadGroupImage(Bitmap bitmap) {
        // A new OkHttp client with Net.ServerInterceptor is built for each upload.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Net.ServerInterceptor()).build();
        MediaType mediaType = MediaType.parse("application/image; charset=utf-8");
        Callback callback = new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Log.d(TAG, "[PROFILE] callback:error:" + e.getMessage());
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                Log.d(TAG, "[PROFILE] callback:ok:" + response.body().string());
            }
        };

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect, and the whole encoded
        // image is kept in memory as the request body.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        RequestBody requestBody = RequestBody.create(mediaType, stream.toByteArray());

        Request.Builder builder = new Request.Builder();
        // The upload key comes from the no-argument Authentication.getKey().
        String url = UPLOADIMAGEURL.replace("_USERID_", Authentication.getUserId()).replace("_GROUPID_", grupo.id).replace("_KEY_", Authentication.getKey());
        builder.url(url).post(requestBody);
        Request request = builder.build();
        // enqueue returns at once; OkHttp calls the callback on a background thread, where it only
        // logs.
        client.newCall(request).enqueue(callback);
    }
}
