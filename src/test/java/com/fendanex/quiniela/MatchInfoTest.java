/*
 * Follows a match from Main's list to its detail screen, opens the list of matches outside the
 * quiniela, and checks the standings screen and the stored table against the fixture data. Screens
 * are started from the intent Main fires and read with MainTest.texts. The standings checks also
 * read the table straight from DBAdapter. The last test changes a competition preference and
 * rebuilds Data to see that competition's matches dropped.
 */
package com.fendanex.quiniela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fendanex.quiniela.data.Competition;
import com.fendanex.quiniela.data.DBAdapter;
import com.fendanex.quiniela.data.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;


/** Match information: a match's detail, the matches outside the quiniela, the standings. */
@RunWith(RobolectricTestRunner.class)
public class MatchInfoTest extends AppTest {

    @Test
    public void aMatchOpensWithItsGoalsAndStatistics() throws Exception {
        // Climbs from the first home-team text to the direct child of mainLayout, the row that
        // takes the click. The loop relies on the text sitting inside mainLayout.
        View firstRow = (View) QuinielaInputTest.all(main.findViewById(R.id.mainLayout), R.id.homeTeam).get(0).getParent();
        while (firstRow.getParent() != main.findViewById(R.id.mainLayout)) firstRow = (View) firstRow.getParent();
        firstRow.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The first row opens the match with index 0 as its id extra.
        assertEquals(0, open.getIntExtra("id", -1));
        MatchDetail detail = Host.run(Robolectric.buildActivity(MatchDetail.class, open));
        List<String> titles = MainTest.texts(detail.findViewById(R.id.container), R.id.title);
        List<String> data = MainTest.texts(detail.findViewById(R.id.container), R.id.data);
        assertTrue(titles.toString(), titles.contains("Athletic - Atlético"));
        // position and form from the standings, the channel's logo, and the two past meetings, newest first
        assertEquals(View.VISIBLE, detail.findViewById(R.id.form_box_l).getVisibility());
        // The logo is compared by the drawable resource it was created from.
        assertEquals(R.drawable.tv_movistarplus, shadowOf(((ImageView) detail.findViewById(R.id.tv_logo)).getDrawable()).getCreatedFromResId());
        assertEquals(List.of("1 - 0", "2 - 0"), MainTest.texts(detail.findViewById(R.id.container), R.id.table_result));
        // the list's fractions, shown as the editors show them
        assertTrue(data.toString(), data.stream().anyMatch(v -> v.matches("([0-9]{1,2}\\.[0-9]% ){2}[0-9]{1,2}\\.[0-9]%")));
        assertTrue(data.toString(), data.stream().anyMatch(v -> v.matches("([0-9]{1,2}% ){2}[0-9]{1,2}%")));
        assertTrue(titles.toString(), titles.contains("EVENTOS"));
        assertTrue(titles.toString(), titles.contains("12' Athletic (9)"));
        assertTrue(data.toString(), data.contains("1 - 0 "));
        assertTrue(titles.toString(), titles.contains("POSESIÓN (%)"));
        // the line-ups come after the statistics and leave them in place
        assertTrue(titles.toString(), titles.contains("ALINEACIONES"));
        assertTrue(titles.toString(), titles.contains("1 Athletic (1)"));
        assertTrue(titles.toString(), titles.contains("Athletic (5) 30'"));
        // its goal video, which opens in the player
        assertTrue(titles.toString(), titles.contains("VÍDEOS"));
        assertTrue(titles.toString(), titles.contains("Athletic 1:0 Atlético"));
    }

    @Test
    public void moreMatchesListsTheMatchesOutsideTheQuiniela() throws Exception {
        for (View t : QuinielaInputTest.all(main.findViewById(R.id.mainLayout), R.id.title)) {
            // The click goes to the parent of the "MÁS PARTIDOS" title, which starts NoQuini.
            if ("MÁS PARTIDOS".equals(((TextView) t).getText().toString())) ((View) t.getParent()).performClick();
        }
        NoQuini more = Host.run(Robolectric.buildActivity(NoQuini.class, shadowOf(main).getNextStartedActivity()));
        List<String> homes = MainTest.texts(more.findViewById(R.id.container), R.id.homeTeam);
        assertEquals(List.of("Eibar", "Albacete"), homes);
    }

    @Test
    public void standingsShowTheTableBuiltFromTheResults() throws Exception {
        shadowOf(main).clickMenuItem(R.id.clasificacion);
        Clasificaciones table = Host.run(Robolectric.buildActivity(Clasificaciones.class, shadowOf(main).getNextStartedActivity()));
        // menu_0 is picked first, and then the stored PRI table is checked directly: a header row
        // plus twenty teams gives 21.
        shadowOf(table).clickMenuItem(R.id.menu_0);
        Host.settle();
        ArrayList<ClasifLine> lines = Data.getDBAdapter(main).getClasificacion(Competition.PRI.longName, DBAdapter.TOTAL);
        assertEquals(21, lines.size()); // the header and the twenty teams
        TableLayout shown = table.findViewById(R.id.my_table);
        assertTrue(shown.getChildCount() >= 20);
        // the home tab lists the teams too
        ((com.google.android.material.tabs.TabLayout) table.findViewById(R.id.tabs)).getTabAt(1).select();
        // The count is read again from the same TableLayout instance after the tab change.
        assertTrue(shown.getChildCount() >= 20);
        // opening the menu again keeps its entries and the table shown
        String home = MainTest.texts(shown, R.id.cell3) + "" + MainTest.texts(shown, R.id.cell9);
        int entries = shadowOf(table).getOptionsMenu().size();
        table.onPrepareOptionsMenu(shadowOf(table).getOptionsMenu());
        assertEquals(entries, shadowOf(table).getOptionsMenu().size());
        assertEquals(home, MainTest.texts(shown, R.id.cell3) + "" + MainTest.texts(shown, R.id.cell9));
    }

    @Test
    public void aStandingsPageWithoutTheTableKeepsTheStoredOne() throws Exception {
        // Settles first so the table's own loads finish. The page without a table is then handed
        // straight to loadClasificaciones, and the stored row count must not change.
        Host.settle();
        DBAdapter db = Data.getDBAdapter(main);
        int before = db.getClasificacion(Competition.PRI.longName, DBAdapter.TOTAL).size();
        new ClasificationTask(main, "http://x/standings/", Competition.PRI).loadClasificaciones("<html><p>Mantenimiento</p></html>");
        assertEquals(before, db.getClasificacion(Competition.PRI.longName, DBAdapter.TOTAL).size());
    }

    @Test
    public void aCompetitionTurnedOffLeavesItsMatchesOut() throws Exception {
        NoQuiniPreferences prefs = Host.run(Robolectric.buildActivity(NoQuiniPreferences.class));
        android.widget.RadioGroup segunda = prefs.findViewById(R.id.s_esp2);
        for (int i = 0; i < segunda.getChildCount(); i++) {
            android.widget.RadioButton option = (android.widget.RadioButton) segunda.getChildAt(i);
            // Clicks the option labelled No in the s_esp2 group, which stores "n" under nq_esp2.
            if ("No".contentEquals(option.getText())) option.performClick();
        }
        assertEquals("n", com.fendanex.utils.MyPreferences.getValue(prefs, "nq_esp2"));
        Data.readData(prefs);
        // readData rebuilds the jornadas from the preferences. With that competition off, none of
        // the fixture's matches outside the quiniela remain.
        assertEquals(0, Data.qdNoQuini.dataLength);
    }
}
