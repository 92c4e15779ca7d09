package com.fendanex.quiniela;

import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fendanex.models.DataItem;
import com.fendanex.models.TextItem;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.QuinielaData;
import com.fendanex.quiniela.data.Storage;
import com.fendanex.quiniela.data.json.comments.Comment;
import com.fendanex.quiniela.data.json.comments.CommentList;
import com.fendanex.quiniela.network.Net;
import com.fendanex.quiniela.network.NetCallback;
import com.fendanex.quiniela.network.NetStatus;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.Authentication;
import com.fendanex.utils.TimeUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The comments of a chat: the jornada's forum ("Comentarios"), or the chat given by the extra
 * "chatId". Comments of blocked users are left out; posting needs a complete registration. What
 * was read is remembered under "C_" + the chat id.
 */
public class Foro extends QuinielaActivity {
    private static final String URL_GET_COMMENTS = "https://server.example/q/comments/gc.php?apikey=YOUR_API_KEY&key=_KEY_&userid=_USERID_&chat=_CHAT_";
    private static final String URL_POST_COMMENT = "https://server.example/q/comments/pc.php?apikey=YOUR_API_KEY&key=_KEY_&userid=_USERID_&user=_USER_&chat=_CHAT_&text=_TEXT_";

    protected String chatId;
    protected LinearLayout container;
    private EditText commentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.foro, "Comentarios", true, false);
        container = findViewById(R.id.container);
        commentText = findViewById(R.id.comment_text);
        chatId = getIntent().getStringExtra("chatId");
        if (chatId == null && Data.qdDisp != null) {
            chatId = Data.qdDisp.getQuinielaKey();
            setTitleBarText("Jornada " + Data.qdDisp.j);
        }
        findViewById(R.id.send).setOnClickListener(v -> post());
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private String url(String template) {
        String userId = Authentication.isUserLogged() ? Authentication.getUserId() : Data.getAndroidId();
        return template.replace("_KEY_", Authentication.getKey(userId)).replace("_USERID_", userId)
                .replace("_CHAT_", Uri.encode(chatId));
    }

    protected void load() {
        if (chatId == null) return;
        Net.Companion.getInstance().getAsync(url(URL_GET_COMMENTS), callback());
    }

    private void post() {
        String text = commentText.getText().toString().trim();
        if (text.isEmpty() || chatId == null) return;
        if (!Authentication.isUserLogged()) {
            showDialogNotRegistered();
            return;
        }
        if (!Authentication.isComplete()) {
            showDialogRegisterIncomplete();
            return;
        }
        commentText.setText("");
        Net.Companion.getInstance().getAsync(url(URL_POST_COMMENT).replace("_USER_", Uri.encode(Authentication.getUserName()))
                .replace("_TEXT_", Uri.encode(text)), callback());
    }

    private NetCallback<String> callback() {
        return (requestUrl, data, status) -> {
            if (status.getStatus() != NetStatus.SUCCESS) return;
            CommentList list = new Gson().fromJson(data, CommentList.class);
            runOnUiThread(() -> show(list == null || list.comments == null ? new ArrayList<>() : list.comments));
        };
    }

    /** Newest first, without the comments of blocked users; all of them count as read. */
    protected void show(ArrayList<Comment> comments) {
        container.removeAllViews();
        ArrayList<String> blocked = Storage.read("blockedUsers", new ArrayList<String>());
        Collections.sort(comments);
        long last = 0;
        for (Comment c : comments) {
            last = Math.max(last, c.when);
            if (c.userid != null && blocked.contains(c.userid)) continue;
            container.addView(new DataItem(c.user + " · " + TimeUtils.getElapsedTimeHumanReadable(c.when), c.text, "none").getLayout(container));
        }
        if (comments.isEmpty()) {
            container.addView(new TextItem("Aún no hay comentarios. ¡Sé el primero!", "none").getLayout(container));
        }
        markRead(last);
        overrideFonts();
    }

    protected void markRead(long last) {
        Storage.write("C_" + chatId, last);
        QuinielaData qd = Data.qdDisp;
        if (qd != null && chatId.equals(qd.getQuinielaKey())) qd.lastCommentReadGlobal = last;
    }
}
