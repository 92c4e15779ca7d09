package com.fendanex.quiniela;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.fendanex.models.DataItem;
import com.fendanex.models.HeaderItem;
import com.fendanex.models.LinkItem;
import com.fendanex.models.MatchAction;
import com.fendanex.models.SeparatorItem;
import com.fendanex.models.TextItem;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.Jugador;
import com.fendanex.quiniela.data.Tv;
import com.fendanex.quiniela.data.Video;
import com.fendanex.quiniela.data.json.dailymotion.Videodata;
import com.fendanex.quiniela.network.Net;
import com.google.gson.Gson;
import com.fendanex.quiniela.data.QuinielaData;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.StringUtils;
import com.fendanex.utils.TimeUtils;
import com.fendanex.views.Snippets;
import com.fendanex.quiniela.network.NetStatus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * One match: teams with their crests, position and form, result and status, kick-off, TV and
 * percentages, past meetings, its comments, and (from the match's pages) its events, statistics,
 * line-ups and injuries, and its goal videos. Opened from a match row (extras "id", "noQuini",
 * "started") or from a notification (extras "homeName", "awayName").
 */
public class MatchDetail extends QuinielaActivity implements MatchDetailInterface {

    private LinearLayout container;
    private LinearLayout eventsPanel;
    private LinearLayout statsPanel;
    private QuinielaData qd;
    private int pos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.no_quini, "Partido", true, false);
        container = findViewById(R.id.container);
        Intent intent = getIntent();
        String home = intent.getStringExtra("homeName");
        String away = intent.getStringExtra("awayName");
        if (home != null && away != null) {
            for (QuinielaData q : new QuinielaData[]{Data.qdLive, Data.qdDisp, Data.qdNoQuini}) {
                if (q != null && pos < 0) {
                    qd = q;
                    pos = q.getMatchPos(home, away);
                }
            }
        } else {
            qd = intent.getBooleanExtra("noQuini", false) ? Data.qdNoQuini : Data.qdDisp;
            pos = intent.getIntExtra("id", -1);
        }
        if (qd == null || pos < 0 || qd.homeTeam[pos] == null) {
            container.addView(new TextItem("Partido no disponible", "none").getLayout(container));
            return;
        }
        showMatch();
        String videos = Video.getGoalVideoFeed(qd.homeTeam[pos], qd.awayTeam[pos], qd.inicio[pos]);
        if (videos != null && qd.hasStarted(pos)) {
            Net.Companion.getInstance().getAsync(videos, (url, page, status) -> {
                VideoList list = status.getStatus() == NetStatus.SUCCESS ? new Gson().fromJson(page, VideoList.class) : null;
                if (list != null && list.list != null && !list.list.isEmpty()) runOnUiThread(() -> showVideos(list.list));
            });
        }
        if (qd.id[pos] != null && !qd.id[pos].isEmpty()) {
            Executors.newSingleThreadExecutor().execute(new DetailLoadTask(this, qd.id[pos]));
        } else {
            hideProgressBar();
        }
    }

    private void showMatch() {
        setTitleBarText(qd.homeTeam[pos] + " - " + qd.awayTeam[pos]);
        container.addView(new HeaderItem(qd.homeTeam[pos] + " - " + qd.awayTeam[pos], true).getLayout(container));
        View header = getLayoutInflater().inflate(R.layout.match_detail_header, container, false);
        Snippets.loadEscudos(this, header.findViewById(R.id.escudo1), header.findViewById(R.id.escudo2), qd, pos);
        LinearLayout formL = header.findViewById(R.id.form_box_l), formV = header.findViewById(R.id.form_box_v);
        ImageView[] formLImages = new ImageView[5], formVImages = new ImageView[5];
        for (int k = 0; k < 5; k++) { // index 0 takes form5, as in the quiniela editor
            formLImages[k] = (ImageView) formL.getChildAt(4 - k);
            formVImages[k] = (ImageView) formV.getChildAt(4 - k);
        }
        if (!Snippets.fillForm(this, qd, pos, header.findViewById(R.id.clas_local), header.findViewById(R.id.clas_visitante), formLImages, formVImages, formL, formV)) {
            formL.setVisibility(View.GONE);
            formV.setVisibility(View.GONE);
        }
        container.addView(header);
        if (qd.comp[pos] != null) container.addView(new DataItem("Competición", qd.comp[pos].longName, "none").getLayout(container));
        if (qd.inicio[pos] != null) container.addView(new DataItem("Comienzo", TimeUtils.DiaHoraMinuto(qd.inicio[pos]), "none").getLayout(container));
        String result = qd.getResultado(pos);
        container.addView(new DataItem("Resultado", result == null ? "-" : result, "none").getLayout(container));
        if (qd.getStatus(pos) != null) container.addView(new DataItem("Estado", qd.getStatus(pos), "none").getLayout(container));
        if (qd.tv[pos] != null && !qd.tv[pos].isEmpty()) {
            container.addView(new DataItem("TV", qd.tv[pos], "none").getLayout(container));
            int logo = Tv.getResource(this, qd.tv[pos]);
            if (logo != -1) ((ImageView) header.findViewById(R.id.tv_logo)).setImageResource(logo);
        }
        // fractions of 1, in the editors' patterns (Snippets.loadPercent)
        DecimalFormat perc = new DecimalFormat("#0.0%"), percLAE = new DecimalFormat("#0%");
        if (qd.porcentajes[pos]) {
            container.addView(new DataItem("Probabilidad 1 X 2", perc.format(qd.perc1[pos]) + " " + perc.format(qd.percX[pos])
                    + " " + perc.format(qd.perc2[pos]), "none").getLayout(container));
        }
        if (qd.percLAE1[pos] + qd.percLAEX[pos] + qd.percLAE2[pos] > 0) {
            container.addView(new DataItem("Apostado 1 X 2", percLAE.format(qd.percLAE1[pos]) + " " + percLAE.format(qd.percLAEX[pos])
                    + " " + percLAE.format(qd.percLAE2[pos]), "none").getLayout(container));
        }
        TableLayout history = new TableLayout(this);
        Snippets.loadHistoric(this, history, qd, pos);
        container.addView(history);
        container.addView(new SeparatorItem().getLayout(container));
        View comments = new LinkItem("Comentarios", 0, qd.hasComments(pos), null).getLayout(container);
        comments.setOnClickListener(v -> {
            Intent foro = new Intent(this, Foro.class);
            foro.putExtra("chatId", Data.getMatchID(qd.homeTeam[pos], qd.awayTeam[pos], qd.inicio[pos]));
            startActivity(foro);
        });
        container.addView(comments);
        eventsPanel = new LinearLayout(this);
        eventsPanel.setOrientation(LinearLayout.VERTICAL);
        container.addView(eventsPanel);
        statsPanel = new LinearLayout(this);
        statsPanel.setOrientation(LinearLayout.VERTICAL);
        container.addView(statsPanel);
        overrideFonts();
    }

    /** A Dailymotion video list (Gson model). */
    static class VideoList {
        ArrayList<Videodata> list;
    }

    /** The goal videos, newest first; a tap opens one. */
    private void showVideos(ArrayList<Videodata> found) {
        ArrayList<Video> videos = new ArrayList<>();
        for (Videodata v : found) videos.add(new Video(v, R.drawable.news_border_both));
        java.util.Collections.sort(videos);
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.addView(new HeaderItem("VÍDEOS", true).getLayout(panel));
        for (Video v : videos) {
            View row = new DataItem(v.text, v.getGoal() == null ? "" : v.getGoal(), "none").getLayout(panel);
            row.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(v.link))));
            panel.addView(row);
        }
        container.addView(panel);
        overrideFonts();
    }

    /** The match page: one row of text pieces per incident (minute, action, players, score). */
    @Override
    public void setDetailPageLoaded(String html) {
        ArrayList<MatchAction> actions = new ArrayList<>();
        for (String row : StringUtils.getArrayFromString(html, "<div class=\"incident\">", "</div>", false)) {
            actions.add(new MatchAction(StringUtils.getArrayFromString(row, "<span>", "</span>", false)));
        }
        runOnUiThread(() -> {
            eventsPanel.removeAllViews();
            if (actions.isEmpty()) return;
            eventsPanel.addView(new HeaderItem("EVENTOS", true).getLayout(eventsPanel));
            for (MatchAction a : actions) {
                String home = String.join(", ", a.homePlayers);
                String away = String.join(", ", a.awayPlayers);
                eventsPanel.addView(new DataItem(a.minute + " " + home, a.result + " " + away, "none").getLayout(eventsPanel));
            }
            overrideFonts();
        });
    }

    /**
     * The statistics page: one row per statistic (name, home value, away value). The line-ups page
     * comes this way too: one row per pair of players (number, name, position, for each side).
     */
    @Override
    public void setStatsPageLoaded(String html) {
        ArrayList<DetailData> lineups = new ArrayList<>();
        for (String row : StringUtils.getArrayFromString(html, "<div class=\"lineup\">", "</div>", false)) {
            ArrayList<String> c = StringUtils.getArrayFromString(row, "<span>", "</span>", false);
            if (c.size() == 6) {
                lineups.add(new DetailData(new Jugador(Integer.parseInt(c.get(0)), c.get(1), c.get(2)),
                        new Jugador(Integer.parseInt(c.get(3)), c.get(4), c.get(5))));
            }
        }
        ArrayList<DetailData> injuries = new ArrayList<>();
        for (String row : StringUtils.getArrayFromString(html, "<div class=\"injury\">", "</div>", false)) {
            ArrayList<String> c = StringUtils.getArrayFromString(row, "<span>", "</span>", false);
            if (c.size() == 4) injuries.add(new DetailData(c.get(0), c.get(1), c.get(2), c.get(3)));
        }
        if (!lineups.isEmpty() || !injuries.isEmpty()) {
            runOnUiThread(() -> {
                statsPanel.addView(new HeaderItem("ALINEACIONES", true).getLayout(statsPanel));
                for (DetailData d : lineups) {
                    statsPanel.addView(new DataItem(d.leadingText1 + " " + d.texto1, d.texto2 + " " + d.leadingText2.trim(), "none").getLayout(statsPanel));
                }
                if (!injuries.isEmpty()) statsPanel.addView(new HeaderItem("LESIONES", true).getLayout(statsPanel));
                for (DetailData d : injuries) {
                    statsPanel.addView(new DataItem(d.texto1 + " " + d.atexto1, d.texto2 + " " + d.atexto2, "none").getLayout(statsPanel));
                }
                overrideFonts();
            });
            return;
        }
        ArrayList<String[]> stats = new ArrayList<>();
        for (String row : StringUtils.getArrayFromString(html, "<div class=\"stat\">", "</div>", false)) {
            ArrayList<String> cells = StringUtils.getArrayFromString(row, "<span>", "</span>", false);
            if (cells.size() == 3) stats.add(cells.toArray(new String[0]));
        }
        runOnUiThread(() -> {
            hideProgressBar();
            if (stats.isEmpty()) return;
            statsPanel.removeAllViews();
            statsPanel.addView(new HeaderItem("ESTADÍSTICAS", true).getLayout(statsPanel));
            for (String[] s : stats) {
                DetailData d = new DetailData(s[0], s[1], s[2]);
                if (d.minuto.isEmpty()) continue;
                statsPanel.addView(new DataItem(d.minuto, d.texto1 + " - " + d.texto2, "none").getLayout(statsPanel));
            }
            overrideFonts();
        });
    }
}
