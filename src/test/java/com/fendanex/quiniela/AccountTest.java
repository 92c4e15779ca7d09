/*
 * Robolectric tests that drive the account and social screens from the Main that AppTest launches.
 * They click real views, then check both what the screens show and the requests recorded in
 * server.log. Each activity is built from the intent the previous screen started, so each step
 * also proves the navigation between screens. Host.settle() is called after each action that
 * reaches the server, before the next assertion.
 */
package com.fendanex.quiniela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;


import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.network.RemoteConfig;
import com.fendanex.screens.HallOfFame;
import com.fendanex.utils.Authentication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/** The account and the people: sign-in and profile, peñas, the quiniela detail, the hall of fame. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    @Test
    public void signingInLeadsToTheProfileWhichCompletesTheAccount() throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_user);
        LoginFBActivity login = Host.run(Robolectric.buildActivity(LoginFBActivity.class, shadowOf(main).getNextStartedActivity()));
        ((EditText) login.findViewById(R.id.email)).setText("ana@mail.example");
        // The token is handed over before the login click, while no user is signed in; the later
        // ut.php check covers this case.
        Robolectric.buildService(com.fendanex.quiniela.gcm.MessageService.class).create().get().onNewToken("tok-1");
        login.findViewById(R.id.login).performClick();
        assertTrue(Authentication.isUserLogged());
        // the token given before signing in reaches the server at the next daily refresh
        com.fendanex.quiniela.data.Storage.write("onceADay_ts", 0L);
        QuinielaApp.onceADay();
        Host.settle();
        assertTrue(server.log.stream().anyMatch(l -> l.contains("ut.php") && l.contains("token=tok-1")));
        // Signing in alone leaves the account incomplete until the profile screen is saved.
        assertFalse(Authentication.isComplete());
        LoginProfileActivity profile = Host.run(Robolectric.buildActivity(LoginProfileActivity.class, shadowOf(login).getNextStartedActivity()));
        ((EditText) profile.findViewById(R.id.name)).setText("Ana");
        // setDate(null) opens a DatePickerDialog, which is confirmed here with its preset date to
        // give the profile a birth date.
        profile.setDate(null);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        ((TabHost) profile.findViewById(R.id.gender_tabhost)).setCurrentTab(1);
        profile.findViewById(R.id.acceptanceCheckBox).performClick();
        // Save is pressed only once the name, birth date, gender and acceptance box are all set.
        profile.findViewById(R.id.save).performClick();
        Host.settle();
        assertTrue(Authentication.isComplete());
        assertEquals("Ana", Authentication.getUserName());
        assertTrue(Authentication.isWoman());
    }

    @Test
    public void thePenyasOfTheJornadaAreListedWithTheirHitsAndOpenTheirColumns() throws Exception {
        main = Host.run(Robolectric.buildActivity(Main.class)); // a later start: the jornada is already there
        List<String> titles = MainTest.texts(main.findViewById(R.id.mainLayout), R.id.title);
        assertTrue(titles.toString(), titles.contains("PEÑAS"));
        assertTrue(titles.toString(), titles.contains("Peña El Rincón"));
        View row = null;
        // Walks every title view and keeps the grandparent of the one reading "Peña El Rincón" as
        // the clickable row. With no match, row stays null and the click below fails the test.
        for (View t : QuinielaInputTest.all(main.findViewById(R.id.mainLayout), R.id.title)) {
            if ("Peña El Rincón".equals(((android.widget.TextView) t).getText().toString())) row = (View) t.getParent().getParent();
        }
        row.performClick();
        // The row click must start an activity. Its intent is used to build
        // QuinielaDetailActivity, which has to show a COLUMNAS section.
        Intent detail = shadowOf(main).getNextStartedActivity();
        QuinielaDetailActivity activity = Host.run(Robolectric.buildActivity(QuinielaDetailActivity.class, detail));
        List<String> shown = MainTest.texts(activity.findViewById(R.id.container), R.id.title);
        assertTrue(shown.toString(), shown.contains("COLUMNAS"));
    }

    @Test
    public void aBoletoOpensItsColumnsAgainstTheResults() throws Exception {
        // Saves a quiniela named Mía for the jornada on show, then opens its detail by that name.
        Data.saveQuiniela(main, Data.qdDisp.jornada, "Mía", "1-X-1-1-X-X-2-1-1-1-1-1-1-1-0-0~", null);
        QuinielaDetailActivity detail = Host.run(Robolectric.buildActivity(QuinielaDetailActivity.class,
                new Intent().putExtra("name", "Mía")));
        // The boletos are reloaded after the first build, and the detail is built again so the
        // rows below come from the refreshed list.
        Data.qdDisp.boletos = Data.getBoletos(main, Data.qdDisp.boletos);
        detail = Host.run(Robolectric.buildActivity(QuinielaDetailActivity.class, new Intent().putExtra("name", "Mía")));
        List<String> rows = MainTest.texts(detail.findViewById(R.id.container), R.id.title);
        // the third match ended 0-1: its 1 is marked as failed
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("1. 1 X [1] 1 X X ")));
    }

    @Test
    public void theHallOfFameListsThePublishedQuinielasByHits() throws Exception {
        // A published quiniela of user u5 for the shown jornada. It is sent to spd.php before Main
        // starts again with the hall of fame switched on.
        Map<String, String> q = new HashMap<>(Map.of("userid", "u5", "jornada", Data.qdDisp.jornada, "qname", "La buena",
                "quiniela", "1-X-2-1-X-X-1-2-1-1-1-X-2-1-1-1~", "apuestas", "1", "type", "Sencilla"));
        server.answer("server.example", "/q/bd/spd.php", q);
        Host.remoteConfig(RemoteConfig.SHOW_HALL_OF_FAME, true);
        main = Host.run(Robolectric.buildActivity(Main.class));
        assertTrue(MainTest.texts(main.findViewById(R.id.mainLayout), R.id.title).contains("TOP 10"));
        // server.answer returns the body, here the hall-of-fame file, which must list La buena
        // with 8 hits.
        String hof = server.answer("server.example", "/q/data/hof/" + Data.qdDisp.jornada + ".json", new HashMap<>());
        assertTrue(hof, hof.contains("\"qname\":\"La buena\"") && hof.contains("\"hits\":8"));
        // Counted before HallOfFame opens, so the check below sees only the requests that screen
        // makes.
        long asked = server.log.stream().filter(l -> l.contains("/q/data/hof/")).count();
        HallOfFame screen = Host.run(Robolectric.buildActivity(HallOfFame.class));
        Host.settle();
        assertFalse(screen.isFinishing());
        // asked once, not again as its answer redraws the screen
        assertEquals(asked + 1, server.log.stream().filter(l -> l.contains("/q/data/hof/")).count());
        // a row opens the user's public profile, with the quinielas they published
        Intent profile = new Intent().putExtra("name", "u5").putExtra("id", "u5").putExtra("matchId", "hof-" + Data.qdDisp.jornada)
                .putExtra("matchStr", "hof-" + Data.qdDisp.jornada).putExtra("p", "http://images.example/q/pi/u5.png").putExtra("jornada", Data.qdDisp.jornada);
        // Built with the hof-prefixed matchId of that jornada. The profile must stay open, ask
        // gpdu.php once for u5 and ask gui.php at least once for u5.
        com.fendanex.views.UserView user = Host.run(Robolectric.buildActivity(com.fendanex.views.UserView.class, profile));
        assertFalse(user.isFinishing());
        assertEquals(1, server.log.stream().filter(l -> l.contains("/q/bd/gpdu.php") && l.contains("queryuserid=u5")).count());
        assertTrue(server.log.stream().anyMatch(l -> l.contains("/q/bd/gui.php") && l.contains("queryuserid=u5")));
        // the profile's list, as UserView asks for it, has the hits the hall of fame counts
        List<com.fendanex.views.Match> published = new ArrayList<>();
        // The callback collects the result's "matches" list, which is read only after
        // Host.settle().
        com.fendanex.quiniela.data.APIMessages.getPublishedQuinisForUserCompose(Data.qdDisp.jornada, "u5",
                (status, json, result) -> published.addAll((List<com.fendanex.views.Match>) result.get("matches")));
        Host.settle();
        // The first match must carry the same 8 hits as the hall-of-fame file.
        assertEquals(8, published.get(0).getHits());
    }

    @Test
    public void aPublishedQuinielaWithElevenHitsEarnsBadgesShownAtTheNextStart() throws Exception {
        Host.signIn("u7", "Luis");
        // After prev, Data.qdDisp.jornada is the jornada whose results the next comment lists.
        main.findViewById(R.id.prev).performClick();
        Host.settle();
        // results of jornada 20: 2-1 0-0 1-3 2-2 1-0 0-1 3-1 1-1 2-0 0-2 1-2 2-1 0-0 1-1
        Map<String, String> q = new HashMap<>(Map.of("userid", "u7", "jornada", Data.qdDisp.jornada, "qname", "Diez",
                "quiniela", "1-X-2-X-1-2-1-X-1-2-1-1-1-1-0-0~", "apuestas", "1", "type", "Sencilla"));
        server.answer("server.example", "/q/bd/spd.php", q);
        // A fresh start of Main must show a SweetAlertDialog and store the new badges under
        // newBadges.
        main = Host.run(Robolectric.buildActivity(Main.class));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof cn.pedant.SweetAlert.SweetAlertDialog));
        // eleven hits and the first place of the hall of fame of that jornada
        assertEquals("1E", com.fendanex.utils.MyPreferences.getValue(main, "newBadges", ""));
    }

    @Test
    public void blockingAUserHidesTheirComments() throws Exception {
        Host.signIn("u1", "Ana");
        // A comment by u2 in chat c1, so the chat has something to hide once u2 is blocked.
        server.answer("server.example", "/q/comments/pc.php", new HashMap<>(Map.of("chat", "c1", "userid", "u2", "user", "Pesado", "text", "spam")));
        Intent profile = new Intent().putExtra("name", "Pesado").putExtra("id", "u2").putExtra("matchId", "c1")
                .putExtra("matchStr", "c1").putExtra("p", "http://images.example/q/pi/u2.png").putExtra("jornada", Data.qdDisp.jornada);
        com.fendanex.views.UserView user = Host.run(Robolectric.buildActivity(com.fendanex.views.UserView.class, profile));
        user.showOptions();
        Host.settle();
        com.afollestad.materialdialogs.MaterialDialog options = (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView list = options.getRecyclerView();
        // The options list is measured and laid out by hand. RecyclerView makes no view holders
        // before layout, and findViewHolderForAdapterPosition would otherwise give null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter items = (com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter) list.getAdapter();
        // Clicks the entry whose content reads BLOQUEAR USUARIO, then confirms the dialog that
        // follows with its positive button.
        for (int i = 0; i < items.getItemCount(); i++) {
            if ("BLOQUEAR USUARIO".contentEquals(items.getItem(i).getContent())) list.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        Host.settle();
        ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        Host.settle();
        // The block reaches bu.php naming u2. The forum of c1 then shows no comment data at all,
        // since its only comment was by u2.
        assertTrue(server.log.stream().anyMatch(l -> l.contains("/q/comments/bu.php") && l.contains("block=u2")));
        Foro chat = Host.run(Robolectric.buildActivity(Foro.class, new Intent().putExtra("chatId", "c1")));
        assertEquals(List.of(), MainTest.texts(chat.findViewById(R.id.container), R.id.data));
    }
}
