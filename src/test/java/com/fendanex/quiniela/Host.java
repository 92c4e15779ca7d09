package com.fendanex.quiniela;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.startup.InitializationProvider;

import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.network.RemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fendanex.utils.Authentication;
import com.fendanex.utils.AuthenticationProfile;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.time.Duration;

import server.StandInServer;

/**
 * The host's part that Robolectric leaves out: the content providers of the manifest that a
 * device starts with the process (androidx.startup, which starts WorkManager; Picasso), and the
 * stand-in server the app is pointed at.
 */
public class Host {

    public static StandInServer start() throws Exception {
        reset();
        StandInServer server = StandInServer.start();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.fendanex.quiniela.androidx-startup");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fendanex.quiniela.com.squareup.picasso");
        return server;
    }

    /**
     * A new process: Data's state, which Robolectric keeps from one test to the next in the same
     * class loader, starts empty again (the database it held belonged to the previous test).
     */
    public static void reset() throws Exception {
        Data.qdDisp = Data.qdLive = Data.qdNoQuini = Data.qdPrev = Data.qdNext = null;
        Data.qdList = new CopyOnWriteArrayList<>();
        Data.qdIdx = 0;
        Data.selectedQuini = null;
        Data.changeQuini = true;
        Data.hasToLoadList = false;
        Data.publicQuinis = new String[0];
        for (String name : new String[]{"dbAdapter", "androidId", "tts"}) {
            Field f = Data.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field listeners = Data.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((Collection<?>) listeners.get(null)).clear();
        Authentication.deinit();
        com.fendanex.quiniela.data.Grupo.groupList = null;
        // FileProvider keeps each authority's folders, and every test has its own data folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** A user who has signed in and completed the profile (the account issue's screens do it by hand). */
    public static void signIn(String uid, String name) {
        Authentication.signIn(new AuthenticationProfile(uid, uid + "@mail.example", null, name + "§1-1-1990§M"));
        Authentication.termsAndConditionsAccepted();
    }

    /** Launches the app as the launcher does and returns Main once the splash has handed over. */
    public static Main launch() throws Exception {
        SplashActivity splash = run(Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        return run(Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()));
    }

    /** A value that the Remote Config service gives the app (Firebase's own servers can't be had here). */
    public static void remoteConfig(String key, Object value) throws Exception {
        Map<String, Object> values = new HashMap<>(RemoteConfig.Companion.getInstance().getDefaultValues());
        values.put(key, value);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        settle();
    }

    /** Creates, starts and resumes the activity, then lets its background loads and posts finish. */
    public static <T extends Activity> T run(ActivityController<T> controller) throws InterruptedException {
        controller.setup();
        settle();
        return controller.get();
    }

    /** Runs the main looper, with time passing, while the background loads answer. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
    }
}
