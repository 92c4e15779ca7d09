package com.fendanex.quiniela;

import android.content.Context;
import android.util.Log;

import com.fendanex.quiniela.data.Cache;
import com.fendanex.quiniela.data.Competition;
import com.fendanex.quiniela.data.DBAdapter;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.QuinielaData;
import com.fendanex.quiniela.data.json.boleto.JsonLiveData;
import com.fendanex.quiniela.data.json.boleto.JsonLiveMatch;
import com.fendanex.quiniela.network.Net;
import com.fendanex.utils.MyPreferences;
import com.fendanex.utils.TimeUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;

/**
 * The loads that the main screen queues: 5, the quiniela list (qlist.json), and 8, the live
 * results of the competitions being played.
 */
public class LoadTask {
    private static final String TAG = "LoadTask";
    public static final int QUINIELA_JSON = 5;
    public static final int LIVE_DATA = 8;
    private static final String URL_QLIST = "http://server.example/q/datav2/qlist.json";
    private static final String URL_LIVE = "http://data.example/q/data/ls/";

    public static Runnable getTask(int id) {
        Context context = QuinielaApp.getAppContext();
        switch (id) {
            case QUINIELA_JSON:
                return () -> loadQuinielaList(context);
            case LIVE_DATA:
                return () -> getLiveDataJson(context);
            default:
                return () -> Log.w(TAG, "Unknown task " + id);
        }
    }

    private static void loadQuinielaList(Context context) {
        String page = Net.Companion.getInstance().getPage(URL_QLIST, TAG);
        if (Data.setListQuinielasLoadedJson(page, context)) {
            MyPreferences.setTimestampValue(context, "qjson_update");
            MyPreferences.setTimestampValue(context, "noquini_update");
            Cache.addToCache("qlist.json", page);
        }
    }

    /**
     * Downloads the live feed of each competition followed (those of the live jornada and those
     * chosen in settings) and applies its results and statuses to the jornadas and to the matches
     * outside the quiniela, which it also adds to when a chosen competition has a new one.
     */
    public static void getLiveDataJson(Context context) {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String feed : Data.getLiveFeeds(context, Data.qdLive, true)) {
            for (Competition c : Competition.COMPETITIONS) {
                if (feed.equals(c.urlGlobal) && c.jsonName != null) names.add(c.jsonName);
            }
        }
        boolean changed = false;
        boolean newNoQuini = false;
        DBAdapter db = Data.getDBAdapter(context);
        for (String name : names) {
            String page = Net.Companion.getInstance().getPage(URL_LIVE + name + ".json", TAG);
            JsonLiveData live;
            try {
                live = new Gson().fromJson(page, JsonLiveData.class);
            } catch (Exception e) {
                Log.w(TAG, "[LIVE] " + name + ": " + e.getMessage());
                continue;
            }
            if (live == null || live.p == null) continue;
            for (JsonLiveMatch m : live.p) {
                boolean found = false;
                for (QuinielaData qd : new QuinielaData[]{Data.qdLive, Data.qdDisp, Data.qdNoQuini}) {
                    if (qd == null) continue;
                    int pos = position(qd, m.h, m.a);
                    if (pos < 0) continue;
                    found = true;
                    if (Objects.equals(qd.getResultado(pos), m.result) && Objects.equals(qd.getStatus(pos), m.st)) continue;
                    qd.setResult(pos, m.result);
                    qd.setStatus(pos, m.st);
                    if (qd.fecha != null) qd.save(context);
                    changed = true;
                }
                Competition c = Competition.getCompetition(m.comp);
                if (!found && Data.selectedType(context, c, m.h, m.a)) {
                    Date inicio = date(m);
                    db.insertPartido(null, 0, m.h, m.a, m.result, null, inicio, inicio == null ? "" : TimeUtils.DiaHoraMinutoShort(inicio), m.st, c.shortName, m.link, 0, 0, 0, null);
                    newNoQuini = true;
                }
            }
        }
        if (newNoQuini) {
            Data.saveNoQuini(context);
            Data.qdNoQuini = db.getNoQuiniela(context);
        } else if (changed) {
            Data.saveNoQuini(context);
        }
        if (changed || newNoQuini) Data.notifyListeners(context, true, false, "LIVE");
    }

    private static int position(QuinielaData qd, String home, String away) {
        for (int i = 0; i < Math.max(qd.dataLength, 15); i++) {
            if (home != null && home.equals(qd.homeTeam[i]) && away != null && away.equals(qd.awayTeam[i])) return i;
        }
        return -1;
    }

    private static Date date(JsonLiveMatch m) {
        try {
            return new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US).parse(m.fecha + " " + (m.hora == null ? "12:00" : m.hora));
        } catch (Exception e) {
            return null;
        }
    }
}
