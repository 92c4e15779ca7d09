/*
 * Exercises groups, group chat, the public forum and pushed group messages for a user signed in as
 * u1 before each test. The app is driven through its screens, while other() plays a second phone
 * by asking the server directly. It either sets up state, such as another member or another user's
 * group, or checks what the app sent. createGroup goes through the add dialog and then reads the
 * new group's id from Grupo.groupList, so tests that need a group call it first. Host.settle runs
 * between each action and its check so the network answers land.
 */
package com.fendanex.quiniela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fendanex.quiniela.data.Grupo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


/** Groups and chat, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppTest {

    @Before
    public void signIn() throws Exception {
        Host.signIn("u1", "Ana");
    }

    /**
     * Opens the groups screen from Main's menu, then starts the activity with the intent Main
     * fired.
     */
    private MisGrupos myGroups() throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_group);
        return Host.run(Robolectric.buildActivity(MisGrupos.class, shadowOf(main).getNextStartedActivity()));
    }

    /** Another user's request, straight to the server (another phone). */
    private String other(String endpoint, String... keyValues) {
        // keyValues alternate key and value, e.g. ("chat", id) gives {chat=id}. An odd count fails
        // on the last key with an index error.
        Map<String, String> q = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) q.put(keyValues[i], keyValues[i + 1]);
        return server.answer("groups.example", "/q/comments/" + endpoint, q);
    }

    private String createGroup(MisGrupos groups, String name) throws Exception {
        shadowOf(groups).clickMenuItem(R.id.menu_add);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.settle();
        // Takes the first group in the in-memory list whose name matches. The settle above fills
        // the list, and a name that is not found fails the test.
        for (Grupo g : Grupo.groupList) if (name.equals(g.name)) return g.id;
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void aGroupCreatedIsListedWithTheUserAsAdmin() throws Exception {
        MisGrupos groups = myGroups();
        String id = createGroup(groups, "Peña del bar");
        List<String> titles = MainTest.texts(groups.findViewById(R.id.container), R.id.title);
        assertTrue(titles.toString(), titles.contains("Peña del bar"));
        assertTrue(Grupo.getGrupo(id).isAdmin());
    }

    @Test
    public void aMessagePostedInTheGroupIsReadBack() throws Exception {
        String id = createGroup(myGroups(), "Oficina");
        GrupoDetail chat = Host.run(Robolectric.buildActivity(GrupoDetail.class,
                new Intent().putExtra("grupo_id", id).putExtra("grupo_name", "Oficina")));
        ((EditText) chat.findViewById(R.id.comment_text)).setText("¿Quién juega el 1 del Getafe?");
        chat.findViewById(R.id.send).performClick();
        Host.settle();
        List<String> shown = MainTest.texts(chat.findViewById(R.id.container), R.id.data);
        assertEquals(List.of("¿Quién juega el 1 del Getafe?"), shown);
        // another member sees it too
        assertTrue(other("gc.php", "chat", id).contains("¿Quién juega el 1 del Getafe?"));
    }

    @Test
    public void theAdminMakesAnotherMemberAdmin() throws Exception {
        String id = createGroup(myGroups(), "Familia");
        // u2 joins through the server, so the app sees the second member only when GrupoInfo
        // loads.
        other("gr_ag.php", "groupid", id, "userid", "u2");
        GrupoInfo info = Host.run(Robolectric.buildActivity(GrupoInfo.class,
                new Intent().putExtra("grupo_id", id).putExtra("grupo_name", "Familia")));
        View participants = info.findViewById(R.id.participants);
        View second = null;
        for (View row : QuinielaInputTest.all(participants, R.id.name)) {
            // The name view shows the member's user id here. Its parent is the row that takes the
            // long click.
            if ("u2".equals(((android.widget.TextView) row).getText().toString())) second = (View) row.getParent();
        }
        second.performLongClick();
        Host.settle();
        // The long click's menu is a popup window, and its first list item is the one picked. The
        // server's member list must then show u2 with role A.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView items = (android.widget.ListView) QuinielaInputTest.firstOf(popup.getContentView(), android.widget.ListView.class);
        items.performItemClick(items.getChildAt(0), 0, items.getItemIdAtPosition(0));
        Host.settle();
        assertTrue(other("gr_gm.php", "groupid", id).contains("\"userid\":\"u2\",\"role\":\"A\""));
    }

    @Test
    public void joiningByLinkTwiceSaysTheSecondTimeItFailed() throws Exception {
        other("gr_cg.php", "userid", "u9", "name", "Los del 15");
        // The greedy leading .* makes the regex keep the last "id" value in the answer. u9 has
        // just the one group, so that value is its id.
        String id = other("gr_gg.php", "userid", "u9").replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
        for (int round = 0; round < 2; round++) {
            Main linked = Host.run(Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_VIEW, Uri.parse("quinielachat://" + id))));
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.settle();
            assertEquals(round == 0 ? "Añadido al grupo Los del 15" : "Error añadiendo grupo", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aCommentInTheForumIsShownAndReadByAll() throws Exception {
        Foro forum = Host.run(Robolectric.buildActivity(Foro.class));
        ((EditText) forum.findViewById(R.id.comment_text)).setText("Esta jornada hay bote");
        forum.findViewById(R.id.send).performClick();
        Host.settle();
        assertEquals(List.of("Esta jornada hay bote"), MainTest.texts(forum.findViewById(R.id.container), R.id.data));
        // The forum message is looked for on the server under the displayed jornada's quiniela
        // key, read from Data after the send.
        String chat = com.fendanex.quiniela.data.Data.qdDisp.getQuinielaKey();
        assertTrue(server.answer("server.example", "/q/comments/last.php", new HashMap<>()).contains(chat));
    }

    @Test
    public void aGroupMessagePushedCountsAsUnreadUntilTheChatIsRead() throws Exception {
        String id = createGroup(myGroups(), "Trabajo");
        // One GM payload: m carries the group id and userid the sender. The variants below change
        // id, text and userid to make three separate messages.
        String message = "{\"id\":1,\"when\":" + System.currentTimeMillis() + ",\"user\":\"Pepe\",\"userid\":\"u3\",\"text\":\"hola\",\"p\":\"\",\"m\":\"" + id + "\"}";
        com.fendanex.quiniela.gcm.MessageService service = Robolectric.buildService(com.fendanex.quiniela.gcm.MessageService.class).create().get();
        // with no task reported, as when the app is not in front, the message counts too
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("fcm").addData("type", "GM")
                .addData("message", message.replace("\"hola\"", "\"¿estás?\"").replace("\"id\":1", "\"id\":3")).build());
        // the app is in front, as Android reports its own task
        android.app.ActivityManager.RunningTaskInfo front = new android.app.ActivityManager.RunningTaskInfo();
        // The task list is set only after the first message. That message therefore arrives with
        // no task reported, and the next two arrive with MisGrupos on top.
        front.topActivity = new android.content.ComponentName(main, MisGrupos.class);
        shadowOf((android.app.ActivityManager) main.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(List.of(front));
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("fcm").addData("type", "GM").addData("message", message).build());
        // my own message does not count
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("fcm").addData("type", "GM")
                .addData("message", message.replace("\"u3\"", "\"u1\"").replace("\"id\":1", "\"id\":2")).build());
        // Two unread messages: the one from u3 before the task list was set and the one after. The
        // copy with userid u1, the signed-in user, is not counted.
        assertEquals(2, com.fendanex.quiniela.data.UnreadMessages.getUnread(Grupo.getGrupo(id)));
        // A message is posted through the server, and then opening the chat must bring the group's
        // count back to 0.
        other("pc.php", "chat", id, "userid", "u3", "user", "Pepe", "text", "hola");
        Host.run(Robolectric.buildActivity(GrupoDetail.class, new Intent().putExtra("grupo_id", id).putExtra("grupo_name", "Trabajo")));
        assertEquals(0, com.fendanex.quiniela.data.UnreadMessages.getUnread(Grupo.getGrupo(id)));
    }
}
