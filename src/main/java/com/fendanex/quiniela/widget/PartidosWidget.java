/*
 * Shows the next three matches from Data in a home-screen widget, with text, an image and a
 * live-state image for each row. onReceive runs the base dispatch, which may call onUpdate, then
 * registers this provider as a Data listener and rebuilds the full view on a background thread.
 * That rebuild, updateWidgetListener, also reruns whenever onDataChange fires. The static getters
 * each read Data.nextMatches separately to fill their own slot arrays, and pushWidgetUpdate
 * replaces the view on every instance of this provider.
 */
package com.fendanex.quiniela.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.fendanex.quiniela.Main;
import com.fendanex.quiniela.QuinielaDataListener;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.Match;
import com.fendanex.quiniela.data.QuinielaData;

import java.util.ArrayList;

public class PartidosWidget extends AppWidgetProvider implements QuinielaDataListener {
	private static final String TAG = "PartidosWidget";
	/**
	 * Set by onReceive and read by onDataChange, which has no context of its own to pass on.
	 */
	private Context m_context;



	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class turns update broadcasts into onUpdate before the full rebuild below runs.
		super.onReceive(context, intent);
		m_context = context;
		Log.i(TAG, "[WDG] onReceive");
		Data.registerListener(this);
		// Data is read and the view is built off the calling thread.
		new Thread() {
			public void run() {
				updateWidgetListener(context);
			}
		}.start();
	}



	/**
	 * Builds the complete view from current Data and pushes it to every instance of the widget.
	 */
	private void updateWidgetListener(Context context) {
		Log.i(TAG, "[WDG] update");
		
		Data.startNotifications(context);
		
		// When no live data is loaded yet, parameters and then data are read first, so the getters
		// below have matches to show.
		if(Data.qdLive == null) {
			Log.i(TAG, "[WDG] qdDisp is null");
			Log.i(TAG, "[WDG] Recargando datos");
			Data.readParams(context);
			Data.readData(context);
		}
		
		Log.i(TAG, "[WDG] Pintando...");

		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_partidos);

		String[] stringTextToSet = getTextToSet();
		int[] imageToSet = getImageToSet();
		int[] liveImageToSet = getLiveImageToSet();

		Log.i(TAG, "[WDG] Pintando " + stringTextToSet[0]);
		updateViews.setTextViewText(R.id.textView1, stringTextToSet[0]);

		Log.i(TAG, "[WDG] Pintando " + stringTextToSet[1]);
		updateViews.setTextViewText(R.id.textView2, stringTextToSet[1]);

		Log.i(TAG, "[WDG] Pintando " + stringTextToSet[2]);
		updateViews.setTextViewText(R.id.textView3, stringTextToSet[2]);

		updateViews.setImageViewResource(R.id.imageView1, imageToSet[0]);
		updateViews.setImageViewResource(R.id.imageView2, imageToSet[1]);
		updateViews.setImageViewResource(R.id.imageView3, imageToSet[2]);

		updateViews.setImageViewResource(R.id.imageView1L, liveImageToSet[0]);
		updateViews.setImageViewResource(R.id.imageView2L, liveImageToSet[1]);
		updateViews.setImageViewResource(R.id.imageView3L, liveImageToSet[2]);

		// A tap sends the reload broadcast, which comes back through onReceive and so triggers
		// another rebuild.
		updateViews.setOnClickPendingIntent(R.id.widget, buildButtonPendingIntent(context));

		pushWidgetUpdate(context.getApplicationContext(), updateViews);
	}



	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	    int[] appWidgetIds) {
		Log.i(TAG, "[WDG] onUpdate...");

		// Pushes a view that only opens Main on tap, and the onReceive thread then replaces it
		// with the filled view.
		PendingIntent intent = PendingIntent.getActivity(context,
				0, 
				new Intent(context, Main.class),
				PendingIntent.FLAG_IMMUTABLE);


		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_partidos);
		updateViews.setOnClickPendingIntent(R.id.widget, intent);

		pushWidgetUpdate(context, updateViews);
	}



	public static PendingIntent buildButtonPendingIntent(Context context)
	{
		Intent intent = new Intent(context, PartidosWidget.class);
		intent.setAction("com.fendanex.widgetmatricula.action.RELOAD");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every build instead
		// of adding new ones.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}



	public static void pushWidgetUpdate(Context context, RemoteViews remoteViews)
	{
		// The ComponentName covers the whole provider, so all placed widgets get the same views.
		ComponentName myWidget = new ComponentName(context, PartidosWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);
	}



	/**
	 * Slots with no match stay null, so with two upcoming matches the third text view gets null.
	 */
	public static String[] getTextToSet() {
		String[] textToSet = new String[3];
		// The live state is queried but does not change what is shown
		if(Data.qdLive != null) {
			Data.qdLive.isLive();
		}
		if(Data.qdNoQuini != null) {
			Data.qdNoQuini.isLive();
		}
		ArrayList<Match> nearDates = Data.nextMatches();
		if(nearDates.size() > 0) {
			textToSet[0] = nearDates.get(0).text();
			if(nearDates.size() > 1) {
				textToSet[1] = nearDates.get(1).text();
				if(nearDates.size() > 2) {
					textToSet[2] = nearDates.get(2).text();
				}
			}
		}
		return(textToSet);
	}



	public static int[] getImageToSet() {
		int[] imageToSet = new int[3];
		// The live state is queried but does not change what is shown
		if(Data.qdLive != null) {
			Data.qdLive.isLive();
		}
		if(Data.qdNoQuini != null) {
			Data.qdNoQuini.isLive();
		}
		// Rows with no match show a transparent image rather than a stale one.
		imageToSet[0] = android.R.color.transparent;
		imageToSet[1] = android.R.color.transparent;
		imageToSet[2] = android.R.color.transparent;
		ArrayList<Match> nearDates = Data.nextMatches();
		if(nearDates.size() > 0) {
			imageToSet[0] = nearDates.get(0).image();
			if(nearDates.size() > 1) {
				imageToSet[1] = nearDates.get(1).image();
				if(nearDates.size() > 2) {
					imageToSet[2] = nearDates.get(2).image();
				}
			}
		}
		return(imageToSet);
	}



	public static int[] getLiveImageToSet() {
		// Unlike getImageToSet, slots with no match are left as 0.
		int[] imageToSet = new int[3];
		ArrayList<Match> nearDates = Data.nextMatches();
		if(nearDates.size() > 0) {
			imageToSet[0] = nearDates.get(0).imageLive();
			if(nearDates.size() > 1) {
				imageToSet[1] = nearDates.get(1).imageLive();
				if(nearDates.size() > 2) {
					imageToSet[2] = nearDates.get(2).imageLive();
				}
			}
		}
		return(imageToSet);
	}



	@Override
	public void onDataChange(Context ctx, QuinielaData quiniData, boolean updated, boolean fromCache) {
		Log.i(TAG, "[WDG] Widget Update Received");
		// Rebuilds with the stored context whenever Data reports a change.
		new Thread() {
			public void run() {
				updateWidgetListener(m_context);
			}
		}.start();
	}
	
	
	
}
