/*
 * Builds and shows AlertDialogs with Spanish labels: a plain closable message, a new-version
 * prompt that opens the app's store page, and a message that can carry a button to another
 * activity and a "do not show again" checkbox. The checkbox choice is stored through MyPreferences
 * under a caller-given key and checked before the dialog is shown.
 */
package com.fendanex.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanex.quiniela.views.QuinielaActivity;

public class Alert {
	/**
	 * UNCHECKED and CHECKED are the values stored under the caller's doNotShowKey. SET is only a
	 * view tag showing that the checkbox was actually placed in the dialog.
	 */
	protected static final String CHECKBOX_UNCHECKED = "UNCHECKED";
	protected static final String CHECKBOX_CHECKED = "CHECKED";
	protected static final String CHECKBOX_SET = "SET";

	AlertDialog alert;
	String message;
	Context mContext;
    private static final String TAG = "Alert";


    /**
     * The close button has an empty listener; AlertDialog buttons dismiss the dialog on their own.
     */
    public Alert(Context context, String title, String message) {
		mContext = context; 
		alert = new AlertDialog.Builder(mContext) 
		.setTitle(title) 
		.setMessage(message) 
		.setPositiveButton("Cerrar", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) { 
			} 
		}) 
		.create(); 
	}

	public void show() {
		if (alert != null)
			alert.show();
	}

	static public void showNewVersionDialog(final Context context, String versionName, String message) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("Nueva versión - " + versionName)
				.setMessage(message)
				.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
							Intent myAndroidAppIntent = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(myAndroidAppIntent);
						} catch (ActivityNotFoundException anfe) {
							MyDialogs.showMessageDialogNoButtons(context, android.R.drawable.ic_dialog_alert, "No se puede abrir Google Play", null);
						}
					}
				})
				.setNegativeButton("Omitir", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();

        // Styling happens after show() because the dialog's message, title and button views are
        // only created when it is shown. BadTokenException here means the context's window is
        // gone, so the dialog is skipped.
        try {
            dialog.show();

            // set the new typeface on the details text view
            Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + QuinielaActivity.textTypefaceStr);
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setTypeface(myTypeface);
            // Size 13 in scaled pixels, the default unit of setTextSize.
            textView.setTextSize(13);
            // button1, button2 and button3 are the positive, negative and neutral buttons; absent
            // ones return null and are skipped.
            Button b1 = (Button) dialog.findViewById(android.R.id.button1);
            Button b2 = (Button) dialog.findViewById(android.R.id.button2);
            Button b3 = (Button) dialog.findViewById(android.R.id.button3);
            if (b1 != null)
                b1.setTypeface(myTypeface);
            if (b2 != null)
                b2.setTypeface(myTypeface);
            if (b3 != null)
                b3.setTypeface(myTypeface);
            TextView title = (TextView) dialog.findViewById(android.R.id.title);
            if (title != null)
                title.setTypeface(myTypeface);
        } catch (WindowManager.BadTokenException be) {
            Log.w(TAG, "No mostramos dialogo - Ventana cerrada");
        }
	}

	static public void showAlertWithButtonToActivityAndDoNotShowCheck(final Context context, String title, String message, String buttonText, final Class<?> activity, final Bundle extras, final String doNotShowKey) {
		final CheckBox dnaCheck = new CheckBox(context);

		AlertDialog.Builder alertBldr = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Cerrar", (DialogInterface dialog, int whichButton) -> {
					// The tag is set only when a key was given, so without a key nothing is
					// written to preferences.
					if (CHECKBOX_SET.equals(dnaCheck.getTag()))
						MyPreferences.setValue(context, doNotShowKey, dnaCheck.isChecked() ? CHECKBOX_CHECKED : CHECKBOX_UNCHECKED);
				});

		//Sólo si hay Activity, pintamos el botón
		if (activity != null) {
			alertBldr.setNeutralButton(buttonText, (DialogInterface dialog, int whichButton) -> {
				Intent intent = new Intent(context, activity);
				// The caller's extras are attached to the intent that starts the target activity.
				intent.putExtras(extras);
				context.startActivity(intent);
				dialog.dismiss();
			});
		}

		//Si hay Identificador de CheckBox. Pintamos el check
		if (doNotShowKey != null) {
			LinearLayout checkLayout= new LinearLayout(context);
			checkLayout.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			checkLayout.setLayoutParams(layoutParams);
			// Padding values are in pixels, not density-independent units.
			checkLayout.setPadding(32, 16, 32, 16);

			dnaCheck.setText("No volver a mostrar este mensaje");
			dnaCheck.setTag(CHECKBOX_SET);
			checkLayout.addView(dnaCheck);
			alertBldr.setView(checkLayout);
		}

		// NO MOSTRAR ALERT si el valor para el general está a true
		if (!CHECKBOX_CHECKED.equalsIgnoreCase(MyPreferences.getValue(context, doNotShowKey)))
			alertBldr.create().show();
	}
}
