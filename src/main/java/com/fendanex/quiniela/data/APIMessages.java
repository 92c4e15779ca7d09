/*
 * Builds server request URLs from templates by replacing underscore-wrapped placeholders, sends
 * them through Net's getAsync and passes each response to a callback. apiCall needs a logged-in
 * user and shows and hides the QuinielaActivity progress bar. anonymousApiCall uses the device id
 * when nobody is logged in and can report a failure as a null result. Each public method fills a
 * placeholder map for one endpoint. It then turns the response into a dialog, a log line, a
 * processCallback code on the activity, or a call to the caller's APICallback. Two overloads parse
 * that raw text with Gson into a ParsedCallback map.
 */
package com.fendanex.quiniela.data;

import android.app.Activity;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fendanex.quiniela.GrupoInfo;
import com.fendanex.quiniela.MisGrupos;
import com.fendanex.quiniela.MisQuinielas;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.network.Net;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.Authentication;
import com.fendanex.utils.MyDialogs;
import com.fendanex.models.User;
import com.fendanex.views.Match;
import com.fendanex.quiniela.network.NetStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class APIMessages {

    private static final String TAG = "APIMessages";

    /**
     * Tokens wrapped in underscores are placeholders: the call helpers fill _KEY_ and _USERID_,
     * and each method's map fills the rest.
     */
    private static final String URL_INVITE_USER = "https://server.example/q/comments/gr_im.php?apikey=YOUR_API_KEY&key=_KEY_&userid=_USERID_&invited=_INVITED_&groupid=_GROUPID_";
    private static final String URL_PROCESS_INVITE = "https://server.example/q/comments/gr_pi.php?apikey=YOUR_API_KEY&key=_KEY_&userid=_USERID_&action=_ACTION_&groupid=_GROUPID_";
    private static final String URL_PROCESS_REMOVE = "https://server.example/q/comments/gr_rg.php?apikey=YOUR_API_KEY&key=_KEY_&userid=_USERID_&groupid=_GROUPID_";

    private static final String URL_SAVE_DATA = "https://server.example/q/bd/sd.php?apikey=YOUR_API_KEY&key=_KEY_&userid=_USERID_&qname=_QNAME_&jornada=_JORNADA_&quiniela=_QUINIELA_";

    private static final String URL_REMOVE_DATA = "https://server.example/q/bd/rd.php?apikey=YOUR_API_KEY&key=_KEY_&userid=_USERID_&qname=_QNAME_&jornada=_JORNADA_";

    private static final String URL_SAVE_PUBLIC_DATA = "https://server.example/q/bd/spd.php?apikey=YOUR_API_KEY&key=_KEY_&userid=_USERID_&qname=_QNAME_&jornada=_JORNADA_&quiniela=_QUINIELA_&apuestas=_APUESTAS_&type=_TYPE_";

    private static final String URL_REMOVE_PUBLIC_DATA = "https://server.example/q/bd/rpd.php?apikey=YOUR_API_KEY&key=_KEY_&userid=_USERID_&qname=_QNAME_&jornada=_JORNADA_";

    private static final String URL_GET_PUBLIC_DATA = "https://server.example/q/bd/gpd.php?apikey=YOUR_API_KEY&key=_KEY_&userid=_USERID_&jornada=_JORNADA_";

    private static final String URL_GET_PUBLIC_DATA_FOR_USER = "https://server.example/q/bd/gpdu.php?apikey=YOUR_API_KEY&key=_KEY_&userid=_USERID_&jornada=_JORNADA_&queryuserid=_QUERYUSERID_";

    private static final String URL_LOG = "https://server.example/q/bd/log.php?apikey=YOUR_API_KEY&key=_KEY_&userid=_USERID_&event=_EVENT_&param=_PARAM_";

    private static final String URL_GET_USER_INFO = "https://server.example/q/bd/gui.php?apikey=YOUR_API_KEY&key=_KEY_&userid=_USERID_&queryuserid=_QUERYUSERID_";

    /**
     * This template and the three below have no _USERID_ or _KEY_ token, so the helpers'
     * replacements for those change nothing, and only _JORNADA_ and _PENYAID_ vary.
     */
    private static final String URL_GET_TOP_QUINIS = "https://server.example/q/data/hof/_JORNADA_.json";

    private static final String URL_GET_PENYAS_PUBLISH = "https://server.example/q/p/getpubfile.php?jornada=_JORNADA_&control=pqs";
    private static final String URL_GET_PENYAS_RESULTS = "https://server.example/q/p/data/results/_JORNADA_.json";
    private static final String URL_PENYA_CLICK = "https://server.example/q/p/penyaclick.php?jornada=_JORNADA_&penyaId=_PENYAID_&control=pqs";

    /**
     * Receives the raw response body. The helpers call it only on success, or with null on failure
     * when processAnyway is set.
     */
    public abstract static class APICallback {
        public abstract void callback(String content);
    }

    /**
     * The answer of a call, parsed (Kotlin callers): the result under its key ("matches", "user").
     */
    public interface ParsedCallback {
        /**
         * In the wrappers below, status is always 0 and json is the unparsed body, which may be
         * null.
         */
        void onResult(int status, String json, Map<String, Object> result);
    }

    /**
     * Sends an authenticated request. When no user is logged in nothing happens at all: no
     * progress bar, no request, no callback. _USERID_ and _KEY_ are replaced first, then each map
     * key; String.replace changes every occurrence. Map values must be non-null, because
     * String.replace throws NullPointerException on a null replacement.
     */
    private static void apiCall(final Activity activity, final String url, final Map<String,String> replaceMap, final APIMessages.APICallback cbCallback) {
        if (!Authentication.isUserLogged()) return;
        final String userId = Authentication.getUserId();
        final String key = Authentication.getKey();
        String apiUrl = url.replace("_USERID_", userId).replace("_KEY_", key);
        for (String k : replaceMap.keySet()) {
            String val = replaceMap.get(k);
            apiUrl = apiUrl.replace(k,val);
        }
        // Only a QuinielaActivity has the progress bar; any other Activity gets the request
        // without it.
        if (activity instanceof QuinielaActivity) {
            ((QuinielaActivity)activity).showProgressBar();
        }
        Net.Companion.getInstance().getAsync(apiUrl, (urlCall, result, status) -> {
            // Any failed status drops the response and the callback is not called. The progress
            // bar is hidden in either case, so it never stays on after a failure.
            if (status.getStatus() == NetStatus.SUCCESS) {
                cbCallback.callback(result);
            }
            if (activity instanceof QuinielaActivity) {
                ((QuinielaActivity)activity).hideProgressBar();
            }
        });
    }

    /**
     * Defaults processAnyway to false, so a failed request reaches no one.
     */
    private static synchronized void anonymousApiCall(final String url, final Map<String,String> replaceMap, final APIMessages.APICallback cbCallback, final String channel) {
        anonymousApiCall(url, replaceMap, cbCallback, channel, false);
    }

    /**
     * Sends a request that works without login. It identifies the caller by Data.getAndroidId()
     * unless a user is logged in. The synchronized lock covers only building the URL and the
     * getAsync call, not the handling of the response.
     */
    private static synchronized void anonymousApiCall(final String url, final Map<String,String> replaceMap, final APIMessages.APICallback cbCallback, final String channel, final boolean processAnyway) {
        String userId = Data.getAndroidId();
        if (Authentication.isUserLogged())
            userId = Authentication.getUserId();
        // The key is derived from whichever id was chosen, so the key and _USERID_ always come
        // from the same id.
        String key = Authentication.getKey(userId);
        String apiUrl = url.replace("_USERID_", userId).replace("_KEY_", key);
        for (String k : replaceMap.keySet()) {
            String val = replaceMap.get(k);
            // A null value is skipped, so its placeholder stays in the URL as literal text;
            // pushLog avoids this by mapping null to an empty string.
            if (val != null) apiUrl = apiUrl.replace(k, val);
        }
        Net.Companion.getInstance().getAsync(apiUrl, (s, result, status) -> {
            if (status.getStatus() == NetStatus.SUCCESS) {
                cbCallback.callback(result);
            } else if (processAnyway) {
                // Failed calls still notify the caller with a null result
                cbCallback.callback(null);
            }
        });
    }

    /**
     * The confirmation shows whenever the status is SUCCESS. The response content is not inspected.
     */
    public static void invitaUsuario(Activity activity, Grupo g, String toId) {
        // The invitee and the group come from the map, and the inviter is the logged-in user
        // placed in _USERID_.
        Map<String, String> updateData = new HashMap();
        updateData.put("_INVITED_", toId);
        updateData.put("_GROUPID_", g.id);
        Log.d(TAG, "[OVERLAY] invitar usuario " + toId + " a " + g.name);
        apiCall(activity, URL_INVITE_USER, updateData, new APICallback() {
            @Override
            public void callback(String result) {
                String msg = "Invitaci\u00f3n env\u00edada";
                MyDialogs.showMessage(activity, R.drawable.i_alert, msg);
            }
        });
    }

    /**
     * Accepting, rejecting and leaving use one endpoint and differ only in the _ACTION_ code: A, R
     * or L.
     */
    public static void aceptaInvitacion(QuinielaActivity activity, Grupo g) {
        Map<String, String> updateData = new HashMap();
        updateData.put("_ACTION_", "A");
        updateData.put("_GROUPID_", g.id);
        Log.d(TAG, "[API] aceptar invitacion a " + g.name);
        apiCall(activity, URL_PROCESS_INVITE, updateData, new APICallback() {
            @Override
            public void callback(String result) {
                String msg = "Invitaci\u00f3n aceptada";
                MyDialogs.showMessage(activity, R.drawable.i_alert, msg);
                // Only the MisGrupos screen refreshes its list; any other activity just shows the
                // message.
                if (activity != null && activity instanceof MisGrupos) {
                    ((MisGrupos)activity).update();
                }
            }
        });
    }

    public static void rechazaInvitacion(QuinielaActivity activity, Grupo g) {
        Map<String, String> updateData = new HashMap();
        // R selects rejection on the shared invitation endpoint.
        updateData.put("_ACTION_", "R");
        updateData.put("_GROUPID_", g.id);
        Log.d(TAG, "[API] aceptar invitacion a " + g.name);
        apiCall(activity, URL_PROCESS_INVITE, updateData, new APICallback() {
            @Override
            public void callback(String result) {
                String msg = "Invitaci\u00f3n rechazada";
                MyDialogs.showMessage(activity, R.drawable.i_alert, msg);
                if (activity != null && activity instanceof MisGrupos) {
                    ((MisGrupos)activity).update();
                }
            }
        });
    }

    public static void abandonaGrupo(QuinielaActivity activity, Grupo g) {
        Map<String, String> updateData = new HashMap();
        updateData.put("_ACTION_", "L");
        updateData.put("_GROUPID_", g.id);
        Log.d(TAG, "[API] abandonar grupo " + g.name);
        apiCall(activity, URL_PROCESS_INVITE, updateData, new APICallback() {
            @Override
            public void callback(String result) {
                String msg = "Se ha abandonado el grupo";
                MyDialogs.showMessage(activity, R.drawable.i_alert, msg);
                // The caller handles GROUP_LEFT itself; this class attaches no payload.
                activity.processCallback(GrupoInfo.GROUP_LEFT, null);
            }
        });
    }

    /**
     * Removal goes to its own endpoint, whose template takes only the user, key and group id
     * tokens.
     */
    public static void eliminaGrupo(QuinielaActivity activity, Grupo g) {
        Map<String, String> updateData = new HashMap();
        updateData.put("_ACTION_", "RMV");
        updateData.put("_GROUPID_", g.id);
        Log.d(TAG, "[API] eliminar grupo " + g.name);
        apiCall(activity, URL_PROCESS_REMOVE, updateData, new APICallback() {
            @Override
            public void callback(String result) {
                String msg = "Se ha eliminado el grupo";
                MyDialogs.showMessage(activity, R.drawable.i_alert, msg);
                // The dialog is created inside runOnUiThread so it is built and shown on the main
                // thread, whatever thread delivers the response.
                activity.runOnUiThread(() -> {
                    MaterialDialog dialog = new MaterialDialog.Builder(activity)
                            .content(msg)
                            .icon(Objects.requireNonNull(ContextCompat.getDrawable(activity, R.drawable.i_alert)))
                            .typeface(QuinielaActivity.boldTextTypefaceStr, QuinielaActivity.textTypefaceStr)
                            .positiveText("Aceptar")
                            .onAny((dialog1, which) -> {
                                // GROUP_REMOVED is sent only after the user dismisses the dialog with
                                // any of its buttons, not when the request completes.
                                activity.processCallback(GrupoInfo.GROUP_REMOVED, null);
                            })
                            .show();
                    Log.d(TAG, "[GROUPS] Grupo eliminado: " + result);
                });
            }
        });
    }

    /**
     * Saves the quiniela text for a jornada under qName. It works without login through the device
     * id, and a failure is dropped without notice.
     */
    public static void pushData(final String qName, String jornada, String quinielaData) {
        Map<String, String> updateData = new HashMap();
        updateData.put("_QNAME_", qName);
        updateData.put("_JORNADA_", jornada);
        updateData.put("_QUINIELA_", quinielaData);
        Log.d(TAG, "[PUSH] pushData(a," + qName + "," + jornada + "," + quinielaData + ")");
        anonymousApiCall(URL_SAVE_DATA, updateData, new APICallback() {
            @Override
            public void callback(String content) {
                Log.d(TAG, "[PUSH] data saved for user");
            }
        }, "PUSH");
    }

    /**
     * Counterpart of pushData: deletes the entry saved under the same qName and jornada.
     */
    public static void removeData(final String qName, String jornada) {
        Map<String, String> updateData = new HashMap();
        updateData.put("_QNAME_", qName);
        updateData.put("_JORNADA_", jornada);
        Log.d(TAG, "[PUSH] removeData(a," + qName + "," + jornada + ")");
        anonymousApiCall(URL_REMOVE_DATA, updateData, new APICallback() {
            @Override
            public void callback(String content) {
                Log.d(TAG, "[PUSH] data removed for user");
            }
        }, "PUSH");
    }

    /**
     * Publishes a quiniela together with its bet count and type. apuestas is sent as its decimal
     * text, e.g. 16 becomes "16".
     */
    public static void publishQuiniela(QuinielaActivity activity, String qname, String jornada, String quinielaData, int apuestas, String type) {

        Map<String, String> updateData = new HashMap();
        updateData.put("_QNAME_", qname);
        updateData.put("_JORNADA_", jornada);
        updateData.put("_QUINIELA_", quinielaData);
        updateData.put("_APUESTAS_", apuestas + "");
        updateData.put("_TYPE_", type);
        Log.d(TAG, "[PUSH] publishQuiniela(a," + qname + "," + jornada + "," + quinielaData + ")");
        anonymousApiCall(URL_SAVE_PUBLIC_DATA, updateData, new APICallback() {
            @Override
            public void callback(String content) {
                Log.d(TAG, "[PUSH] data saved for user");
                // Reports the raw response with REFRESH_PUBLIC_DATA, the same code unpublishQuiniela uses.
                activity.processCallback(MisQuinielas.REFRESH_PUBLIC_DATA, content);
            }
        }, "PUBLISH");
    }

    /**
     * Fetches the published quinielas for a jornada; a failed request never reaches the activity.
     */
    public static void getPublishedQuinielas(QuinielaActivity activity, String jornada){

        Map<String, String> updateData = new HashMap();
        updateData.put("_JORNADA_", jornada);
        Log.d(TAG, "[PUBLISH] getPublishedQuiniela(a," + jornada + ")");
        anonymousApiCall(URL_GET_PUBLIC_DATA, updateData, new APICallback() {
            @Override
            public void callback(String content) {
                // Shares GET_PUBLIC_DATA with getPublishedQuinisForUser, so the receiver handles both
                // result lists the same way.
                activity.processCallback(MisQuinielas.GET_PUBLIC_DATA, content);
            }
        }, "PUBLISH");

    }

    /**
     * Like getPublishedQuinielas, but the query is for the user in _QUERYUSERID_, which is
     * separate from the requester's own _USERID_.
     */
    public static void getPublishedQuinisForUser(QuinielaActivity activity, String jornada, String userId){

        Map<String, String> updateData = new HashMap();
        updateData.put("_JORNADA_", jornada);
        updateData.put("_QUERYUSERID_", userId);
        Log.d(TAG, "[PUBLISH] getPublishedQuiniela(a," + jornada + ")");
        anonymousApiCall(URL_GET_PUBLIC_DATA_FOR_USER, updateData, new APICallback() {
            @Override
            public void callback(String content) {
                activity.processCallback(MisQuinielas.GET_PUBLIC_DATA, content);
            }
        }, "PUBLISH");

    }

    /**
     * Hands the raw body to the caller's callback instead of an activity; it is the base for the
     * parsed overload below.
     */
    public static void getPublishedQuinisForUserCompose(String jornada, String userId, APICallback callback) {
        Map<String, String> updateData = new HashMap();
        updateData.put("_JORNADA_", jornada);
        updateData.put("_QUERYUSERID_", userId);
        Log.d(TAG, "[PUBLISH] getPublishedQuiniela(a," + jornada + ")");
        anonymousApiCall(URL_GET_PUBLIC_DATA_FOR_USER, updateData, callback, "PUBLISH");
    }

    /** The user's published quinielas, under "matches". */
    public static void getPublishedQuinisForUserCompose(String jornada, String userId, ParsedCallback callback) {
        // Wraps the raw-text overload. Because processAnyway is off there, onResult runs only
        // after a successful call.
        getPublishedQuinisForUserCompose(jornada, userId, new APICallback() {
            @Override
            public void callback(String content) {
                // Gson maps the body's "matches" array into PublishedList. Malformed JSON makes
                // Gson throw inside the response handler, and then onResult is not called.
                PublishedList list = content == null ? null : new Gson().fromJson(content, PublishedList.class);
                Map<String, Object> result = new HashMap<>();
                // The value is never null: a null or empty body, or one without matches, gives an
                // empty list; e.g. the body {} yields [].
                result.put("matches", list == null || list.matches == null ? new ArrayList<Match>() : list.matches);
                callback.onResult(0, content, result);
            }
        });
    }

    /**
     * Exists only as a shape for Gson: a top-level object whose matches field holds the Match
     * list.
     */
    private static class PublishedList {
        ArrayList<Match> matches;
    }

    /** The user's info (a User), under "user". */
    public static void getUserInfo(String userId, ParsedCallback callback) {
        getUserInfo(userId, new APICallback() {
            @Override
            public void callback(String content) {
                Map<String, Object> result = new HashMap<>();
                // The user entry is null when the body is null; otherwise Gson fills a User from
                // the JSON fields.
                result.put("user", content == null ? null : new Gson().fromJson(content, User.class));
                callback.onResult(0, content, result);
            }
        });
    }

    /**
     * Asks for the user given in _QUERYUSERID_, while _USERID_ carries the logged-in or device id
     * of the requester.
     */
    public static void getUserInfo(String userId, APICallback userInfoCallback) {
        Map<String, String> replaceData = new HashMap();
        replaceData.put("_QUERYUSERID_", userId);
        Log.d(TAG, "[USERINFO] getUserInfo(" + userId + ")");
        anonymousApiCall(URL_GET_USER_INFO, replaceData, userInfoCallback, "USERINFO");
    }

    public static void getTopQuinisCompose(String jornada, APICallback apiCallback) {
        // The jornada is put in here because the map is empty; for jornada 12 the path ends in
        // 12.json.
        String topQuinisUrl = URL_GET_TOP_QUINIS.replace("_JORNADA_", jornada);
        Log.d(TAG, "[TOP] getTopQuinis(" + jornada + ")");
        anonymousApiCall(topQuinisUrl, new HashMap(), apiCallback, "TOP");
    }

    public static void getPenyasPublish(String jornada, APICallback apiCallback) {
        Log.d(TAG, "[PEÑAS] getPenyasPublish(" + jornada + ")");
        // A null jornada returns before any request is made, and the callback is never called.
        if (jornada == null) return;
        String topQuinisUrl = URL_GET_PENYAS_PUBLISH.replace("_JORNADA_", jornada);
        // processAnyway is true for all three peña calls, so their callbacks receive null on
        // failure and must handle it.
        anonymousApiCall(topQuinisUrl, new HashMap(), apiCallback, "PEÑAS", true);
    }

    public static void penyaClick(String jornada, String penyaId, APICallback apiCallback) {
        // jornada and penyaId must be non-null, because String.replace throws NullPointerException
        // on a null replacement.
        String apiUrl = URL_PENYA_CLICK.replace("_JORNADA_", jornada).replace("_PENYAID_", penyaId);
        Log.d(TAG, "[PEÑAS] penyaClick(" + jornada + ", " + penyaId + ")");
        anonymousApiCall(apiUrl, new HashMap(), apiCallback, "PEÑAS", true);
    }

    public static void getPenyasResults(String jornada, APICallback apiCallback) {
        if (jornada == null) return;
        String apiUrl = URL_GET_PENYAS_RESULTS.replace("_JORNADA_", jornada);
        Log.d(TAG, "[PEÑAS] getPenyasResults(" + jornada + ")");
        anonymousApiCall(apiUrl, new HashMap(), apiCallback, "PEÑAS", true);
    }

    /**
     * Removes a published quiniela and reports with REFRESH_PUBLIC_DATA, so the activity gets the
     * same code after publishing and after unpublishing.
     */
    public static void unpublishQuiniela(QuinielaActivity activity, String qname, String jornada){
        Map<String, String> updateData = new HashMap();
        updateData.put("_QNAME_", qname);
        updateData.put("_JORNADA_", jornada);
        Log.d(TAG, "[PUBLISH] unpublishQuiniela(a," + qname + "," + jornada + ")");
        anonymousApiCall(URL_REMOVE_PUBLIC_DATA, updateData, new APICallback() {
            @Override
            public void callback(String content) {
                Log.d(TAG, "[PUSH] data removed for user");
                activity.processCallback(MisQuinielas.REFRESH_PUBLIC_DATA, content);
            }
        }, "PUBLISH");

    }

    /**
     * Sends an event name and parameter to the log endpoint. Null arguments become empty strings,
     * so no placeholder is left in the URL.
     */
    public static void pushLog(String event, String param){
        Map<String, String> updateData = new HashMap();
        updateData.put("_EVENT_", event == null ? "" : event);
        updateData.put("_PARAM_", param == null ? "" : param);
        Log.d(TAG, "[PUSH] pushLog(" + event + "," + param + ")");
        anonymousApiCall(URL_LOG, updateData, new APICallback() {
            @Override
            public void callback(String content) {
                Log.d(TAG, "[PUSH] log data saved for user");
            }
        }, "PUSH");
    }

}
