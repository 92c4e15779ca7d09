/*
 * Checks Main on the jornada it opens with: the title, fifteen matches, the jackpot and estimated
 * prizes. It also covers moving between jornadas, refreshing, sharing a picture or a set of
 * quinielas, the hidden menu and exit. texts() is the shared reader the other test classes use
 * too: it collects the text of every TextView with a given id below a view, in layout order.
 * Host.settle follows each action that loads from the server, so the checks see the answers.
 */
package com.fendanex.quiniela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fendanex.quiniela.data.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {

    /**
     * Walks the view tree depth-first, parent before children and children in index order. A view
     * that is neither a matching TextView nor a group adds nothing, so a missing id yields an
     * empty list.
     */
    static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.titleText)).getText().toString();
    }

    private List<String> screen() {
        return texts(main.findViewById(R.id.mainLayout), R.id.title);
    }

    @Test
    public void startShowsTheCurrentJornadaWithItsFifteenMatches() {
        assertTrue(title(), title().startsWith("JORNADA 21"));
        List<String> homes = texts(main.findViewById(R.id.mainLayout), R.id.homeTeam);
        assertEquals(15, homes.size());
        assertEquals("Athletic", homes.get(0));
        assertEquals("1 - 0", texts(main.findViewById(R.id.mainLayout), R.id.result).get(0));
        assertTrue(screen().toString(), screen().contains("BOTE: 1.500.000,00"));
        // eight matches played and no escrutinio yet: the prizes are estimated
        List<String> titles = screen();
        // The heading must exist and must not be the first title, so indexOf's -1 for a missing
        // heading also fails.
        int estimate = titles.indexOf("ESTIMACIÓN DE PREMIOS");
        assertTrue(titles.toString(), estimate > 0);
        List<String> values = texts(main.findViewById(R.id.mainLayout), R.id.data);
        assertTrue(values.toString(), values.stream().anyMatch(v -> v.matches("[0-9.,]+ € - [0-9.,]+ €")));
        // No value may hold a minus sign directly before a digit, that is, no negative amount. A
        // range such as "1.234,00 € - 5.678,00 €" passes because a space follows its dash.
        assertTrue(values.toString(), values.stream().noneMatch(v -> v.matches("(?s).*-[0-9].*")));
    }

    @Test
    public void previousAndNextMoveBetweenJornadas() throws Exception {
        main.findViewById(R.id.prev).performClick();
        Host.settle();
        assertTrue(title(), title().startsWith("JORNADA 20"));
        assertTrue(screen().toString(), screen().contains("ESCRUTINIO"));
        // Jornada 20 is the first in the list, so prev is hidden there. Two taps on next then pass
        // 21 and land on 22, the last, where next is hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.prev).getVisibility());
        main.findViewById(R.id.next).performClick();
        main.findViewById(R.id.next).performClick();
        Host.settle();
        assertTrue(title(), title().startsWith("JORNADA 22"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void refreshReloadsTheListFromTheServer() throws Exception {
        // Counts the logged requests for qlist.json before and after the refresh, so exactly one
        // new fetch must come from it.
        long before = server.log.stream().filter(l -> l.contains("qlist.json")).count();
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        Host.settle();
        assertEquals(before + 1, server.log.stream().filter(l -> l.contains("qlist.json")).count());
        assertEquals(15, texts(main.findViewById(R.id.mainLayout), R.id.homeTeam).size());
    }

    @Test
    public void shareScreenSendsThePictureOfTheJornada() {
        shadowOf(main).clickMenuItem(R.id.shareimage);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture goes out as a content URI of the app's file provider, not as a file path.
        assertEquals("com.fendanex.quiniela.provider", image.getAuthority());
    }

    @Test
    public void tenTapsOnTheHomeIconOpenTheSecretMenu() {
        for (int i = 0; i < 9; i++) shadowOf(main).clickMenuItem(android.R.id.home);
        // After nine taps the newest dialog, if any, must not be the secret menu. The tenth tap
        // opens it.
        assertNotEquals("Menú Secreto", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
        shadowOf(main).clickMenuItem(android.R.id.home);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Menú Secreto", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void shareSeveralQuinielasSendsTheLinkTheServerGives() throws Exception {
        Data.saveQuiniela(main, Data.qdDisp.jornada, "Mi quiniela", "1-X-2-1-X-2-1-X-2-1-X-2-1-X-0-1~", null);
        // The saved quiniela is read back into the displayed jornada, so the share dialog offers
        // it as item 0.
        Data.qdDisp.boletos = Data.getBoletos(main, Data.qdDisp.boletos);
        shadowOf(main).clickMenuItem(R.id.sharegroup);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.settle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The chooser wraps the send intent. The link's fragment is the id the server stores, and
        // asking getshared.php for it returns jornada, name and columns joined by ::.
        assertTrue(link, link.startsWith("http://appmaker.example/quiniela/s#"));
        String shared = server.answer("shared.appmaker.example", "/getshared.php",
                new java.util.HashMap<>(java.util.Map.of("id", Uri.parse(link).getFragment())));
        assertEquals(Data.qdDisp.jornada + "::Mi quiniela::1-X-2-1-X-2-1-X-2-1-X-2-1-X-0-1~", shared);
    }

    @Test
    public void exitAsksAndClosesTheApp() {
        shadowOf(main).clickMenuItem(R.id.exit);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(main.isFinishing());
    }
}
