/*
 * Drives the favourite-team screen in Robolectric: a team tile, found by its tag, is clicked, the
 * main looper is settled so the news load answers, and the news rows are read back through their
 * title views. The second test switches back to the teams before settling, so the news answer
 * arrives after the switch.
 */
package com.fendanex.quiniela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;


/** Favourite team: chosen in the grid, its news listed and opened. */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest extends AppTest {

    @Test
    public void aTeamChosenShowsItsNewsWhichOpenInTheBrowser() throws Exception {
        // nothing in the app starts this screen: Android's activity manager starts it by name
        Favoritos favoritos = Host.run(Robolectric.buildActivity(Favoritos.class,
                new Intent().setClassName("com.fendanex.quiniela", Favoritos.class.getName())));
        View athletic = favoritos.findViewById(R.id.teams).findViewWithTag("Athletic");
        athletic.performClick();
        Host.settle();
        List<String> news = MainTest.texts(favoritos.findViewById(R.id.news), R.id.titulo);
        assertEquals(List.of("Athletic 1 - 0 Atlético"), news);
        ((View) QuinielaInputTest.all(favoritos.findViewById(R.id.news), R.id.titulo).get(0).getParent().getParent()).performClick();
        Intent browser = shadowOf(favoritos).getNextStartedActivity();
        assertTrue(String.valueOf(browser), String.valueOf(browser.getStringExtra("url")).contains("athletic-vs-atl"));
    }

    @Test
    public void goingBackToTheTeamsBeforeTheNewsArriveKeepsTheTeams() throws Exception {
        Favoritos favoritos = Host.run(Robolectric.buildActivity(Favoritos.class,
                new Intent().setClassName("com.fendanex.quiniela", Favoritos.class.getName())));
        favoritos.findViewById(R.id.teams).findViewWithTag("Athletic").performClick();
        // Selecting the teams tab before Host.settle leaves the news load pending. It answers only
        // during the settle below, after the switch.
        favoritos.select.select();
        Host.settle();
        assertNotNull(favoritos.findViewById(R.id.teams).findViewWithTag("Athletic"));
    }
}
