/*
 * Wraps an Android TextToSpeech engine to speak Spanish text, holding back speech while the phone
 * is in a call or the ringer is not in normal mode. Text given to the constructor, or to lee
 * before the engine exists, is kept in pendingText and spoken from onInit once the engine finishes
 * initializing. Each lee call checks call and ringer state first, then forces the engine's
 * language to the spa/ESP locale and records each change through Data.addLastUpdate, and finally
 * queues a short silence followed by the text.
 */
package com.fendanex.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fendanex.quiniela.data.Data;

import java.util.Locale;

public class MyTextToSpeech implements TextToSpeech.OnInitListener {
    private static final String TAG = "MyTextToSpeech";

    /**
     * Context used to build the engine and, on every lee call, to query the audio and telephony
     * services.
     */
    Context mC;
    TextToSpeech mTTS;

    /**
     * Milliseconds of silence queued ahead of each utterance: 1500 ms, or 1.5 s.
     */
    private static final long DELAY_TIME = 1500;

    /**
     * Text waiting for the engine to initialize; onInit clears it after passing it to lee, so it
     * is read only once.
     */
    String pendingText = null;

    public MyTextToSpeech(Context context) {
        mC = context;
        mTTS = new TextToSpeech(context, this);
    }

    public MyTextToSpeech(Context context, String texto) {
        mC = context;
        mTTS = new TextToSpeech(context, this);
        pendingText = texto;
    }

    /**
     * Called by the engine when initialization ends. The language is set only on SUCCESS, but
     * pending text goes to lee whatever the status, and lee applies its call and ringer checks
     * again.
     */
    @Override
    public void onInit(int status) {
        if (mTTS != null) {
            try {
                if (status == TextToSpeech.SUCCESS) {
                    mTTS.setLanguage(new Locale("spa", "ESP"));
                }
                Log.i(TAG, "[TTS] Init: Set Language");
            } catch (Exception e) {
                Log.i(TAG, "[TTS] Error estableciendo idioma para TTS");
            }
            if (pendingText != null) {
                lee(pendingText);
                pendingText = null;
            }
        }
    }

    public void stop() {
        mTTS.stop();
    }

    public void shutdown() {
        mTTS.shutdown();
    }

    @SuppressWarnings("deprecation")
    public void lee(String texto) {

        boolean reproducir = true;

        if (isUserInCall(mC)) {
            reproducir = false;
        }

        if (reproducir && isMuted(mC)) {
            reproducir = false;
        }

        if (!reproducir) {
            return;
        }

        // With no engine, a new one is created and the text is deferred to onInit, so this call
        // returns without speaking.
        if (mTTS == null) {
            mTTS = new TextToSpeech(mC, this);
            pendingText = texto;
            return;
        }
        // Only IllegalArgumentException from the engine calls below is caught and logged; any
        // other exception reaches the caller.
        try {
            Locale mLocale = mTTS.getLanguage();
            final Locale desiredLocale = new Locale("spa", "ESP");

            // A null language means none is set; the locale is applied and then read back to
            // record whether it took effect.
            if (mLocale == null) {
                Log.i(TAG, "[TTS] Idioma no encontrado");
                Data.addLastUpdate(mC, "Idioma no encontrado", "TTS", "ERROR");

                try {
                    mTTS.setLanguage(desiredLocale);
                } catch (Exception e) {
                    Log.i(TAG, "[TTS] Error estableciendo idioma para TTS");
                }
                if (mTTS.getLanguage() != null) {
                    Log.i(TAG, "[TTS] Idioma actual: " +
                            mTTS.getLanguage().getDisplayName());
                    Data.addLastUpdate(mC, "Idioma actual: " +
                            mTTS.getLanguage().getDisplayName(), "TTS");
                } else {
                    Data.addLastUpdate(mC, "Idioma no encontrado despues de establecerlo", "TTS", "ERROR");
                }
            }

            // Runs only when a language is set but differs from spa/ESP; the null case was handled
            // by the block above.
            if (mLocale != null && !mLocale.equals(desiredLocale)) {
                Log.i(TAG, "[TTS] Texto en otro idioma: " + mLocale.getDisplayName());
                Data.addLastUpdate(mC, "Texto en otro idioma: " + mLocale.getDisplayName(), "TTS");
                try {
                    mTTS.setLanguage(desiredLocale);
                } catch (Exception e) {
                    Log.i(TAG, "[TTS] Error estableciendo idioma para TTS");
                }
                if (mTTS.getLanguage() != null) {
                    Log.i(TAG, "[TTS] Idioma actual: " +
                            mTTS.getLanguage().getDisplayName());
                    Data.addLastUpdate(mC, "Idioma actual: " +
                            mTTS.getLanguage().getDisplayName(), "TTS");
                } else {
                    Data.addLastUpdate(mC, "Idioma no encontrado despues de establecerlo", "TTS", "ERROR");
                }
            }
            // The pause and the text are both queued, so each utterance starts after a DELAY_TIME
            // gap.
            mTTS.playSilence(DELAY_TIME, TextToSpeech.QUEUE_ADD, null);
            mTTS.speak(texto, TextToSpeech.QUEUE_ADD, null);
            Log.i(TAG, "[TTS] Leido: " + texto);

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "[TTS] Error iniciando TTS");
        }
    }

    /**
     * Vibrate and silent modes both count as muted, because anything other than RINGER_MODE_NORMAL
     * returns true.
     */
    private boolean isMuted(Context ctx) {
        int ringerMode = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        return ringerMode != AudioManager.RINGER_MODE_NORMAL;
    }

    private boolean isUserInCall(Context ctx) {
        // From API level S on, the call state is not queried and the user is treated as never in a
        // call, so only the ringer check can suppress speech there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return false;
        }
        // Ringing and off-hook both count as in a call; only CALL_STATE_IDLE lets speech through.
        int callState = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
        return callState != TelephonyManager.CALL_STATE_IDLE;
    }
}
