package com.fendanex.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.fendanex.quiniela.BuildConfig;

/**
 * The terms of use, shown once per app version until they are accepted. Declining closes the
 * activity.
 */
public class SimpleEula {
    private static final String EULA_PREFIX = "eula_";
    private final Activity activity;

    public SimpleEula(Activity activity) {
        this.activity = activity;
    }

    private String key() {
        return EULA_PREFIX + BuildConfig.VERSION_CODE;
    }

    /** Accepted for this version, or for any earlier one too when anyVersion is set. */
    public boolean wasAccepted(boolean anyVersion) {
        if (MyPreferences.getBoolean(activity, key(), false)) return true;
        if (!anyVersion) return false;
        for (int v = BuildConfig.VERSION_CODE - 1; v > 0; v--) {
            if (MyPreferences.getBoolean(activity, EULA_PREFIX + v, false)) return true;
        }
        return false;
    }

    /** Shows the terms unless they were accepted for this version; force shows them anyway. */
    public void show(boolean force) {
        if (!force && wasAccepted(false)) return;
        new AlertDialog.Builder(activity)
                .setTitle("Condiciones de uso")
                .setMessage("Quiniela muestra los resultados y los premios a título informativo. Los datos "
                        + "oficiales son los de Loterías y Apuestas del Estado. Para jugar debes ser mayor de "
                        + "edad. La aplicación guarda tus quinielas en el teléfono y, si te registras, tu "
                        + "perfil y tus comentarios en nuestro servidor.")
                .setCancelable(false)
                .setPositiveButton("Aceptar", (d, w) -> MyPreferences.setBoolean(activity, key(), true))
                .setNegativeButton("Rechazar", (d, w) -> activity.finish())
                .show();
    }
}
