/*
 * Stand-in for every host the app calls (its own backend and the third-party pages it reads), for
 * runs and tests here. It listens on loopback; the app reaches it through the system property
 * quiniela.server, with the original host as the first path segment. It answers from a small
 * sample season (data/season.json, dated around the day it starts) and from what the app sends it:
 * shared and published quinielas, comments, users. Any key is accepted.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
    static final String LINK_KEY = "LINK_DECRYPTION_KEY_PLACEHOLDER";
    static final long MIN = 60_000L;

    final HttpServer http;
    final JsonObject season;
    /**
     * Every time in the season hangs on this instant, cut to the whole minute at start and never
     * moved after, so, unlike a real feed, a match in play never advances or finishes during a
     * run.
     */
    final long now;
    final Gson gson = new Gson();
    /** Shared quinielas by id: each a list of "jornada::nombre::quiniela". */
    final Map<String, List<String>> shared = new ConcurrentHashMap<>();
    /** Saved and published quinielas: "userid|jornada|qname" -> fields. */
    final Map<String, Map<String, String>> saved = new ConcurrentHashMap<>();
    /**
     * Like the other maps here, this one lives only in memory, so everything the app sends is gone
     * when the process stops, where a real backend keeps it.
     */
    final Map<String, Map<String, String>> published = new ConcurrentHashMap<>();
    /** Comments by chat id. */
    final Map<String, List<Map<String, Object>>> comments = new ConcurrentHashMap<>();
    /** Users who have posted or been looked up, by id: name and badges. */
    final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** The app's latest published version, as the updates host announces it. */
    public volatile String version = text("version.txt");

    public StandInServer(int port) throws IOException {
        now = System.currentTimeMillis() / MIN * MIN;
        season = gson.fromJson(new InputStreamReader(resource("season.json"), StandardCharsets.UTF_8), JsonObject.class);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port and points the app at it. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer(0);
        s.http.start();
        System.setProperty("quiniela.server", "http://127.0.0.1:" + s.http.getAddress().getPort());
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.http.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + s.http.getAddress().getPort());
    }

    static InputStream resource(String name) {
        return StandInServer.class.getResourceAsStream("data/" + name);
    }

    // ------------------------------------------------------------------ dispatch

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        log.add(ex.getRequestMethod() + " " + path + (q.isEmpty() ? "" : " " + q));
        String host = path.length() > 1 ? path.substring(1).split("/")[0] : "";
        String rest = path.substring(Math.min(path.length(), host.length() + 1));
        String body;
        try {
            body = answer(host, rest, q);
        } catch (RuntimeException e) {
            body = null;
            log.add("ERROR " + e);
        }
        byte[] out = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        // Every answer goes out as text/plain, whether it is JSON, HTML or RSS. An exception
        // inside answer gives the same 404 "Not found" as an unknown path, while the real hosts
        // send their own content types and errors.
        ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public String answer(String host, String path, Map<String, String> q) {
        if (path.endsWith("/q/datav2/qlist.json") || path.endsWith("/q/test/qlist.json")) return qlist();
        if (path.equals("/q/test/datetime.php")) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        if (path.startsWith("/q/data/news/")) return news(path.substring("/q/data/news/".length()).replace(".xml", ""));
        if (path.startsWith("/q/data/ls/")) return live(path.substring("/q/data/ls/".length()).replace(".json", ""));
        if (host.equals("dictionary.example")) return dictionary(path.substring(path.lastIndexOf('/') + 1));
        if (host.equals("updates.example") && path.startsWith("/v/")) return version;
        if (host.equals("updates.example") && path.startsWith("/ads/")) return path.endsWith(".porra.conf") ? text("porra.conf") : text("promotion.conf");
        if (path.equals("/q/stats.php") || path.equals("/q/newinstall.php")) return "OK";
        if (path.endsWith("/share.php") || path.endsWith("/shareMulti.php")) return share(host, q);
        if (path.equals("/getshared.php")) return getShared(q.get("id"));
        if (path.startsWith("/q/comments/")) return comments(path.substring("/q/comments/".length()), q);
        if (host.equals("livescore.com")) return matchPage(path, q.get("tab"));
        if (host.equals("api.dailymotion.com")) return goalVideos(q.getOrDefault("search", ""));
        if (host.equals("www.betexplorer.com") && path.contains("/standings/")) return standings(path, q.get("table_sub"));
        if (path.startsWith("/q/data/hof/")) return hallOfFame(path.substring("/q/data/hof/".length()).replace(".json", ""));
        if (path.equals("/q/p/getpubfile.php")) return penyas(q.get("jornada"), false);
        if (path.startsWith("/q/p/data/results/")) return penyas(path.substring("/q/p/data/results/".length()).replace(".json", ""), true);
        if (path.equals("/q/p/penyaclick.php")) return "OK";
        if (path.startsWith("/q/bd/")) return userData(path.substring("/q/bd/".length()), q);
        // a billing stand-in: it records no purchase and always answers that none was found
        if (path.equals("/q/billing.php")) return "OK";
        if (path.equals("/q/billing_check.php")) return "NO_PAYMENT";
        return null;
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                m.put(k, v);
            }
        }
        return m;
    }

    static String text(String name) {
        try (InputStream in = resource(name)) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    String dictionary(String name) {
        return "v".equals(name) ? text("dicc/v").trim() : (resource("dicc/" + name) == null ? null : text("dicc/" + name));
    }

    // ------------------------------------------------------------------ the season

    /** Kick-off of match i of a jornada: past jornadas and today's first eight have been played. */
    long kickoff(JsonObject j, int i) {
        long day = j.get("day").getAsLong() * 24 * 60 * MIN;
        int played = j.getAsJsonArray("results").size();
        if (day < 0 || i < played) return now + day - 3 * 60 * MIN;
        // Matches still to come get made-up times, not real fixture times: six hours apart, from
        // three hours past now plus the jornada's day offset. On today's jornada with 8 results,
        // indices 8 and 9 kicked off 50 minutes ago, and index 10 starts in 3 + 2 × 6 = 15 hours.
        // Played matches sit three hours before their day.
        if (day == 0 && i < played + 2) return now - 50 * MIN;
        return now + day + 3 * 60 * MIN + (i - played) * 24 * 60 * MIN / 4;
    }

    /** [status, result] of match i now: "FT" with the result, the minute while playing, else the time. */
    String[] state(JsonObject j, int i) {
        JsonArray results = j.getAsJsonArray("results");
        long k = kickoff(j, i);
        if (i < results.size()) return new String[]{"FT", results.get(i).getAsString().replace("-", " - ")};
        // A match in play shows the minutes since kick-off and a made-up score: 1 - 0 at even
        // indices and 0 - 0 at odd ones. Because now never moves, index 8 above stays at 50' and 1
        // - 0 for the whole run.
        if (k <= now) return new String[]{((now - k) / MIN) + "'", i % 2 == 0 ? "1 - 0" : "0 - 0"};
        return new String[]{new SimpleDateFormat("HH:mm", Locale.US).format(new Date(k)), null};
    }

    static String fmt(String pattern, long t) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(t));
    }

    String matchLink(String home, String away, String date) {
        String slug = (home + "-vs-" + away).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        return "/football/spain/" + slug + "/" + date;
    }

    String qlist() {
        JsonObject list = new JsonObject();
        list.addProperty("u", fmt("dd/MM/yyyy HH:mm", now));
        JsonArray qs = new JsonArray();
        for (JsonElement e : season.getAsJsonArray("jornadas")) {
            JsonObject j = e.getAsJsonObject();
            long day = now + j.get("day").getAsLong() * 24 * 60 * MIN;
            JsonObject out = new JsonObject();
            out.addProperty("id", "J" + j.get("j").getAsString());
            out.addProperty("u", fmt("dd/MM/yyyy HH:mm", now));
            out.addProperty("d", fmt("ddMMyyyy", day));
            out.addProperty("j", j.get("j").getAsString());
            if (!j.get("bote").getAsString().isEmpty()) out.addProperty("b", j.get("bote").getAsString());
            JsonArray ps = new JsonArray();
            JsonArray matches = j.getAsJsonArray("matches");
            for (int i = 0; i < matches.size(); i++) {
                JsonObject m = matches.get(i).getAsJsonObject();
                ps.add(partido(m, i, kickoff(j, i), state(j, i), String.valueOf(i + 1)));
            }
            if (j.get("day").getAsLong() == 0) {
                for (JsonElement o : season.getAsJsonArray("outside")) {
                    JsonObject m = o.getAsJsonObject();
                    long k = outsideKickoff(m);
                    ps.add(partido(m, 0, k, new String[]{fmt("HH:mm", k), null}, null));
                }
            }
            out.add("p", ps);
            JsonArray esc = new JsonArray();
            if (j.has("escrutinio")) {
                for (JsonElement c : j.getAsJsonArray("escrutinio")) {
                    JsonArray a = c.getAsJsonArray();
                    JsonObject x = new JsonObject();
                    x.addProperty("t", a.get(0).getAsString());
                    x.addProperty("a", a.get(1).getAsString());
                    x.addProperty("p", a.get(2).getAsString() + " €");
                    esc.add(x);
                }
            }
            out.add("e", esc);
            if (!j.get("recaudacion").getAsString().isEmpty()) {
                JsonObject r = new JsonObject();
                r.addProperty("r", j.get("recaudacion").getAsString());
                r.addProperty("b", j.get("bote").getAsString());
                out.add("r", r);
            }
            qs.add(out);
        }
        list.add("q", qs);
        return gson.toJson(list);
    }

    /** Kick-off of a match outside the quiniela: its minutes after now on its day, so that it is always still to come. */
    long outsideKickoff(JsonObject m) {
        return now + m.get("day").getAsLong() * 24 * 60 * MIN + m.get("minutes").getAsLong() * MIN;
    }

    /** A match of the list; the percentages are the sample season's (fixed by position), as fractions of 1. */
    JsonObject partido(JsonObject m, int i, long kickoff, String[] state, String position) {
        JsonObject p = new JsonObject();
        String home = m.get("h").getAsString(), away = m.get("a").getAsString();
        p.addProperty("fecha", fmt("yyyyMMdd", kickoff));
        p.addProperty("hora", fmt("HH:mm", kickoff));
        p.addProperty("dia", new SimpleDateFormat("EEE d MMM HH:mm", new Locale("es", "ES")).format(new Date(kickoff)));
        p.addProperty("comp", m.get("comp").getAsString());
        p.addProperty("h", home);
        p.addProperty("a", away);
        // These are made-up figures, not real ones. At index 2, p1 = 30 + 26 % 35 = 56, pX = 20 +
        // 14 % 15 = 34 and p2 = 10, sent as 0.56, 0.34 and 0.1. Matches outside the quiniela use
        // index 0, so they all get 0.3, 0.2 and 0.5.
        int p1 = 30 + (i * 13) % 35, pX = 20 + (i * 7) % 15; // in hundredths; the list sends fractions of 1
        p.addProperty("p1", String.valueOf(p1 / 100.0));
        p.addProperty("pX", String.valueOf(pX / 100.0));
        p.addProperty("p2", String.valueOf((100 - p1 - pX) / 100.0));
        int j1 = 30 + (i * 11) % 35, jX = 15 + (i * 5) % 20;
        p.addProperty("pj1", String.valueOf(j1 / 100.0));
        p.addProperty("pjX", String.valueOf(jX / 100.0));
        p.addProperty("pj2", String.valueOf((100 - j1 - jX) / 100.0));
        p.addProperty("st", state[0]);
        if (state[1] != null) p.addProperty("result", state[1]);
        p.addProperty("link", encrypt(matchLink(home, away, fmt("yyyyMMdd", kickoff))));
        JsonArray tv = season.getAsJsonArray("tv");
        p.addProperty("tv", tv.get(i % tv.size()).getAsString());
        // The earlier meetings are invented from the index, not looked up. For index 1, k = 1
        // gives 2 - 1 ("1") and k = 2 gives 0 - 0 ("X"), each on the same day and month one and
        // two years back. The competition is SEG for 2ª and PRI otherwise.
        JsonArray hist = new JsonArray(); // the same fixture in the two seasons before
        for (int k = 1; k <= 2; k++) {
            int year = Integer.parseInt(fmt("yyyy", kickoff)) - k, gh = (i + k) % 3, ga = (i * k) % 2;
            JsonObject h = new JsonObject();
            h.addProperty("temp", String.format(Locale.US, "%02d%02d", (year - 1) % 100, year % 100));
            h.addProperty("fecha", year + fmt("MMdd", kickoff));
            h.addProperty("comp", "2ª".equals(m.get("comp").getAsString()) ? "SEG" : "PRI");
            h.addProperty("s1x2", gh > ga ? "1" : gh == ga ? "X" : "2");
            h.addProperty("g_h", String.valueOf(gh));
            h.addProperty("g_a", String.valueOf(ga));
            hist.add(h);
        }
        p.add("hist", hist);
        if (position != null) p.addProperty("quini_d", position);
        return p;
    }

    /** The live feed of a competition group: today's matches of its competitions, as they stand. */
    String live(String feed) {
        JsonArray ps = new JsonArray();
        JsonObject feeds = season.getAsJsonObject("feeds");
        for (Fixture f : fixtures()) {
            JsonObject j = f.j(), m = f.m();
            int i = f.i();
            if (j.get("day").getAsLong() != 0) continue;
            if (!feeds.has(m.get("comp").getAsString()) || !feed.equals(feeds.get(m.get("comp").getAsString()).getAsString())) continue;
            ps.add(liveMatch(m, kickoff(j, i), state(j, i)));
        }
        for (JsonElement o : season.getAsJsonArray("outside")) {
            JsonObject m = o.getAsJsonObject();
            if (!feeds.has(m.get("comp").getAsString()) || !feed.equals(feeds.get(m.get("comp").getAsString()).getAsString())) continue;
            long k = outsideKickoff(m);
            ps.add(liveMatch(m, k, new String[]{fmt("HH:mm", k), null}));
        }
        if (ps.size() == 0) return null;
        JsonObject out = new JsonObject();
        out.addProperty("u", fmt("dd/MM/yyyy HH:mm", now));
        out.addProperty("id", feed);
        out.add("p", ps);
        return gson.toJson(out);
    }

    JsonObject liveMatch(JsonObject m, long kickoff, String[] state) {
        JsonObject p = new JsonObject();
        p.addProperty("fecha", fmt("yyyyMMdd", kickoff));
        p.addProperty("hora", fmt("HH:mm", kickoff));
        p.addProperty("comp", m.get("comp").getAsString());
        p.addProperty("h", m.get("h").getAsString());
        p.addProperty("a", m.get("a").getAsString());
        p.addProperty("st", state[0]);
        if (state[1] != null) p.addProperty("result", state[1]);
        p.addProperty("link", matchLink(m.get("h").getAsString(), m.get("a").getAsString(), fmt("yyyyMMdd", kickoff)));
        return p;
    }

    /** The links of the list are encoded as the app's Security.decrypt reads them. */
    static String encrypt(String text) {
        try {
            byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(LINK_KEY.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ third-party pages

    /** A match of a jornada, with its place there (the sample season's numbers hang on it). */
    record Fixture(JsonObject j, int i, JsonObject m) {
    }

    /** Every match of every jornada of the season, in order. */
    List<Fixture> fixtures() {
        List<Fixture> out = new ArrayList<>();
        for (JsonElement e : season.getAsJsonArray("jornadas")) {
            JsonArray matches = e.getAsJsonObject().getAsJsonArray("matches");
            for (int i = 0; i < matches.size(); i++) out.add(new Fixture(e.getAsJsonObject(), i, matches.get(i).getAsJsonObject()));
        }
        return out;
    }

    /** Every match of the season so far: [comp, home, away, goals home, goals away] of the finished ones. */
    List<String[]> played() {
        List<String[]> out = new ArrayList<>();
        for (Fixture f : fixtures()) {
            JsonObject j = f.j(), m = f.m();
            int i = f.i();
            String[] st = state(j, i);
            if (!"FT".equals(st[0])) continue;
            String[] g = st[1].split(" - ");
            out.add(new String[]{m.get("comp").getAsString(), m.get("h").getAsString(), m.get("a").getAsString(), g[0], g[1]});
        }
        return out;
    }

    /** The name BetExplorer gives a team: the dictionary the app downloads maps it back. */
    static String betExplorerName(String team) {
        for (String line : text("dicc/diccbetexplorer").split("\n")) {
            String[] kv = line.split("=");
            if (kv.length == 2 && kv[1].equals(team)) return kv[0];
        }
        return team;
    }

    /** A standings page (BetExplorer's table markup) computed from the results: total, home or away. */
    String standings(String path, String sub) {
        String comp = path.contains("/laliga2/") ? "2ª" : path.contains("/laliga/") ? "1ª" : null;
        if (comp == null) return null;
        Map<String, int[]> t = new LinkedHashMap<>(); // played, won, drawn, lost, for, against
        Map<String, StringBuilder> form = new LinkedHashMap<>();
        for (String[] m : played()) {
            if (!m[0].equals(comp)) continue;
            int gh = Integer.parseInt(m[3]), ga = Integer.parseInt(m[4]);
            for (int side = 0; side < 2; side++) {
                if ("home".equals(sub) && side == 1 || "away".equals(sub) && side == 0) continue;
                String team = m[1 + side];
                int f = side == 0 ? gh : ga, a = side == 0 ? ga : gh;
                int[] r = t.computeIfAbsent(team, k -> new int[6]);
                r[0]++;
                r[f > a ? 1 : f == a ? 2 : 3]++;
                r[4] += f;
                r[5] += a;
                form.computeIfAbsent(team, k -> new StringBuilder()).append(f > a ? "w" : f == a ? "d" : "l");
            }
        }
        List<String> teams = new ArrayList<>(t.keySet());
        teams.sort((x, y) -> {
            int[] a = t.get(x), b = t.get(y);
            int pa = a[1] * 3 + a[2], pb = b[1] * 3 + b[2];
            // Teams rank by points and then by goal difference only, and the first four rows are
            // always marked promotion in either division. La Liga itself puts head-to-head results
            // first when breaking ties.
            return pa != pb ? pb - pa : (b[4] - b[5]) - (a[4] - a[5]);
        });
        StringBuilder html = new StringBuilder("<table><tr class=\"head\"><th class=\"participant_name\">Team</th></tr>");
        for (int i = 0; i < teams.size(); i++) {
            int[] r = t.get(teams.get(i));
            html.append("<tr class=\"row\"><td class=\"rank col_rank no").append(i < 4 ? " promotion" : "").append("\">").append(i + 1).append(".</td>")
                    .append("<td class=\"participant_name\"><a href=\"#\">").append(betExplorerName(teams.get(i))).append("</a></td>")
                    .append("<td class=\"matches\">").append(r[0]).append("</td><td class=\"wins\">").append(r[1])
                    .append("</td><td class=\"draws\">").append(r[2]).append("</td><td class=\"losses\">").append(r[3])
                    .append("</td><td class=\"goals\">").append(r[4]).append(":").append(r[5])
                    .append("</td><td class=\"points\">").append(r[1] * 3 + r[2]).append("</td><td class=\"form\">");
            for (char c : form.get(teams.get(i)).toString().toCharArray()) {
                html.append("<a class=\"form-").append(c).append("\" title=\"\">").append(c).append("</a>");
            }
            html.append("</td></tr>");
        }
        return html.append("</table>").toString();
    }

    /** A team's news feed (RSS): an item for each of its matches of the season that has been played. */
    String news(String team) {
        StringBuilder rss = new StringBuilder("<rss><channel><title>" + team + "</title>");
        SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        for (Fixture f : fixtures()) {
            JsonObject j = f.j(), m = f.m();
            int i = f.i();
            String home = m.get("h").getAsString(), away = m.get("a").getAsString();
            String[] st = state(j, i);
            // Each played match of the team gives one item, titled with its result and dated two
            // hours after kick-off. Every item has a made-up link and the requested team's
            // picture, where a real feed carries published news.
            if (!team.equals(home) && !team.equals(away) || !"FT".equals(st[0])) continue;
            String link = "http://data.example" + matchLink(home, away, fmt("yyyyMMdd", kickoff(j, i)));
            rss.append("<item><title>").append(home).append(" ").append(st[1]).append(" ").append(away).append("</title><link>")
                    .append(link).append("</link><media:thumbnail url=\"http://assets.example/q/img/").append(team).append(".png\"/>")
                    .append("<media:title type=\"html\">Crónica del partido de la jornada ").append(j.get("j").getAsString())
                    .append("</media:title><pubDate>").append(rfc.format(new Date(kickoff(j, i) + 2 * 60 * MIN))).append("</pubDate></item>");
        }
        return rss.append("</channel></rss>").toString();
    }

    /** The goal videos of the match searched ("<home> <away> <dd.MM.yyyy>"): one per goal of its result. */
    String goalVideos(String search) {
        List<Map<String, Object>> list = new ArrayList<>();
        String wanted = search.replace("\"", "").replace("+", " ");
        for (Fixture f : fixtures()) {
            JsonObject j = f.j(), m = f.m();
            int i = f.i();
            String home = m.get("h").getAsString(), away = m.get("a").getAsString();
            String[] st = state(j, i);
            if (st[1] == null || !wanted.equals(home + " " + away + " " + fmt("dd.MM.yyyy", kickoff(j, i)))) continue;
            String[] g = st[1].split(" - ");
            int h = 0, a = 0;
            for (int n = 0; n < Integer.parseInt(g[0]) + Integer.parseInt(g[1]); n++) {
                // Goals go to the home side first, whatever the order of play, so a 2 - 1 gives
                // the titles 1:0, 2:0 and 2:1.
                if (h < Integer.parseInt(g[0])) h++; else a++;
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("id", "x" + Integer.toString(Math.abs((home + away + n).hashCode()), 36));
                v.put("title", home + " " + h + ":" + a + " " + away);
                // The ids, the fixed 40-second length and the upload times are all invented.
                // Upload times fall 20, 40, 60 minutes after kick-off, in seconds. Only a list is
                // sent, without the paging fields the real API adds.
                v.put("duration", 40);
                v.put("created_time", (kickoff(j, i) + (n + 1) * 20 * MIN) / 1000);
                list.add(v);
            }
        }
        return gson.toJson(Map.of("list", list));
    }

    /** A match page: its incidents (goals from the result), or its statistics, or its line-ups. */
    String matchPage(String path, String tab) {
        path = path.replaceAll("/+$", "");
        for (Fixture f : fixtures()) {
            JsonObject j = f.j(), m = f.m();
            int i = f.i();
            String home = m.get("h").getAsString(), away = m.get("a").getAsString();
            if (!path.equals(matchLink(home, away, fmt("yyyyMMdd", kickoff(j, i))))) continue;
            String[] st = state(j, i);
            if ("STATISTICS".equals(tab)) {
                if (st[1] == null) return "<div></div>";
                // The statistics come from the index, not from play. Index 2 gives possession 54
                // to 46, shots on goal 5 and 4, and corners 6 and 5.
                int p = 40 + (i * 7) % 21;
                return "<div class=\"stat\"><span>Ball Possession</span><span>" + p + "</span><span>" + (100 - p) + "</span></div>"
                        + "<div class=\"stat\"><span>Shots on Goal</span><span>" + (3 + i % 5) + "</span><span>" + (2 + i % 4) + "</span></div>"
                        + "<div class=\"stat\"><span>Corner Kicks</span><span>" + (4 + i % 3) + "</span><span>" + (3 + i % 5) + "</span></div>";
            }
            if ("LINEUPS".equals(tab)) {
                if (st[1] == null) return "<div></div>";
                // The line-ups are made up. Each side's players are its team name with shirt
                // numbers 1 to 11, in a fixed 4-3-3 order. Each side also gets one injury row, at
                // minute 30 plus the index and 55 plus the index.
                String[] positions = {"POR", "DEF", "DEF", "DEF", "DEF", "MED", "MED", "MED", "DEL", "DEL", "DEL"};
                StringBuilder lineups = new StringBuilder();
                for (int n = 1; n <= 11; n++) {
                    lineups.append("<div class=\"lineup\"><span>").append(n).append("</span><span>").append(home).append(" (").append(n)
                            .append(")</span><span>").append(positions[n - 1]).append("</span><span>").append(n).append("</span><span>")
                            .append(away).append(" (").append(n).append(")</span><span>").append(positions[n - 1]).append("</span></div>");
                }
                return lineups.append("<div class=\"injury\"><span>").append(home).append(" (5)</span><span>").append(30 + i)
                        .append("'</span><span>").append(away).append(" (7)</span><span>").append(55 + i).append("'</span></div>").toString();
            }
            StringBuilder html = new StringBuilder("<div class=\"match\">");
            if (st[1] != null) {
                String[] g = st[1].split(" - ");
                int gh = Integer.parseInt(g[0]), ga = Integer.parseInt(g[1]), h = 0, a = 0;
                for (int minute = 1; minute <= 90; minute++) {
                    // Goal minutes come from a formula, not from play: home goals fall at 12, 37,
                    // 62 and 87, and away goals at 20, 45 and 70. A 2 - 1 therefore lists 12' 1 -
                    // 0, 20' 1 - 1 and 37' 2 - 1. Only the first four home and three away goals
                    // fit within 90 minutes.
                    if (h < gh && minute == 12 + 25 * h) {
                        h++;
                        html.append("<div class=\"incident\"><span>").append(minute).append("'</span><span>").append(home).append(" (9)</span><span>FootballGoal</span><span>")
                                .append(h).append(" - ").append(a).append("</span></div>");
                    } else if (a < ga && minute == 20 + 25 * a) {
                        a++;
                        html.append("<div class=\"incident\"><span>").append(minute).append("'</span><span>").append(h).append(" - ").append(a)
                                .append("</span><span>FootballGoal</span><span>").append(away).append(" (9)</span></div>");
                    }
                }
            }
            return html.append("</div>").toString();
        }
        return null;
    }

    // ------------------------------------------------------------------ rankings and peñas

    /** The jornada of that date (ddMMyyyy), or null. */
    JsonObject jornada(String date) {
        for (JsonElement e : season.getAsJsonArray("jornadas")) {
            JsonObject j = e.getAsJsonObject();
            if (fmt("ddMMyyyy", now + j.get("day").getAsLong() * 24 * 60 * MIN).equals(date)) return j;
        }
        return null;
    }

    /** A quiniela scored against the finished matches of its jornada: its columns, best hits and hits by tier. */
    Map<String, Object> score(JsonObject j, String uid, String name, String qname, String type, String quiniela, boolean withHits) {
        String[] signs = new String[14];
        int played = 0;
        for (int i = 0; i < 14; i++) {
            String[] st = state(j, i);
            if ("FT".equals(st[0])) {
                int[] g = Arrays.stream(st[1].split(" - ")).mapToInt(Integer::parseInt).toArray();
                signs[i] = g[0] > g[1] ? "1" : g[0] == g[1] ? "X" : "2";
                played++;
            }
        }
        List<String> columns = new ArrayList<>();
        for (String col : quiniela.split("~")) {
            List<String> expanded = new ArrayList<>(List.of(""));
            String[] pos = col.split("-");
            for (int i = 0; i < 14 && i < pos.length; i++) {
                List<String> next = new ArrayList<>();
                for (String prefix : expanded) for (char c : pos[i].replace("R", "").toCharArray()) next.add(prefix + c);
                expanded = next;
            }
            columns.addAll(expanded);
        }
        int[] byHits = new int[15];
        int best = 0;
        String bestCol = "";
        for (String c : columns) {
            int hits = 0;
            for (int i = 0; i < c.length(); i++) if (signs[i] != null && signs[i].charAt(0) == c.charAt(i)) hits++;
            byHits[hits]++;
            if (hits > best || bestCol.isEmpty()) { best = hits; bestCol = c; }
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("uid", uid);
        t.put("name", name);
        t.put("qname", qname);
        t.put("type", type);
        t.put("columns", columns.size());
        t.put("published", true);
        if (withHits) {
            StringBuilder ext = new StringBuilder();
            for (int h = 14; h >= 10; h--) if (byHits[h] > 0) ext.append(String.format("%02d%04d", h, byHits[h]));
            t.put("hits", best);
            t.put("total", played);
            t.put("hitsext", ext.toString());
            t.put("bestCol", bestCol);
            t.put("bestCols", List.of(String.join("-", bestCol.split(""))));
            t.put("bestColsAc", List.of(best));
        }
        return t;
    }

    /** A user's badges: 1-3 for a top-three place in a hall of fame, B-F for a quiniela with 14 to 10 hits. */
    String badges(String userid) {
        StringBuilder b = new StringBuilder();
        for (Map<String, String> p : published.values()) {
            JsonObject j = p.get("userid").equals(userid) ? jornada(p.get("jornada")) : null;
            if (j == null) continue;
            int hits = (Integer) score(j, userid, "", p.get("qname"), p.get("type"), p.get("quiniela"), true).get("hits");
            if (hits >= 10 && b.indexOf(String.valueOf("FEDCB".charAt(hits - 10))) < 0) b.append("FEDCB".charAt(hits - 10));
            JsonObject hof = gson.fromJson(hallOfFame(p.get("jornada")), JsonObject.class);
            for (int c = 1; c <= 4; c++) {
                JsonArray cat = hof.getAsJsonArray("cat" + c);
                for (int i = 0; i < Math.min(3, cat.size()); i++) {
                    if (cat.get(i).getAsJsonObject().get("uid").getAsString().equals(userid) && b.indexOf(String.valueOf(i + 1)) < 0) b.append(i + 1);
                }
            }
        }
        return b.toString();
    }

    /** The best published quinielas of a jornada, by size: up to 16, 64, 128 and 512 columns. */
    String hallOfFame(String date) {
        JsonObject j = jornada(date);
        if (j == null) return null;
        int[] limits = {16, 64, 128, 512};
        Map<String, Object> out = new LinkedHashMap<>();
        for (int c = 0; c < 4; c++) {
            List<Map<String, Object>> cat = new ArrayList<>();
            for (Map<String, String> p : published.values()) {
                if (!date.equals(p.get("jornada"))) continue;
                Map<String, Object> t = score(j, p.get("userid"), userName(p.get("userid")), p.get("qname"), p.get("type"), p.get("quiniela"), true);
                int cols = (Integer) t.get("columns");
                if (cols <= limits[c] && (c == 0 || cols > limits[c - 1])) cat.add(t);
            }
            cat.sort((a, b) -> (Integer) b.get("hits") - (Integer) a.get("hits"));
            out.put("cat" + (c + 1), cat.subList(0, Math.min(10, cat.size())));
            out.put("cat" + (c + 1) + "Limit", limits[c]);
            out.put("cat" + (c + 1) + "Total", cat.size());
        }
        return gson.toJson(out);
    }

    /** The peñas of a jornada (the sample season's); with their results once matches are played. */
    String penyas(String date, boolean results) {
        JsonObject j = date == null ? null : jornada(date);
        if (j == null) return null;
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : season.getAsJsonArray("penyas")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("day").getAsLong() != j.get("day").getAsLong()) continue;
            list.add(score(j, p.get("uid").getAsString(), p.get("name").getAsString(), p.get("qname").getAsString(),
                    p.get("type").getAsString(), p.get("quiniela").getAsString(), results));
        }
        return gson.toJson(Map.of("penyas", list, "penyasTotal", list.size()));
    }

    // ------------------------------------------------------------------ shared quinielas

    /** share.php / shareMulti.php: keeps the quinielas sent and answers the link to them. */
    String share(String host, Map<String, String> q) {
        List<String> records = new ArrayList<>();
        if (q.containsKey("quiniela")) {
            records.add(q.get("jornada") + "::" + q.get("title") + "::" + q.get("quiniela").replace("_", "~"));
        }
        for (int i = 0; q.containsKey("data[" + i + "][quiniela]"); i++) {
            records.add(q.get("data[" + i + "][jornada]") + "::" + q.get("data[" + i + "][title]") + "::"
                    + q.get("data[" + i + "][quiniela]").replace("_", "~"));
        }
        if (records.isEmpty()) return null;
        String id = Integer.toString(shared.size() + 1, 36) + Long.toString(now % 46656, 36);
        shared.put(id, records);
        return "http://" + host + "/quiniela/s#" + id;
    }

    String getShared(String id) {
        List<String> records = id == null ? null : shared.get(id);
        return records == null ? null : String.join("@@", records);
    }

    // ------------------------------------------------------------------ comments

    /** Groups by id: id, name, owner, created (s), and members by user id with their role (A admin, U user, I invited). */
    final Map<String, Map<String, Object>> groups = new ConcurrentHashMap<>();
    final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();

    String userName(String userid) {
        return users.getOrDefault(userid, Map.of()).getOrDefault("name", userid);
    }

    List<Map<String, Object>> members(String groupid) {
        List<Map<String, Object>> out = new ArrayList<>();
        roles.getOrDefault(groupid, Map.of()).forEach((userid, role) -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("groupid", groupid);
            m.put("userid", userid);
            m.put("role", role);
            m.put("user", userName(userid));
            m.put("picture", "http://images.example/q/pi/" + userid + ".png");
            m.put("joined", groups.get(groupid).get("created"));
            out.add(m);
        });
        return out;
    }

    /** The groups of a user, as gr_gg.php lists them. */
    String groupsOf(String userid) {
        List<Map<String, Object>> out = new ArrayList<>();
        groups.forEach((id, g) -> {
            String role = roles.getOrDefault(id, Map.of()).get(userid);
            if (role == null) return;
            Map<String, Object> x = new LinkedHashMap<>(g);
            x.put("role", role);
            x.put("members", roles.get(id).values().stream().filter(r -> !r.equals("I")).count());
            x.put("ownerName", userName((String) g.get("owner")));
            x.put("memberList", members(id));
            List<Map<String, Object>> chat = comments.getOrDefault(id, List.of());
            x.put("lastMessages", chat.subList(Math.max(0, chat.size() - 3), chat.size()));
            x.put("lastmessageReceived", chat.isEmpty() ? 0L : chat.get(chat.size() - 1).get("when"));
            out.add(x);
        });
        return gson.toJson(out);
    }

    boolean isAdmin(String groupid, String userid) {
        return "A".equals(roles.getOrDefault(groupid, Map.of()).get(userid));
    }

    String comments(String endpoint, Map<String, String> q) {
        String groupid = q.get("groupid"), userid = q.get("userid");
        switch (endpoint) {
            case "gr_gg.php":
                return groupsOf(userid);
            case "gr_cg.php": {
                String id = "G" + Long.toString(System.nanoTime(), 36);
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("id", id);
                g.put("name", q.get("name"));
                g.put("owner", userid);
                g.put("picture", "http://images.example/q/gi/default.png");
                g.put("created", System.currentTimeMillis() / 1000);
                groups.put(id, g);
                roles.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).put(userid, "A");
                return groupsOf(userid);
            }
            case "gr_gm.php":
                return groups.containsKey(groupid) ? gson.toJson(members(groupid)) : null;
            case "gr_ma.php":
                if (!isAdmin(groupid, userid)) return null;
                roles.get(groupid).computeIfPresent(q.get("newadminid"), (k, v) -> "A");
                return gson.toJson(members(groupid));
            case "gr_rm.php":
                if (!isAdmin(groupid, userid)) return null;
                roles.get(groupid).remove(q.get("utri"));
                return gson.toJson(members(groupid));
            case "gr_im.php":
                if (!isAdmin(groupid, userid)) return null;
                roles.get(groupid).putIfAbsent(q.get("invited"), "I");
                return "OK";
            case "gr_pi.php": {
                Map<String, String> r = roles.get(groupid);
                if (r == null || !r.containsKey(userid)) return null;
                if ("A".equals(q.get("action"))) r.put(userid, "U");
                else r.remove(userid);
                return "OK";
            }
            case "gr_rg.php":
                if (!isAdmin(groupid, userid)) return null;
                groups.remove(groupid);
                roles.remove(groupid);
                return "OK";
            case "gr_ag.php": {
                Map<String, String> r = roles.get(groupid);
                if (r == null) return null;
                if (r.containsKey(userid) && !"I".equals(r.get(userid))) return "DUP";
                r.put(userid, "U");
                return gson.toJson(Map.of("name", groups.get(groupid).get("name")));
            }
            case "uploadImage.php":
                if (!isAdmin(groupid, userid)) return null;
                groups.get(groupid).put("picture", "http://images.example/q/gi/" + groupid + ".png");
                return "OK";
            case "bu.php":
                users.computeIfAbsent(userid, k -> new ConcurrentHashMap<>()).merge("blocked", q.get("block"), (a, b) -> a + "," + b);
                return "OK";
            case "ru.php":
                log.add("REPORT " + q.get("block") + " by " + userid + ": " + q.get("reason"));
                return "OK";
            case "ut.php":
                users.computeIfAbsent(userid, k -> new ConcurrentHashMap<>()).put("token", q.getOrDefault("token", ""));
                return "OK";
            case "last.php": {
                Map<String, Long> last = new LinkedHashMap<>();
                comments.forEach((chat, list) -> {
                    long when = 0;
                    for (Map<String, Object> c : list) when = Math.max(when, (Long) c.get("when"));
                    last.put(chat, when);
                });
                return gson.toJson(last);
            }
            case "pc.php": {
                String chat = q.get("chat");
                Map<String, Object> c = new LinkedHashMap<>();
                List<Map<String, Object>> list = comments.computeIfAbsent(chat, k -> new CopyOnWriteArrayList<>());
                c.put("id", (long) list.size() + 1);
                c.put("when", Math.max(System.currentTimeMillis(), list.isEmpty() ? 0 : (Long) list.get(list.size() - 1).get("when") + 1));
                c.put("user", q.get("user"));
                c.put("userid", q.get("userid"));
                c.put("text", q.get("text"));
                c.put("p", "http://images.example/q/pi/" + q.get("userid") + ".png");
                c.put("m", chat);
                list.add(c);
                users.computeIfAbsent(q.get("userid"), k -> new ConcurrentHashMap<>()).put("name", q.get("user"));
                return commentList(chat);
            }
            case "gc.php":
                return commentList(q.get("chat"));
            default:
                return null;
        }
    }

    String commentList(String chat) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("comments", chat == null ? List.of() : comments.getOrDefault(chat, List.of()));
        return gson.toJson(out);
    }

    // ------------------------------------------------------------------ user data (/q/bd)

    String userData(String endpoint, Map<String, String> q) {
        String key = q.get("userid") + "|" + q.get("jornada") + "|" + q.get("qname");
        switch (endpoint) {
            case "sd.php":
                saved.put(key, new LinkedHashMap<>(q));
                return "OK";
            case "rd.php":
                saved.remove(key);
                return "OK";
            case "spd.php":
                published.put(key, new LinkedHashMap<>(q));
                return "OK";
            case "rpd.php":
                published.remove(key);
                return "OK";
            case "gpd.php": {
                StringBuilder sb = new StringBuilder();
                published.values().forEach(p -> {
                    if (p.get("userid").equals(q.get("userid")) && p.get("jornada").equals(q.get("jornada"))) sb.append(p.get("qname")).append("\n");
                });
                return sb.toString();
            }
            case "gpdu.php": {
                List<Map<String, Object>> matches = new ArrayList<>();
                published.values().forEach(p -> {
                    if (p.get("userid").equals(q.get("queryuserid")) && p.get("jornada").equals(q.get("jornada"))) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("qname", p.get("qname"));
                        m.put("type", p.get("type"));
                        m.put("apuestas", Integer.parseInt(p.getOrDefault("apuestas", "0")));
                        Map<String, Object> t = score(jornada(p.get("jornada")), p.get("userid"), "", p.get("qname"), p.get("type"), p.get("quiniela"), true);
                        m.put("hits", t.get("hits")); // as the hall of fame counts them
                        m.put("total", t.get("total"));
                        matches.add(m);
                    }
                });
                return gson.toJson(Map.of("matches", matches));
            }
            case "gui.php": {
                Map<String, String> u = users.getOrDefault(q.get("queryuserid"), Map.of());
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("uid", q.get("queryuserid"));
                user.put("name", u.getOrDefault("name", ""));
                user.put("badges", badges(q.get("queryuserid")));
                return gson.toJson(user);
            }
            case "log.php":
                return "OK";
            default:
                return null;
        }
    }
}
