/*
 * Robolectric tests of what the app does without the user. Push messages are built with
 * RemoteMessage.Builder and fed straight into a fresh MessageService, and the worker is run by
 * hand. The tests read the notifications the shadow NotificationManager holds, the live scores in
 * Data.qdLive, the widget text, the WorkManager state and the version dialog. Several checks
 * compare notification counts taken before and after an action, so notices posted while AppTest
 * launched Main do not count.
 */
package com.fendanex.quiniela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.CheckBoxPreference;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.gcm.MessageService;
import com.fendanex.quiniela.widget.PartidosWidget;
import com.fendanex.utils.MyPreferences;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;


/** What happens without the user: push messages, the widget, the notifications setting, updates. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppTest {

    /**
     * Every notification posted so far, read from the shadow of the system NotificationManager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * keyValues alternate key and value, so "type", "LD" adds type=LD, and an odd count reads past
     * the end. Each push gets a new service and ends with Host.settle(), so its effects are in
     * place for the asserts.
     */
    private void push(String... keyValues) throws Exception {
        RemoteMessage.Builder message = new RemoteMessage.Builder("quiniela@fcm");
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        service.onMessageReceived(message.build());
        Host.settle();
    }

    @Test
    public void aGoalPushedUpdatesTheMatchAndIsNotifiedWhenAsked() throws Exception {
        // The change-of-sign setting is stored, then Data.readParams is called so the goal below
        // is checked with the setting on.
        MyPreferences.setBoolean(main, "checkboxChangeSign", true);
        Data.readParams(main);
        int before = notifications().size();
        // Getafe goes from 1-0 to 2-0. The live score at index 8 must then read "2 - 0", and one
        // notice naming Getafe must be added.
        push("type", "LD", "event", "goal", "team", "Getafe", "timestamp", String.valueOf(System.currentTimeMillis()),
                "json", "{\"home\":\"Getafe\",\"away\":\"Girona\",\"goalsHome\":2,\"goalsAway\":0,\"goalsHomePrev\":1,"
                        + "\"goalsAwayPrev\":0,\"progress\":60,\"status\":\"2H\",\"statusSimplified\":\"2H\",\"statusSimplifiedPrev\":\"2H\"}");
        assertEquals("2 - 0", Data.qdLive.getResultado(8));
        assertEquals(before + 1, notifications().size());
        Notification goal = notifications().get(notifications().size() - 1);
        assertTrue(String.valueOf(goal.extras.get(Notification.EXTRA_TEXT)).contains("Getafe"));
    }

    @Test
    public void aGoalIsNotNotifiedWithTheSettingOff() throws Exception {
        // With the settings as AppTest leaves them, the goal still updates the score at index 9
        // but posts nothing.
        int before = notifications().size();
        push("type", "LD", "json", "{\"home\":\"Rayo Vallecano\",\"away\":\"Mallorca\",\"goalsHome\":1,\"goalsAway\":0,"
                + "\"goalsHomePrev\":0,\"goalsAwayPrev\":0,\"progress\":55,\"status\":\"2H\",\"statusSimplified\":\"2H\",\"statusSimplifiedPrev\":\"2H\"}");
        assertEquals("1 - 0", Data.qdLive.getResultado(9));
        assertEquals(before, notifications().size());
        // nor with notifications off, even with the change of sign asked for
        MyPreferences.setBoolean(main, "checkboxChangeSign", true);
        MyPreferences.setBoolean(main, "checkboxNotif", false);
        Data.readParams(main);
        push("type", "LD", "json", "{\"home\":\"Rayo Vallecano\",\"away\":\"Mallorca\",\"goalsHome\":2,\"goalsAway\":0,"
                + "\"goalsHomePrev\":1,\"goalsAwayPrev\":0,\"progress\":60,\"status\":\"2H\",\"statusSimplified\":\"2H\",\"statusSimplifiedPrev\":\"2H\"}");
        assertEquals("2 - 0", Data.qdLive.getResultado(9));
        assertEquals(before, notifications().size());
    }

    @Test
    public void anInvitationPushedIsNotified() throws Exception {
        // An invitation push carries only the group name, which must appear in a notice's text or
        // title.
        push("type", "GI", "group", "Peña del bar");
        assertTrue(notifications().stream().anyMatch(n -> String.valueOf(n.extras.get(Notification.EXTRA_TEXT)).contains("Peña del bar")
                || String.valueOf(n.extras.get(Notification.EXTRA_TITLE)).contains("Peña del bar")));
        // no chat message left to notify leaves the invitation there
        com.fendanex.quiniela.data.UnreadMessages.removeComment(new com.fendanex.quiniela.data.json.comments.Comment());
        assertTrue(notifications().stream().anyMatch(n -> String.valueOf(n.extras.get(Notification.EXTRA_TITLE)).contains("Peña del bar")));
    }

    @Test
    public void aMentionPushedWithTheAppInTheBackgroundIsNotifiedWhereItWasMade() throws Exception {
        // The m field takes the chat key: first "nada", then the live quiniela's key from
        // getQuinielaKey.
        String mention = "{\"id\":1,\"when\":" + System.currentTimeMillis() + ",\"user\":\"Pepe\",\"userid\":\"u3\",\"text\":\"@Ana\",\"p\":\"\",\"m\":\"%s\"}";
        // a mention in a chat no longer here is dropped without a notice
        push("type", "MC", "message", String.format(mention, "nada"));
        assertTrue(notifications().stream().noneMatch(n -> String.valueOf(n.extras.get(Notification.EXTRA_TEXT)).startsWith("Te han mencionado")));
        push("type", "MC", "message", String.format(mention, Data.qdLive.getQuinielaKey()));
        assertTrue(notifications().stream().anyMatch(n -> String.valueOf(n.extras.get(Notification.EXTRA_TEXT)).startsWith("Te han mencionado en un comentario [")));
    }

    @Test
    public void theWidgetShowsTheNextMatches() throws Exception {
        // The widget rows come straight from PartidosWidget.getTextToSet, without drawing the
        // widget. Rows 0 and 2 must name their matches first.
        String[] rows = PartidosWidget.getTextToSet();
        assertTrue(rows[0], rows[0].startsWith("Getafe - Girona (2P)"));
        assertTrue(rows[2], rows[2].startsWith("Eibar - Burgos"));
    }

    @Test
    public void turningNotificationsOffStopsTheWorker() throws Exception {
        WorkManager work = WorkManager.getInstance(main);
        // The live worker is enqueued as unique work at start. Unticking the notifications box in
        // the settings screen must cancel it.
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("UpdateLiveWorker").get().get(0).getState());
        Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
        CheckBoxPreference notif = (CheckBoxPreference) prefs.findPreference("checkboxNotif");
        notif.setChecked(false);
        Host.settle();
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork("UpdateLiveWorker").get().get(0).getState());
    }

    @Test
    public void aNewerVersionOnTheServerIsAnnounced() throws Exception {
        // The server now reports version 2.170 with a change note, and the last check time is
        // cleared before Main starts again. The dialog's title or message must contain 2.170.
        server.version = "<version>2.170</version><cambios>Nueva estimación</cambios>";
        MyPreferences.removeValue(main, "lastTimeCheckedVersion");
        main = Host.run(Robolectric.buildActivity(Main.class));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shadowOf(dialog).getTitle()) + shadowOf(dialog).getMessage(),
                (String.valueOf(shadowOf(dialog).getTitle()) + shadowOf(dialog).getMessage()).contains("2.170"));
    }

    /** Runs the background worker once, as WorkManager does (its scheduler stays idle under Robolectric). */
    private void runWorker() {
        // One single-thread executor serves as both the background and the task executor. doWork
        // is called directly on the test thread, and the executor is shut down afterwards.
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        androidx.work.WorkerParameters params = new androidx.work.WorkerParameters(java.util.UUID.randomUUID(), androidx.work.Data.EMPTY,
                List.of(), new androidx.work.WorkerParameters.RuntimeExtras(), 0, executor,
                new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(executor), androidx.work.WorkerFactory.getDefaultWorkerFactory(), null, null);
        new com.fendanex.quiniela.worker.UpdateLiveWorker(main.getApplicationContext(), params).doWork();
        executor.shutdown();
    }

    @Test
    public void theWorkerRemindsOncePerJornadaWithinThreeHoursOfTheFirstMatch() throws Exception {
        // day is tomorrow in ddMMyyyy, used as the jornada's key. first is two hours ahead, and
        // its yyyyMMdd date and HH:mm time are given to every match.
        String day = new java.text.SimpleDateFormat("ddMMyyyy", java.util.Locale.US).format(new java.util.Date(System.currentTimeMillis() + 24 * 3600_000L));
        java.util.Date first = new java.util.Date(System.currentTimeMillis() + 2 * 3600_000L);
        String ymd = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(first);
        String hour = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(first);
        StringBuilder p = new StringBuilder();
        // Fifteen matches, all at that time, with home teams L0 to L14, away teams V0 to V14 and
        // quini_d 1 to 15.
        for (int i = 0; i < 15; i++) {
            p.append(i == 0 ? "" : ",").append("{\"fecha\":\"").append(ymd).append("\",\"hora\":\"").append(hour)
                    .append("\",\"comp\":\"1ª\",\"h\":\"L").append(i).append("\",\"a\":\"V").append(i)
                    .append("\",\"st\":\"").append(hour).append("\",\"quini_d\":\"").append(i + 1).append("\"}");
        }
        // Loads a list with a single jornada, number 30, dated tomorrow, and makes it the live
        // one.
        Data.setListQuinielasLoadedJson("{\"u\":\"x\",\"q\":[{\"id\":\"J1\",\"d\":\"" + day + "\",\"j\":\"30\",\"p\":[" + p + "]}]}", main);
        Data.qdLive = com.fendanex.quiniela.data.QuinielaData.get(day);
        Data.qdNoQuini = null; // no match outside it
        int before = notifications().size();
        // The first run must post exactly one notice, titled Jornada 30.
        runWorker();
        assertEquals(before + 1, notifications().size());
        // not live, the first match two hours away: the next run comes in twenty minutes
        assertEquals(com.fendanex.quiniela.worker.UpdateLiveWorker.Companion.getINTERVALS()[1], com.fendanex.quiniela.worker.UpdateLiveWorker.Companion.getInterval());
        Notification reminder = notifications().get(notifications().size() - 1);
        assertEquals("Jornada 30", String.valueOf(reminder.extras.get(Notification.EXTRA_TITLE)));
        // A second run for the same jornada posts nothing more.
        runWorker();
        assertEquals(before + 1, notifications().size());
    }
}
