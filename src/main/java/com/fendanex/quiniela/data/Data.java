package com.fendanex.quiniela.data;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.fendanex.quiniela.BuildConfig;
import com.fendanex.quiniela.ClasificationTask;
import com.fendanex.quiniela.LoadTask;
import com.fendanex.quiniela.Main;
import com.fendanex.quiniela.QuinielaApp;
import com.fendanex.quiniela.QuinielaDataListener;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.TaskQueue;
import com.fendanex.quiniela.data.json.boleto.JsonEscrutinio;
import com.fendanex.quiniela.data.json.boleto.JsonPartido;
import com.fendanex.quiniela.data.json.boleto.JsonQuiniela;
import com.fendanex.quiniela.data.json.boleto.JsonQuinielaList;
import com.fendanex.quiniela.data.json.comments.Comment;
import com.fendanex.quiniela.network.Net;
import com.fendanex.quiniela.network.RemoteConfig;
import com.fendanex.quiniela.worker.UpdateLiveWorker;
import com.fendanex.utils.MyPreferences;
import com.fendanex.utils.MyTextToSpeech;
import com.fendanex.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's shared state: the jornadas (qdList, with the one on screen, the live one and its
 * neighbours, and the matches outside the quiniela), the settings that drive notifications, the
 * listeners of data changes and the background log. Loading goes through the database (DBAdapter),
 * and the server's quiniela list is merged into it by setListQuinielasLoadedJson.
 */
public class Data {
    private static final String TAG = "Data";

    public static volatile QuinielaData qdDisp = null;
    public static volatile QuinielaData qdLive = null;
    public static volatile QuinielaData qdNoQuini = null;
    public static volatile QuinielaData qdPrev = null;
    public static volatile QuinielaData qdNext = null;
    public static List<QuinielaData> qdList = new CopyOnWriteArrayList<>();
    public static int qdIdx = 0;

    public static String selectedQuini = null;
    public static String favorito = "";
    public static Map<String, Equipo> equipos = new ConcurrentHashMap<>();
    public static String[] publicQuinis = new String[0];
    public static final Object pushLock = new Object();

    public static boolean hasToLoadList = false;
    public static boolean changeQuini = true;
    public static boolean useCache = true;
    public static boolean isTest = false;
    public static boolean nuevaInstalacion = false;
    public static boolean nuevaVersion = false;
    public static String possibleEmail = null;
    public static Venue closestVenue = null;

    public static boolean changesign = false;
    public static boolean read = true;
    public static boolean halftime = true;
    public static boolean endgame = true;
    public static boolean sound = true;
    public static boolean vibrate = true;
    public static boolean showFailedQuini = false;
    public static boolean showNumbers = false;

    public static ArrayList<String> filters = new ArrayList<>();
    public static Collection<String> allTags = Collections.synchronizedSet(new LinkedHashSet<>());

    private static final String URL_NEWS = "http://data.example/q/data/news/";
    private static final String URL_COMMENTS = "http://server.example/q/comments/last.php";
    private static final String LOG_FILE = "last_updates.log";
    private static final int LOG_KEEP = 500;
    private static final String CHANNEL_ID = "quiniela";

    private static boolean debug = false;
    private static String androidId = null;
    private static DBAdapter dbAdapter = null;
    private static MyTextToSpeech tts = null;
    private static final CopyOnWriteArraySet<QuinielaDataListener> listeners = new CopyOnWriteArraySet<>();
    private static final Map<String, Long> lastComments = new ConcurrentHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ------------------------------------------------------------------ settings and identity

    /** Loads the settings with the keys and defaults of the settings screen. */
    public static void readParams(Context context) {
        changesign = MyPreferences.getBoolean(context, "checkboxChangeSign", false);
        read = MyPreferences.getBoolean(context, "checkboxRead", true);
        halftime = MyPreferences.getBoolean(context, "checkboxHalfTime", true);
        endgame = MyPreferences.getBoolean(context, "checkboxEndGame", true);
        sound = MyPreferences.getBoolean(context, "checkboxSound", true);
        vibrate = MyPreferences.getBoolean(context, "checkboxVibrate", true);
        showFailedQuini = MyPreferences.getBoolean(context, "checkboxShowError", false);
        showNumbers = MyPreferences.getBoolean(context, "checkboxShowNumbers", false);
        favorito = MyPreferences.getValue(context, "favorito", "");
        debug = MyPreferences.getBoolean(context, "debugMode", false);
        isTest = MyPreferences.getBoolean(context, "testData", false);
        selectedQuini = MyPreferences.getValue(context, "selectedQuini", null);
    }

    public static boolean hasToDebug() {
        return debug;
    }

    public static void toggleDebug(Context context) {
        debug = !debug;
        MyPreferences.setBoolean(context, "debugMode", debug);
    }

    public static void toggleTestData(Context context) {
        isTest = !isTest;
        MyPreferences.setBoolean(context, "testData", isTest);
    }

