/*
 * Downloads three pages for one match id in a fixed order: the detail page, then statistics, then
 * lineups. It hands each result to a MatchDetailInterface as soon as it returns. The fetches run
 * one after another on whatever thread runs the task.
 */
package com.fendanex.quiniela;

import android.util.Log;

import com.fendanex.quiniela.network.Net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class DetailLoadTask implements Runnable {
	/**
	 * "_ID_" is replaced by the match id in run.
	 */
	public final static String LIVESCORE_DETAIL="http://livescore.com_ID_";
	public final static String LIVESCORE_STATS="http://livescore.com_ID_/?tab=STATISTICS";
	public final static String LIVESCORE_LINEUPS="http://livescore.com_ID_/?tab=LINEUPS";
	private final static String TAG="DetailLoadTask";
	
	private final MatchDetailInterface quiniela;
	private final String id;

	DetailLoadTask(MatchDetailInterface quiniela, String id) {
		this.quiniela = quiniela;
		this.id = id;
	}
	
	/**
	 * Decodes the stream as ISO-8859-1 and appends "\n" after each line. A read error stops
	 * reading and returns what was read so far. The stream is closed in every case.
	 */
	private static String convertStreamToString(InputStream is) throws UnsupportedEncodingException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
	    StringBuilder sb = new StringBuilder();
	 
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
		
	@Override
	public void run() {
        // Each result goes to the callback before the next fetch starts, so the callbacks arrive
        // in page order. The log line is written after each fetch.
        String result = Net.Companion.getInstance().getPage(LIVESCORE_DETAIL.replace("_ID_", id),"DetailLoadTask");
    	Log.i(TAG,"[DETAILLIST] Loading "+LIVESCORE_DETAIL.replace("_ID_", id));
    	quiniela.setDetailPageLoaded(result);

        result = Net.Companion.getInstance().getPage(LIVESCORE_STATS.replace("_ID_", id),"DetailLoadTask");
    	Log.i(TAG,"[STATSLIST] Loading "+LIVESCORE_STATS.replace("_ID_", id));
    	quiniela.setStatsPageLoaded(result);

        result = Net.Companion.getInstance().getPage(LIVESCORE_LINEUPS.replace("_ID_", id),"DetailLoadTask");
    	Log.i(TAG,"[STATSLIST] Loading "+LIVESCORE_LINEUPS.replace("_ID_", id));
    	quiniela.setStatsPageLoaded(result);
	}
}
