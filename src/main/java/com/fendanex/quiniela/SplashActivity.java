/*
 * Launch screen that installs the system splash, then after 200 ms initialises billing, ads and
 * remote config, creates the app-open ad manager when ads apply and the "OPEN_ADS" flag is set,
 * starts Main and finishes itself.
 */
package com.fendanex.quiniela;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.fendanex.quiniela.network.RemoteConfig;
import com.fendanex.utils.AdsManager;
import com.fendanex.utils.AppOpenManager;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this); // new implementation SplashScreen
        super.onCreate(savedInstanceState);
        // The condition always returns false, so the system splash is dismissed as soon as the
        // first frame draws.
        splashScreen.setKeepOnScreenCondition(() -> {
            return false;
        });

        setContentView(R.layout.activity_splash);

        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper, so startApp runs on the UI thread 200 ms after onCreate.
        handler.postDelayed(this::startApp, 200);
    }

    private void startApp() {
        QuinielaApp.initIAP(this);
        AdsManager.init();
        RemoteConfig.Companion.getInstance().init();
        boolean enableAppOpen = RemoteConfig.Companion.getInstance().getBool("OPEN_ADS");
        // The app-open manager is created only when both checks pass; otherwise
        // QuinielaApp.appOpenManager is left as it was.
        if (QuinielaApp.hasToShowAds() && enableAppOpen) {
            QuinielaApp.appOpenManager = new AppOpenManager(QuinielaApp.me);
        }

        Intent i;
        i = new Intent(this, Main.class);
        startActivity(i);
        finish();
    }
}