    /** The developers' screens: unpublished peñas are shown in debug mode. */
    public static boolean isAdmin() {
        return hasToDebug();
    }

    public static boolean showHallOfFame() {
        return RemoteConfig.Companion.getInstance().getBool(RemoteConfig.SHOW_HALL_OF_FAME);
    }

    public static boolean showPenyas() {
        return RemoteConfig.Companion.getInstance().getBool(RemoteConfig.SHOW_PENYAS);
    }

    public static boolean showPenyaPrizes() {
        return RemoteConfig.Companion.getInstance().getBool(RemoteConfig.SHOW_PENYA_PRIZES);
    }

    public static boolean showPublishedQuinis() {
        return RemoteConfig.Companion.getInstance().getBool(RemoteConfig.SHOW_PUBLISHED_QUINIS);
    }

    /** The device's ANDROID_ID; a device that has none gets a random id, kept in the settings. */
    public static synchronized String getAndroidId() {
        if (androidId == null) {
            Context context = QuinielaApp.getAppContext();
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null || androidId.isEmpty()) {
                androidId = MyPreferences.getValue(context, "androidId", null);
                if (androidId == null) {
                    androidId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    MyPreferences.setValue(context, "androidId", androidId);
                }
            }
        }
        return androidId;
    }

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getAppVersionBuild() {
        return BuildConfig.VERSION_NAME + "." + BuildConfig.VERSION_CODE;
    }

    public static String MD5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }

    public static int getHash(String a, String b) {
        return (a + "|" + b).hashCode();
    }

    /** A toast, in debug mode only, from any thread. */
    public static void showMessage(Context context, String msg) {
        if (!hasToDebug()) return;
        mainHandler.post(() -> Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
    }

    // ------------------------------------------------------------------ loading

    public static synchronized DBAdapter getDBAdapter(Context context) {
        if (dbAdapter == null) {
            dbAdapter = new DBAdapter(context.getApplicationContext()).open();
        }
        return dbAdapter;
    }

    /**
     * Work that the start needs before the data: the TV channels, the team lists and, in the
     * background, the dictionaries.
     */
    public static void initialLoad(Context context, TaskQueue tq) {
        Tv.init(context);
        Competition.loadTeams(context);
        // the teams that can be followed: La Liga's, with their news feed on the data host
        for (String team : Competition.primera) {
            equipos.put(team, new Equipo(team, URL_NEWS + android.net.Uri.encode(team) + ".xml", R.drawable.escudo, team, team));
        }
        tq.queue(() -> Repository.loadDictionaries(context, true), "DICCIONARIOS");
    }

    public static boolean readData(Context context) {
        return readData(context, false);
    }

    /**
     * Reads the jornadas of the last month from the database and chooses the live one (the first
     * that has not finished, or else the last), its neighbours and the one on screen, then the
     * matches outside the quiniela and the boletos of the jornada on screen. With keepDisplayed the
     * screen stays on the jornada it shows. True when there is any jornada.
     */
    public static synchronized boolean readData(Context context, boolean keepDisplayed) {
        DBAdapter db = getDBAdapter(context);
        ArrayList<QuinielaData> all = db.getAllQuinielas();
        Collections.sort(all);
        qdList = new CopyOnWriteArrayList<>(all);
        chooseJornadas(keepDisplayed);
        qdNoQuini = db.getNoQuiniela(context);
        if (qdDisp != null) {
            qdDisp.boletos = db.getBoletos(qdDisp.jornada, qdDisp.boletos);
            qdDisp.markLoaded();
        }
        return !qdList.isEmpty();
    }

    private static void chooseJornadas(boolean keepDisplayed) {
        if (qdList.isEmpty()) {
            qdLive = qdPrev = qdNext = qdDisp = null;
            qdIdx = 0;
            return;
        }
        int live = qdList.size() - 1;
        for (int i = 0; i < qdList.size(); i++) {
            if (!hasFinished(qdList.get(i))) {
                live = i;
                break;
            }
        }
        qdLive = qdList.get(live);
        qdPrev = live > 0 ? qdList.get(live - 1) : null;
        qdNext = live < qdList.size() - 1 ? qdList.get(live + 1) : null;
        int shown = qdDisp == null ? -1 : qdList.indexOf(qdDisp);
        if (shown < 0 || (changeQuini && !keepDisplayed)) shown = live;
        qdIdx = shown;
        qdDisp = qdList.get(shown);
    }

    /** The secret menu's "set live": the jornada on screen becomes the live one. */
    public static void setDispAsLive() {
        qdLive = qdDisp;
    }

    /** A new jornada is on screen: the selected boleto belonged to the previous one. */
    public static void clearOnProgressQuini() {
        selectedQuini = null;
    }

    /** Queues the download of the quiniela list (when it is old or missing) and of the live data. */
    public static void initialDataLoad(Context context, TaskQueue tq) {
        if (qdList.isEmpty() || MyPreferences.needToUpdate(context, "qjson_update", MyPreferences.UNA_HORA / 4)) {
            hasToLoadList = true;
            tq.queue(LoadTask.getTask(LoadTask.QUINIELA_JSON), "QUINIELA_JSON");
        }
        tq.queue(LoadTask.getTask(LoadTask.LIVE_DATA), "LIVE_DATA");
    }

    /** Queues the standings pages of every competition whose tables are older than a day. */
    public static void clasifDataLoad(Context context, TaskQueue tq) {
        DBAdapter db = getDBAdapter(context);
        for (Competition c : Competition.COMPETITIONS) {
            if (c.urlStandings == null || !db.hasToUpdate(c.longName)) continue;
            String url = RemoteConfig.Companion.getInstance().get(c.urlStandings);
            if (url == null || url.isEmpty()) continue;
            tq.queue(new ClasificationTask(context, url, c), "CLASIF " + c.shortName);
            // the home and away tables (ClasificationTask tells them apart by table_sub)
            tq.queue(new ClasificationTask(context, url + "&table_sub=home", c), "CLASIF " + c.shortName + " home");
            tq.queue(new ClasificationTask(context, url + "&table_sub=away", c), "CLASIF " + c.shortName + " away");
        }
    }

    /**
     * After an update of the app, the purchases are restored from the store, so that premium
     * survives the update.
     */
    public static void checkPurchases(Context context, String lastSavedVersion) {
        if (String.valueOf(BuildConfig.VERSION_CODE).equals(lastSavedVersion)) return;
        QuinielaApp.initIAP(context);
        QuinielaApp.restorePurchases("update", result -> {
            addLastUpdate(context, "[IAP] Restore after update: " + result, "START");
            return kotlin.Unit.INSTANCE;
        });
    }

    public static void startNotifications(Context context) {
        if (notificationsEnabled(context)) {
            UpdateLiveWorker.Companion.start(context);
        }
    }

    public static boolean notificationsEnabled(Context context) {
        return MyPreferences.getBoolean(context, "checkboxNotif", true);
    }

    /**
     * Refreshes, at most once an hour and in the background, the 1X2 percentages of the live
     * jornada from the odds of the competitions' fixture pages (BetExplorer).
     */
    public static void checkToLoadExternalData(Context context) {
        if (qdLive == null || !MyPreferences.needToUpdate(context, Repository.BETEXPLORER_CODE, MyPreferences.UNA_HORA)) return;
        MyPreferences.setTimestampValue(context, Repository.BETEXPLORER_CODE);
        final QuinielaData qd = qdLive;
        new Thread(() -> {
            LinkedHashSet<String> pages = new LinkedHashSet<>();
            for (Competition c : qd.getQuinielaCompetitions()) pages.addAll(Arrays.asList(c.urlBetExplorer));
            boolean changed = false;
            for (String page : pages) {
                changed |= applyOdds(qd, Net.Companion.getInstance().getPage(page, TAG));
            }
            if (changed) {
                qd.save(context);
                notifyListeners(context, false, false, "BETEXPLORER");
            }
        }).start();
    }

    /**
     * Reads the rows of a fixtures page (the two team names of the match link and three
     * data-odd values) into the percentages of the matching matches. True when any changed.
     */
    static boolean applyOdds(QuinielaData qd, String page) {
        boolean changed = false;
        for (String row : StringUtils.getArrayFromString(page, "<tr", "</tr>", false)) {
            ArrayList<String> teams = StringUtils.getArrayFromString(row, "<span>", "</span>", false);
            ArrayList<String> odds = StringUtils.getArrayFromString(row, "data-odd=\"", "\"", false);
            if (teams.size() < 2 || odds.size() < 3) continue;
            int pos = qd.getMatchPos(betExplorerName(teams.get(0)), betExplorerName(teams.get(1)));
            if (pos < 0) continue;
            try {
                double i1 = 1 / Double.parseDouble(odds.get(0)), iX = 1 / Double.parseDouble(odds.get(1)), i2 = 1 / Double.parseDouble(odds.get(2));
                double sum = i1 + iX + i2;
                qd.perc1[pos] = i1 / sum;
                qd.percX[pos] = iX / sum;
                qd.perc2[pos] = i2 / sum;
                qd.porcentajes[pos] = true;
                changed = true;
            } catch (NumberFormatException e) {
                Log.w(TAG, "[BE] odds " + odds);
            }
        }
        return changed;
    }

    private static String betExplorerName(String name) {
        String n = StringUtils.removeHTML(name).trim();
        String standard = Repository.diccBetExplorer.get(n);
        return standard == null ? n : standard;
    }

    /**
     * Merges the server's quiniela list into the database: each jornada's matches, percentages,
     * bote and escrutinio, and the matches outside the quiniela; then rereads the data and tells
     * the listeners. False when the page is no list (a failed download gives "IO Error").
     */
    public static boolean setListQuinielasLoadedJson(String json, Context context) {
        JsonQuinielaList list;
        try {
            list = new Gson().fromJson(json, JsonQuinielaList.class);
        } catch (Exception e) {
            Log.w(TAG, "[JSON] qlist: " + e.getMessage());
            return false;
        }
        if (list == null || list.q == null) return false;
        SimpleDateFormat ddMMyyyy = new SimpleDateFormat("ddMMyyyy", Locale.US);
        DBAdapter db = getDBAdapter(context);
        synchronized (Data.class) {
            for (JsonQuiniela jq : list.q) {
                Date fecha;
                try {
                    fecha = ddMMyyyy.parse(jq.d);
                } catch (Exception e) {
                    continue;
                }
                QuinielaData qd = QuinielaData.get(jq.d);
                if (qd == null) {
                    // kept in qdList, so that rereading the database fills this same object
                    qd = new QuinielaData();
                    qdList.add(qd);
                }
                qd.jornada = jq.d;
                qd.fecha = fecha;
                qd.fechaStr = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(fecha);
                qd.QuiniID = jq.id;
                qd.j = jq.j;
                qd.bote = jq.b;
                if (jq.r != null) qd.recaudacion = jq.r.r;
                if (jq.e != null) {
                    for (int i = 0; i < jq.e.size(); i++) {
                        JsonEscrutinio e = jq.e.get(i);
                        qd.categoria[i] = e.t;
                        qd.acertantes[i] = e.a;
                        qd.premio[i] = e.p;
                    }
                    qd.setEscrutinio(!jq.e.isEmpty());
                }
                if (jq.p != null) {
                    for (JsonPartido p : jq.p) {
                        if (p.isNoQuini()) {
                            saveNoQuiniMatch(db, p);
                        } else {
                            setMatch(qd, p);
                        }
                    }
                }
                qd.lastUpdated = System.currentTimeMillis();
                qd.save(context);
            }
        }
        readData(context, true);
        hasToLoadList = false;
        notifyListeners(context, true, false, "JSON");
        return true;
    }

    /** One match of the list into its position (1 to 15) of the jornada. */
    private static void setMatch(QuinielaData qd, JsonPartido p) {
        int i;
        try {
            i = Integer.parseInt(p.quini_d) - 1;
        } catch (NumberFormatException e) {
            return;
        }
        if (i < 0 || i >= 15) return;
        qd.homeTeam[i] = p.h;
        qd.awayTeam[i] = p.a;
        qd.comp[i] = Competition.getCompetition(p.comp);
        qd.setDia(i, p.dia == null ? "" : p.dia, p.getDate(), "JSON");
        qd.setResult(i, p.getResult());
        qd.setStatus(i, p.st);
        if (p.s1x2 != null && !p.s1x2.isEmpty()) qd.setSigno(p.s1x2, i);
        if (p.percentageDefined()) {
            qd.perc1[i] = p.getP1();
            qd.percX[i] = p.getPX();
            qd.perc2[i] = p.getP2();
            qd.porcentajes[i] = true;
        }
        if (p.percentageJugadoDefined()) {
            qd.percLAE1[i] = p.getPJ1();
            qd.percLAEX[i] = p.getPJX();
            qd.percLAE2[i] = p.getPJ2();
        }
        qd.tv[i] = p.tv;
        if (p.hist != null) qd.historicalResultList[i] = new HistoricalResultsList(p.hist);
        String link = p.getLink();
        if (link != null) qd.id[i] = link;
    }

    private static void saveNoQuiniMatch(DBAdapter db, JsonPartido p) {
        Date inicio = p.getDate();
        String result = p.getResult();
        String sign = result == null ? null : QuinielaData.getSigno(QuinielaData.getResultadoInt(result)[0], QuinielaData.getResultadoInt(result)[1], false);
        Competition c = Competition.getCompetition(p.comp);
        db.insertPartido(null, 0, p.h, p.a, result, sign, inicio, p.dia == null ? "" : p.dia, p.st,
                c == Competition.UNKNOWN ? null : c.shortName, p.getLink(), p.getP1(), p.getPX(), p.getP2(), p.tv);
    }

    /** Test mode: "now" as the test server gives it ("yyyy-MM-dd HH:mm:ss"), logged for the checks. */
    public static void setTestDate(String page, Context context) {
        addLastUpdate(context, "[TEST] Fecha del servidor de pruebas: " + (page == null ? "" : page.trim()), "WORKER");
    }

    /**
     * Fetches, in the background, the time of the last comment of each match and jornada
     * (a JSON object of id to milliseconds), at most every five minutes unless forced.
     */
    public static void processCommentsJson(boolean force) {
        Context context = QuinielaApp.getAppContext();
        if (!force && !MyPreferences.needToUpdate(context, "comments_update", 5 * 60 * 1000L)) return;
        MyPreferences.setTimestampValue(context, "comments_update");
        new Thread(() -> {
            String json = Net.Companion.getInstance().getPage(URL_COMMENTS, TAG);
            try {
                Map<String, Long> last = new Gson().fromJson(json, new TypeToken<Map<String, Long>>() {}.getType());
                if (last == null) return;
                lastComments.putAll(last);
                notifyListeners(context, false, true, "COMMENTS");
            } catch (Exception e) {
                Log.w(TAG, "[COMMENTS] " + e.getMessage());
            }
        }).start();
    }

    public static long lastComment(String id) {
        Long ts = id == null ? null : lastComments.get(id);
        return ts == null ? 0 : ts;
    }

    // ------------------------------------------------------------------ boletos

    public static void saveQuiniela(Context context, String jornada, String nombre, String q, Handler h) {
        getDBAdapter(context).saveQuinielaDB(jornada, nombre, q, h);
    }

    public static void renameQuiniela(Context context, String jornada, String old, String nuevo) {
        DBAdapter db = getDBAdapter(context);
        // the columns keep no pleno al 15: the quiniela as saved moves to the new name with them
        Boleto b = qdDisp == null ? null : qdDisp.boletos.get(old);
        if (b != null) db.insertBoleto(jornada, nuevo, b.getQuiniela());
        db.renameBoleto(jornada, old, nuevo);
        db.removeBoleto(jornada, old);
        if (old != null && old.equals(selectedQuini)) setSelectedQuini(context, nuevo, false);
    }

    public static void removeQuiniela(Context context, String jornada, String nombre) {
        getDBAdapter(context).removeBoleto(jornada, nombre);
    }

    public static HashMap<String, Boleto> getBoletos(Context context, HashMap<String, Boleto> boletos) {
        if (qdDisp == null) return boletos == null ? new HashMap<>() : boletos;
        return getDBAdapter(context).getBoletos(qdDisp.jornada, boletos);
    }

    public static void saveNoQuini(Context context) {
        if (qdNoQuini == null) return;
        DBAdapter db = getDBAdapter(context);
        QuinielaData q = qdNoQuini;
        for (int i = 0; i < q.dataLength; i++) {
            db.insertPartido(null, i + 1, q.homeTeam[i], q.awayTeam[i], q.resultado[i], q.getSigno(i), q.inicio[i],
                    q.dia[i], q.status[i], q.comp[i] == null || q.comp[i] == Competition.UNKNOWN ? null : q.comp[i].shortName,
                    q.id[i], q.perc1[i], q.percX[i], q.perc2[i], q.tv[i]);
        }
    }

    /** The boleto whose hits the screens mark; with persist it is also kept for the next start. */
    public static void setSelectedQuini(Context context, String nombre, boolean persist) {
        selectedQuini = nombre;
        if (persist) MyPreferences.setValue(context, "selectedQuini", nombre);
    }

    public static boolean isPublished(Boleto b) {
        if (b == null || b.nombre == null) return false;
        for (String p : publicQuinis) {
            if (b.nombre.equals(p.trim())) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ quiniela strings

    /** A position's signs in the order 1, X, 2, R (pleno: 0, 1, 2, M), upper case, no repeats. */
    public static String standarize(String s) {
        if (s == null) return "";
        String u = s.toUpperCase(Locale.US);
        StringBuilder sb = new StringBuilder();
        for (char c : "1X20MR".toCharArray()) {
            if (u.indexOf(c) >= 0) sb.append(c);
        }
        return sb.toString();
    }

    private static String[] firstColumn(String q) {
        if (q == null) return new String[0];
        String first = q.split("~")[0];
        return first.split("-", -1);
    }

    public static boolean isElige8(String q) {
        String[] s = firstColumn(q);
        int marked = 0;
        for (int i = 0; i < Math.min(14, s.length); i++) {
            if (!s[i].isEmpty()) marked++;
        }
        return marked == 8;
    }

    public static boolean isReducida(String q) {
        return q != null && q.split("~")[0].contains("R");
    }

    public static String getBaseReducida(String q) {
        return q == null ? "" : q.split("~")[0] + "~";
    }

    /** The columns of a reduced quiniela after its base; a string of only the base is expanded. */
    public static String getColumnasReducida(String q) {
        if (q == null) return "";
        int i = q.indexOf('~');
        if (i >= 0 && i + 1 < q.length()) return q.substring(i + 1);
        Boleto b = new Boleto(QuinielaApp.getAppContext(), "", "", getBaseReducida(q));
        String all = b.quiniela;
        int j = all.indexOf('~');
        return j < 0 ? "" : all.substring(j + 1);
    }

    /** Every column with its multiples expanded into single columns (pleno kept, R dropped). */
    public static String getColumnasExport(String q) {
        StringBuilder out = new StringBuilder();
        if (q == null) return "";
        for (String col : q.split("~")) {
            if (col.isEmpty()) continue;
            Columna c = new Columna(-1, col);
            String pleno = c.signos[14].isEmpty() && c.signos[15].isEmpty() ? "" : "-" + c.signos[14] + "-" + c.signos[15];
            for (String simple : c.expandir()) out.append(String.join("-", simple.split(""))).append(pleno).append("~");
        }
        return out.toString();
    }

    /**
     * The reductions: one row per column, one digit per reduced position, the index of the sign
     * to play among that position's signs. 1: 4 triples in 9 columns; 2: 7 doubles in 16; 3: 3
     * doubles and 3 triples in 24; 4: 2 triples and 6 doubles in 64; 5: 8 triples in 81; 6: 11
     * doubles in 132. 1 and 2 are the perfect (Hamming) codes, 5 their ternary product, and 3, 4
     * and 6 are built by covering the most outcomes within one failure, column by column.
     */
    public static String[] getReduccion(int tipo) {
        switch (tipo) {
            case 1: return ternaryHamming();
            case 2: return binaryHamming();
            case 3: return greedyCover(new int[]{2, 2, 2, 3, 3, 3}, 24);
            case 4: return greedyCover(new int[]{3, 3, 2, 2, 2, 2, 2, 2}, 64);
            case 5: {
                String[] h = ternaryHamming();
                String[] rows = new String[81];
                for (int a = 0; a < 9; a++) for (int b = 0; b < 9; b++) rows[a * 9 + b] = h[a] + h[b];
                return rows;
            }
            case 6: return greedyCover(new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, 132);
            default: return new String[0];
        }
    }

    private static String[] ternaryHamming() {
        String[] rows = new String[9];
        for (int a = 0; a < 3; a++)
            for (int b = 0; b < 3; b++)
                rows[a * 3 + b] = "" + a + b + (a + b) % 3 + (a + 2 * b) % 3;
        return rows;
    }

    private static String[] binaryHamming() {
        String[] rows = new String[16];
        for (int d = 0; d < 16; d++) {
            int d1 = d >> 3 & 1, d2 = d >> 2 & 1, d3 = d >> 1 & 1, d4 = d & 1;
            rows[d] = "" + (d1 ^ d2 ^ d4) + (d1 ^ d3 ^ d4) + d1 + (d2 ^ d3 ^ d4) + d2 + d3 + d4;
        }
        return rows;
    }

    private static String[] greedyCover(int[] sizes, int count) {
        int n = 1;
        for (int s : sizes) n *= s;
        String[] words = new String[n];
        for (int w = 0; w < n; w++) {
            StringBuilder sb = new StringBuilder();
            int x = w;
            for (int p = sizes.length - 1; p >= 0; p--) {
                sb.insert(0, x % sizes[p]);
                x /= sizes[p];
            }
            words[w] = sb.toString();
        }
        boolean[] covered = new boolean[n];
        String[] rows = new String[count];
        for (int r = 0; r < count; r++) {
            int best = 0, bestGain = -1;
            for (int w = 0; w < n; w++) {
                int gain = 0;
                for (int v = 0; v < n; v++) if (!covered[v] && distance(words[w], words[v]) <= 1) gain++;
                if (gain > bestGain) {
                    bestGain = gain;
                    best = w;
                }
            }
            rows[r] = words[best];
            for (int v = 0; v < n; v++) if (distance(words[best], words[v]) <= 1) covered[v] = true;
        }
        return rows;
    }

    private static int distance(String a, String b) {
        int d = 0;
        for (int i = 0; i < a.length(); i++) if (a.charAt(i) != b.charAt(i)) d++;
        return d;
    }

    /** The sign to play at reduced position r for that row: the row's digit picks among the signs. */
    public static String getValorReducido(String signos, String row, int r) {
        String s = standarize(signos).replace("R", "");
        int k = row.charAt(r) - '0';
        return k < s.length() ? String.valueOf(s.charAt(k)) : s;
    }

    // ------------------------------------------------------------------ live state

    /** True once every match of the jornada has ended (or was called off). */
    public static boolean hasFinished(QuinielaData qd) {
        if (qd == null) return false;
        for (int i = 0; i < 15; i++) {
            if (qd.homeTeam[i] == null || !qd.hasFinished(i)) return false;
        }
        return true;
    }

    /** True once the prizes (escrutinio) of the jornada are published. */
    public static boolean hasPremios(QuinielaData qd) {
        if (qd == null) return false;
        for (int i = 0; i < 6; i++) {
            if (qd.premio[i] != null && !qd.premio[i].isEmpty()) return true;
        }
        return false;
    }

    /**
     * The kind of status change (LiveMatch.changeType's codes): 2 kick-off, 3 half time, 4 second
     * half, 5 full time, 6 extra time, 7 penalties; 0 when nothing changed.
     */
    public static int getChangedStatus(String prev, String now, int minutes) {
        if (now == null || now.equals(prev)) return 0;
        switch (now) {
            case "1P": return "D".equals(prev) || "2P".equals(prev) || "F".equals(prev) ? 0 : 2;
            case "D": return 3;
            case "2P": return 4;
            case "F": return 5;
            case "Pr": return 6;
            case "Pen": case "Pen.": return 7;
            default: return 0;
        }
    }

    /** 101 a home goal, 102 an away goal, 1 any other change of score, 0 none. */
    public static int getChangedGoal(int h0, int a0, Integer h, Integer a) {
        if (h == null || a == null) return 0;
        if (h == h0 && a == a0) return 0;
        if (h == h0 + 1 && a == a0) return 101;
        if (a == a0 + 1 && h == h0) return 102;
        return 1;
    }

    /** The live feeds of the jornada's competitions, plus those chosen in settings when asked. */
    public static List<String> getLiveFeeds(Context context, QuinielaData qd, boolean withSelected) {
        LinkedHashSet<String> feeds = new LinkedHashSet<>();
        if (qd != null) {
            for (Competition c : qd.getQuinielaCompetitions()) feeds.add(c.urlGlobal);
        }
        if (withSelected) feeds.addAll(Arrays.asList(Competition.allCompetitionsSelectedString(context)));
        return new ArrayList<>(feeds);
    }

    /** The matches of the live jornada and outside it that are playing or to come, by time. */
    public static ArrayList<Match> nextMatches() {
        ArrayList<Match> matches = new ArrayList<>();
        for (QuinielaData qd : new QuinielaData[]{qdLive, qdNoQuini}) {
            if (qd == null) continue;
            for (int i = 0; i < qd.dataLength; i++) {
                if (qd.statusSimp[i] == null || qd.inicio[i] == null || qd.comp[i] == null) continue;
                if (qd.hasFinished(i)) continue;
                matches.add(new Match(qd.inicio[i], qd, i));
            }
        }
        Collections.sort(matches);
        return matches;
    }

    /** A new bote for the live jornada is notified once. */
    public static void checkBote(Context context) {
        if (qdLive == null || qdLive.bote == null) return;
        String key = "bote_" + qdLive.jornada;
        if (qdLive.bote.equals(MyPreferences.getValue(context, key, null))) return;
        MyPreferences.setValue(context, key, qdLive.bote);
        qdLive.addChange(new QuinielaChange(9, "Bote de la jornada " + qdLive.j + ": " + qdLive.bote));
        fireNotifications(context, "BOTE");
    }

    /** The id of a match (or, with the jornada and its date, of the jornada's forum): safe as a topic name. */
    public static String getMatchID(String home, String away, Date inicio) {
        String id = clean(home) + "-" + clean(away);
        if (inicio != null) id += "-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(inicio);
        return id;
    }

    private static String clean(String s) {
        if (s == null) return "";
        String n = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return n.replaceAll("[^A-Za-z0-9]+", "_");
    }

    /** [title, home, away, jornada or "noQuini"] of the match (or forum) a comment belongs to. */
    public static String[] getMatchFromComment(Comment c, Context context) {
        String[] r = new String[]{"Comentarios", "", "", ""};
        if (c == null || c.m == null) return r;
        for (QuinielaData qd : new QuinielaData[]{qdDisp, qdLive, qdNoQuini}) {
            if (qd == null) continue;
            if (qd.fecha != null && c.m.equals(qd.getQuinielaKey())) {
                return new String[]{"Jornada " + qd.j, "", "", qd.jornada};
            }
            int pos = qd.findMatch(c.m);
            if (pos >= 0) {
                return new String[]{qd.homeTeam[pos] + " - " + qd.awayTeam[pos], qd.homeTeam[pos], qd.awayTeam[pos],
                        qd.fecha == null ? "noQuini" : qd.jornada};
            }
        }
        return r;
    }

    public static String reduceName(String s) {
        if (s == null) return "";
        String n = s.replace(" ", "").replace(".", "");
        return n.length() > 3 ? n.substring(0, 3) : n;
    }

    /** The team's name as it is spoken. */
    public static String getEquipo(String name) {
        if (name == null) return "";
        String spoken = Repository.ttsdicc.get(name);
        return spoken == null ? name : spoken;
    }

    /** Whether a match outside the quiniela is shown: its competition's setting (y, e: with a Spanish team, n). */
    public static boolean selectedType(Context context, Competition c, String home, String away) {
        if (c == null || c.preferenceType == Competition.NONE) return false;
        String v = MyPreferences.getValue(context, c.preferenceCode, c.defaultPreferenceValue);
        if (Competition.Y.equals(v)) return true;
        if (Competition.E.equals(v)) return Competition.isSpain(context, home) || Competition.isSpain(context, away);
        return false;
    }

    // ------------------------------------------------------------------ notifications

    public static void registerListener(QuinielaDataListener l) {
        listeners.add(l);
    }

    public static void unregisterListener(QuinielaDataListener l) {
        listeners.remove(l);
    }

    public static void notifyListeners(Context context, boolean updated, boolean fromCache, String source) {
        Log.d(TAG, "[LISTENERS] " + source + " -> " + listeners.size());
        for (QuinielaDataListener l : listeners) {
            l.onDataChange(context, qdDisp, updated, fromCache);
        }
    }

    public static void fireNotifications(Context context) {
        fireNotifications(context, "APP");
    }

    /**
     * Notifies the pending changes of the live jornada and of the matches outside it, each as its
     * setting allows (goals with "cambio de signo", kick-off, half time, full time; a new bote
     * always), reads them aloud when that is set, and tells the listeners.
     */
    public static void fireNotifications(Context context, String source) {
        synchronized (pushLock) {
            for (QuinielaData qd : new QuinielaData[]{qdLive, qdNoQuini}) {
                if (qd == null) continue;
                QuinielaChange change;
                while ((change = qd.getChange()) != null) {
                    if (!wanted(context, change.type)) continue;
                    String text = change.string;
                    if (change.showQuiniela && selectedQuini != null && qd.boletos.get(selectedQuini) != null) {
                        text += " · " + selectedQuini + ": " + qd.boletos.get(selectedQuini).getAciertos(true) + " aciertos";
                    }
                    String title = change.type == 9 ? "Bote" : (qd.j == null ? "Quiniela" : "Jornada " + qd.j);
                    notify(context, change.type, getHash(change.getMatch(), String.valueOf(change.type)), title, text,
                            null, R.drawable.i_quiniela_notif, R.drawable.quiniela);
                    if (read && change.voiceString != null) speak(context, change.voiceString);
                    addLastUpdate(context, "[NOTIF] " + text, "NOTIF", change.getMatch());
                }
            }
        }
        notifyListeners(context, true, false, source);
    }

    private static boolean wanted(Context context, int type) {
        if (!notificationsEnabled(context)) return false; // the master switch, as MessageService reads it
        switch (type) {
            case 1: case 11: case 14: return changesign;
            case 2: return MyPreferences.getBoolean(context, "checkboxStartGame", true);
            case 3: case 4: return halftime;
            case 5: case 6: case 7: return endgame;
            case 9: return true;
            default: return false;
        }
    }

    /** Posts a notification; a tap opens extra when given, else Main. */
    public static void notify(Context context, int type, int id, String title, String text, Intent extra, int smallIcon, int largeIcon) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Quiniela", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = extra != null ? extra : new Intent(context, Main.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pi)
                .setAutoCancel(true);
        if (sound) b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (vibrate) b.setVibrate(new long[]{0, 300});
        nm.notify(id, b.build());
    }

    /** Keeps the speech engine ready while reading aloud is on. */
    public static synchronized void checkTTSMotor(Context context) {
        if (read && tts == null) tts = new MyTextToSpeech(context.getApplicationContext());
        if (!read && tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    private static void speak(Context context, String text) {
        checkTTSMotor(context);
        if (tts != null) tts.lee(text);
    }

    /** A first install near a stadium is logged to the server. */
    public static void notifyNewInstallOnVenue(Venue v) {
        APIMessages.pushLog("NEW_INSTALL_VENUE", v == null ? "" : v.name);
    }

    // ------------------------------------------------------------------ background log

    private static File logFile(Context context) {
        return new File(context.getFilesDir(), LOG_FILE);
    }

    public static void addLastUpdate(Context context, String msg) {
        addLastUpdate(context, msg, "APP");
    }

    public static void addLastUpdate(Context context, String msg, String tag) {
        addLastUpdate(context, msg, tag, null);
    }

    /** Appends a line "dd/MM HH:mm:ss [TAG] [sub] msg" to the log (colour and *bold* markers kept). */
    public static synchronized void addLastUpdate(Context context, String msg, String tag, String sub) {
        allTags.add(tag);
        String line = new SimpleDateFormat("dd/MM HH:mm:ss", Locale.US).format(new Date()) + " [" + tag + "]"
                + (sub == null ? "" : " [" + sub + "]") + " " + msg;
        try (FileWriter w = new FileWriter(logFile(context), true)) {
            w.write(line.replace("\n", " ") + "\n");
        } catch (IOException e) {
            Log.w(TAG, "addLastUpdate: " + e.getMessage());
        }
    }

    private static List<String> readLog(Context context) {
        try {
            File f = logFile(context);
            return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /** The log, oldest first; with filters set, only the lines of those tags. */
    public static synchronized String getLastUpdates(Context context) {
        StringBuilder sb = new StringBuilder();
        for (String line : readLog(context)) {
            if (!filters.isEmpty()) {
                boolean keep = false;
                for (String f : filters) keep |= line.contains("[" + f + "]");
                if (!keep) continue;
            }
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    public static synchronized void cleanLastUpdates(Context context) {
        logFile(context).delete();
    }

    /** Keeps only the last lines of the log. */
    public static synchronized void purgeLastUpdates(Context context) {
        List<String> lines = readLog(context);
        if (lines.size() <= LOG_KEEP) return;
        try {
            Files.write(logFile(context).toPath(), lines.subList(lines.size() - LOG_KEEP, lines.size()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "purgeLastUpdates: " + e.getMessage());
        }
    }
}
