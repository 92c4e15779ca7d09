/*
 * Tests the rules behind the jornada screen without any UI: parsing the server list into
 * Data.qdDisp, Data.qdLive and Data.qdNoQuini, counting hits, checking a boleto for errors,
 * pricing, prize estimation, live detection, group order and comparisons of partly filled entries.
 * Each test starts from Host.reset(), and most then load qlist(), a jornada dated today. In it,
 * matches 1 to 4 are finished, match 5 is being played, matches 6 to 15 are still to come, and one
 * more match has no quiniela position. The live feed test also starts the server and stops it in a
 * finally block.
 */
package com.fendanex.quiniela.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendanex.quiniela.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The rules the jornada screen rests on: the list from the server into the jornadas, and hits. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private Context context;
    /**
     * Locale.US keeps the digits ASCII. The list's "d" field and Boleto use ddMMyyyy, while each
     * match's "fecha" uses yyyyMMdd.
     */
    private final String today = new SimpleDateFormat("ddMMyyyy", Locale.US).format(new Date());
    private final String ymd = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

    /**
     * The tests assert on static Data fields, for example qdDisp being null, so each one starts
     * from Host.reset().
     */
    @Before
    public void fresh() throws Exception {
        Host.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /** A jornada of today: matches 1-4 finished 2-0, 1-1, 0-1, 3-2, match 5 playing, the rest to come. */
    private String qlist() {
        // Every match gets the same odds of 0.5, 0.3 and 0.2, and position quini_d = i + 1, from 1
        // to 15.
        StringBuilder p = new StringBuilder();
        String[][] played = {{"FT", "2 - 0"}, {"FT", "1 - 1"}, {"FT", "0 - 1"}, {"FT", "3 - 2"}, {"63'", "1 - 0"}};
        for (int i = 0; i < 15; i++) {
            // Indexes 0 to 4 take status and score from played. The rest get "21:00" and no result
            // field.
            String st = i < played.length ? played[i][0] : "21:00";
            String result = i < played.length ? ",\"result\":\"" + played[i][1] + "\"" : "";
            p.append(i == 0 ? "" : ",").append("{\"fecha\":\"").append(ymd).append("\",\"hora\":\"12:00\",\"comp\":\"1ª\",\"h\":\"Local").append(i)
                    .append("\",\"a\":\"Visitante").append(i).append("\",\"p1\":\"0.5\",\"pX\":\"0.3\",\"p2\":\"0.2\",\"st\":\"").append(st).append("\"")
                    .append(result).append(",\"quini_d\":\"").append(i + 1).append("\"}");
        }
        // The sixteenth match has no quini_d and no odds, so it lands in Data.qdNoQuini.
        p.append(",{\"fecha\":\"").append(ymd).append("\",\"hora\":\"20:00\",\"comp\":\"1ª\",\"h\":\"Betis\",\"a\":\"Sevilla\",\"st\":\"20:00\"}");
        return "{\"u\":\"x\",\"q\":[{\"id\":\"J9\",\"d\":\"" + today + "\",\"j\":\"9\",\"b\":\"2.000.000,00\",\"p\":[" + p
                + "],\"e\":[{\"t\":\"Pleno al 15\",\"a\":\"0\",\"p\":\"0,00 €\"},{\"t\":\"14 Aciertos\",\"a\":\"2\",\"p\":\"500.000,50 €\"}],"
                + "\"r\":{\"r\":\"1.000.000,00\",\"b\":\"\"}}]}";
    }

    @Test
    public void theQuinielaListFillsTheJornadaWithItsMatchesSignsAndPrizes() {
        assertTrue(Data.setListQuinielasLoadedJson(qlist(), context));
        QuinielaData qd = Data.qdDisp;
        assertNotNull(qd);
        assertEquals("9", qd.j);
        assertEquals("Local0", qd.homeTeam[0]);
        // The signs come from the scores: 2 - 0 gives 1, 1 - 1 gives X, 0 - 1 gives 2.
        assertEquals("1", qd.getSigno(0));
        assertEquals("X", qd.getSigno(1));
        assertEquals("2", qd.getSigno(2));
        assertTrue(qd.hasFinished(3));
        // The status "63'" counts as started but not finished.
        assertTrue(qd.hasStarted(4));
        assertFalse(qd.hasFinished(4));
        assertEquals("21:00", qd.statusSimp[10]);
        assertEquals(0.5, qd.perc1[0], 0.001);
        assertEquals("2.000.000,00", qd.bote);
        // "500.000,50 €" uses dots for thousands and a comma for decimals, so it parses to
        // 500000.50 for 14 hits.
        assertEquals(500000.50, qd.getPremio(14), 0.001);
        assertTrue(Data.hasPremios(qd));
        assertFalse(Data.hasFinished(qd));
        // The same object is returned because match 5 is being played.
        assertEquals(qd, Data.qdLive);
        // the match without a quiniela position goes to the matches outside it
        assertEquals(1, Data.qdNoQuini.dataLength);
        assertEquals("Betis", Data.qdNoQuini.homeTeam[0]);
    }

    @Test
    public void aPageThatIsNoListChangesNothing() {
        // "IO Error" is not JSON and {"u":"x"} has no "q". Both return false, and qdDisp stays
        // null.
        assertFalse(Data.setListQuinielasLoadedJson("IO Error", context));
        assertFalse(Data.setListQuinielasLoadedJson("{\"u\":\"x\"}", context));
        assertNull(Data.qdDisp);
    }

    @Test
    public void aColumnHitsTheFinishedMatchesItsSignsContain() {
        Data.setListQuinielasLoadedJson(qlist(), context);
        // 1 right, X right, 1 wrong, 1X right (multiple), the rest unplayed
        Boleto b = new Boleto(context, today, "mine", "1-X-1-1X-1-1-1-1-1-1-1-1-1-1-0-0~");
        // Index 4 holds 1 and its live score is 1 - 0. With true it also counts, so the hits go
        // from 3 to 4.
        assertEquals(3, b.getAciertos(false));
        // the match being played (1 - 0) counts while it is played
        assertEquals(4, b.getAciertos(true));
    }

    @Test
    public void theLiveFeedUpdatesTheResultsOfTheLiveJornada() throws Exception {
        server.StandInServer server = Host.start();
        try {
            Data.setListQuinielasLoadedJson(server.answer("server.example", "/q/datav2/qlist.json", new java.util.HashMap<>()), context);
            QuinielaData qd = Data.qdLive;
            // Both values differ from what the feed sends, so the assertions below pass only if
            // getLiveDataJson rewrote match 8.
            qd.setResult(8, "0 - 0");
            qd.setStatus(8, "10'");
            com.fendanex.quiniela.LoadTask.getLiveDataJson(context);
            assertEquals("1 - 0", qd.getResultado(8));
            assertEquals("2P", qd.statusSimp[8]);
        } finally {
            // Runs even when an assertion fails, so no later test finds the server still running.
            server.stop();
        }
    }

    @Test
    public void thePrizeOfAColumnIsItsTierShareOverTheExpectedWinnersPlusOne() {
        Data.setListQuinielasLoadedJson(qlist(), context);
        QuinielaData qd = Data.qdDisp;
        for (int i = 0; i < 14; i++) {
            // The odds for every match are the same 0.5, 0.3 and 0.2, so the expected figures can
            // be worked out by hand.
            qd.percLAE1[i] = 0.5;
            qd.percLAEX[i] = 0.3;
            qd.percLAE2[i] = 0.2;
        }
        com.fendanex.quiniela.feature.estimation.model.EstimationData data = new com.fendanex.quiniela.feature.estimation.model.EstimationData(qd);
        // Bets sold are the list's 1.000.000,00 over 0.75 per bet, about 1,333,333.33.
        double sold = 1000000.0 / 0.75;
        // For an all-1 column: 1,333,333.33 × 0.5^14 is about 81.38 expected winners.
        double winners14 = sold * Math.pow(0.5, 14);
        // 160,000 / (81.38 + 1) is about 1,942.22. rint over ×100 rounds the figure to cents.
        assertEquals(Math.rint(1000000 * 0.16 / (winners14 + 1) * 100) / 100, data.getEstimation("11111111111111").premio14, 0.001);
        // a less played column pays more
        assertTrue(data.getEstimation("22222222222222").premio14 > data.getEstimation("11111111111111").premio14);
        // Thirteen signs, or a sign that is not 1, X or 2, give null instead of an estimate.
        assertNull(data.getEstimation("1111111111111"));
        assertNull(data.getEstimation("1111111111111M"));
        // two matches left: the range goes from the most to the least played ending
        com.fendanex.quiniela.feature.estimation.model.EstimationRange range = data.getEstimationRange("111111111111  ");
        assertTrue(range.premio14min < range.premio14max);
        assertEquals(data.getEstimation("11111111111111").premio14, range.premio14min, 0.001);
        assertEquals(data.getEstimation("11111111111122").premio14, range.premio14max, 0.001);
    }

    @Test
    public void aQuinielaToStampNeedsEverySignAndThePleno() {
        Data.setListQuinielasLoadedJson(qlist(), context);
        assertNull(new Boleto(context, today, "ok", "1-X-2-1-X-2-1-X-2-1-X-2-1-X-0-1~").checkErrors());
        // The pleno fields are empty ("--"). The 14 signs are complete, so only the pleno is
        // reported.
        assertEquals("Pleno al 15 no informado", new Boleto(context, today, "sin pleno", "1-X-2-1-X-2-1-X-2-1-X-2-1-X--~").checkErrors());
        // The second column has an empty fourth sign. Columns are numbered from 1 in the message.
        assertEquals("La columna 2 contiene errores",
                new Boleto(context, today, "hueco", "1-X-2-1-X-2-1-X-2-1-X-2-1-X-0-1~1-X--1-X-2-1-X-2-1-X-2-1-X-0-1~").checkErrors());
    }

    @Test
    public void aReducedSlipIsPricedByItsReductionTimesItsPlainMultiples() {
        Data.setListQuinielasLoadedJson(qlist(), context);
        // the reduction of seven doubles (16 bets) and one plain double
        Boleto b = new Boleto(context, today, "reducida", "1XR-1XR-1XR-1XR-1XR-1XR-1XR-1X-1-1-1-1-1-1-0-0~");
        // 16 bets from the reduction times 2 for the plain double is 32 bets, and 32 × 0.75 =
        // 24.00. Both sides are formatted with the same DecimalFormat, so the locale's decimal
        // separator does not matter.
        assertEquals(new java.text.DecimalFormat("0.00€").format(32 * 0.75), b.precioReducida());
    }

    @Test
    public void aJornadaIsLiveWhileALaterMatchIsPlayedAfterAStaleOne() {
        long now = System.currentTimeMillis();
        StringBuilder p = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            // the first match says it is played but began four hours ago; the second began half an hour ago
            Date start = new Date(i == 0 ? now - 4 * 3600_000L : i == 1 ? now - 1800_000L : now + 24 * 3600_000L);
            p.append(i == 0 ? "" : ",").append("{\"fecha\":\"").append(new SimpleDateFormat("yyyyMMdd", Locale.US).format(start))
                    .append("\",\"hora\":\"").append(new SimpleDateFormat("HH:mm", Locale.US).format(start)).append("\",\"comp\":\"1ª\",\"h\":\"L").append(i)
                    .append("\",\"a\":\"V").append(i).append("\",\"st\":\"").append(i == 0 ? "63'" : i == 1 ? "20'" : "21:00").append("\",\"quini_d\":\"").append(i + 1).append("\"}");
        }
        // The list has no odds, no prizes and no bote, so it carries only what the live check
        // needs.
        Data.setListQuinielasLoadedJson("{\"u\":\"x\",\"q\":[{\"id\":\"J1\",\"d\":\"" + today + "\",\"j\":\"30\",\"p\":[" + p + "]}]}", context);
        assertTrue(Data.qdDisp.isLive());
    }

    @Test
    public void groupsWithMessagesComeFirstNewestFirstAndTheRestByName() {
        // b has no message time set. The test only checks that it comes after the groups that have
        // one.
        Grupo a = new Grupo("a", "Cuadrilla"), b = new Grupo("b", "Bar"), c = new Grupo("c", "Amigos");
        a.lastmessageReceived = 5;
        c.lastmessageReceived = 3;
        java.util.List<Grupo> groups = new java.util.ArrayList<>(java.util.List.of(c, a, b));
        // a (5) comes before c (3): a higher message time sorts first.
        java.util.Collections.sort(groups);
        assertEquals(java.util.List.of(a, c, b), groups);
    }

    @Test
    public void entriesMissingFieldsCompareAndShowWithoutFailing() {
        // two comments alike but for the fields left out of the push are the same comment
        com.fendanex.quiniela.data.json.comments.Comment one = new com.fendanex.quiniela.data.json.comments.Comment(), two = new com.fendanex.quiniela.data.json.comments.Comment();
        one.when = two.when = 7;
        one.user = two.user = "Pepe";
        one.userid = two.userid = "u3";
        // The two comments differ only in fields that are null in both. HashSet keeping a single
        // element also depends on their hashCode values matching.
        assertEquals(one, two);
        assertEquals(1, new java.util.HashSet<>(java.util.List.of(one, two)).size());
        // historical results without a date
        com.fendanex.quiniela.data.json.boleto.JsonHistoricalResult h1 = new com.fendanex.quiniela.data.json.boleto.JsonHistoricalResult(),
                h2 = new com.fendanex.quiniela.data.json.boleto.JsonHistoricalResult();
        // With no date, getFecha gives an empty string, and two such results compare as equal.
        assertEquals("", h1.getFecha());
        assertEquals(0, h1.compareTo(h2));
    }

    @Test
    public void aMatchGoingIntoExtraTimeIsAChangeOfStage() {
        LiveMatch match = new LiveMatch();
        match.setGoalsHome(1);
        match.setGoalsAway(1);
        match.setGoalsHomePrev(1);
        match.setGoalsAwayPrev(1);
        match.setStatusSimplifiedPrev("2H");
        // The score is 1 - 1 both before and after, so only the stage changes, from 2H to ET.
        match.setStatusSimplified("ET");
        assertEquals(6, match.getChangeType());
    }

    @Test
    public void aMatchBetweenTwoClubsOfTheUnitedStatesIsOfItsLeague() {
        // Teams are loaded into Competition before the lookup by team names.
        Competition.loadTeams(context);
        assertEquals(Competition.USA, Competition.getCompetitionFromTeams("LA Galaxy", "Inter Miami"));
    }
}
