/*
 * Receives Firebase Cloud Messaging data messages and routes each one by its "type" field. Group
 * messages and mentions go to the foreground activity or to the unread store, and chat messages
 * become system notifications. Live-match updates are merged into the shared match tables under
 * Data.pushLock, and dictionary messages may queue a data reload. onNewToken stores the token in a
 * static field, reports it to the backend when a user is logged in, then refreshes topic
 * subscriptions. Those subscriptions follow the selected competitions and each group's silent
 * flag, and unsubscribeAll undoes them.
 */
package com.fendanex.quiniela.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fendanex.quiniela.LoadTask;
import com.fendanex.quiniela.Main;
import com.fendanex.quiniela.QuinielaApp;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.TaskQueue;
import com.fendanex.quiniela.data.Competition;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.Grupo;
import com.fendanex.quiniela.data.LiveMatch;
import com.fendanex.quiniela.data.QuinielaChange;
import com.fendanex.quiniela.data.QuinielaData;
import com.fendanex.quiniela.data.Repository;
import com.fendanex.quiniela.data.Storage;
import com.fendanex.quiniela.data.UnreadMessages;
import com.fendanex.quiniela.data.json.comments.Comment;
import com.fendanex.quiniela.network.Net;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.Authentication;
import com.fendanex.quiniela.network.NetStatus;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <p>
 * Servicio encargado de recibir, procesar y gestionar los mensajes
 * enviados desde el servidor (FCM)
 * </p>
 */
public class MessageService extends FirebaseMessagingService {
	/** Tag utilizado para registrar la clase en los 'Logs' */
	private static final String TAG = "MessageService";
	
	/**
	 * Value of Message.what that mHandler treats as the start request; startService posts it, and
	 * any other value is only logged with its number.
	 */
	private static final int MESSAGE_START_SERVICE = 0x01;
	
	private static final int MESSAGE_NOTIFICATION_ID = 140996380;
    private static final int MESSAGE_NOTIFICATION_ICON = R.drawable.quiniela;
    private static final int MESSAGE_NOTIFICATION_ICON_LARGE = R.drawable.q_message;
	
	/**
	 * Template whose _TOKEN_, _KEY_, _AID_ and _USERID_ placeholders are filled by String.replace
	 * in sendRegistrationToServer.
	 */
	private static final String URL_TOKEN_UPDATE = "https://backend.example/q/comments/ut.php?apikey=API_KEY_PLACEHOLDER&key=_KEY_&userid=_USERID_&aid=_AID_&token=_TOKEN_";

	/**
	 * Latest token handed over by onNewToken, shared by every instance; updateRegistration resends
	 * whatever value it currently holds.
	 */
	public static String token;
	
	public MessageService() {
	}
		
	
    /**
     * Reports the token to the backend for the logged-in user, then refreshes topic subscriptions.
     * The subscription step runs for any non-null token, even with no user logged in or a null
     * user id.
     */
    private static void sendRegistrationToServer(String token) {
		Log.d(TAG, "[GCM] sendRegistrationToServer");

		// A null token, before onNewToken has given one, returns before both the server update
		// and the topic subscriptions.
		if(token == null)  {
	    	return;
	    }

		if(Authentication.isUserLogged()) {				// If there is a user logged, update its Token's information!
	    	String userid = Authentication.getUserId();
	    	String key = Authentication.getKey();
	    	
	    		    	
	    	if( userid != null ){
	    		// Fills the template and sends it asynchronously, so this method returns before
	    		// the server answers; the callback only logs success or the error.
	    		String url = URL_TOKEN_UPDATE.replace("_TOKEN_", token).replace("_KEY_", key).replace("_AID_", Data.getAndroidId()).replace("_USERID_", userid);
	    		Net net = Net.Companion.getInstance();
 				net.getAsync(url, (url1, htmlResult, netStatus) -> {
					if (netStatus.getStatus() == NetStatus.SUCCESS) {
						Log.d(TAG, "[GCM] Send registration to server ");
					} else {
						Log.d(TAG, "[GCM] Error sending registration to server " + netStatus.getError());
					}
				});
	    	}
	    }		
		
		// Subscribe to topics
		updateSubscriptions(QuinielaApp.getAppContext());		
	}
	

    /**
     * Resends the cached static token and refreshes subscriptions without waiting for onNewToken;
     * it does nothing while the token is still null.
     */
    public static void updateRegistration() {
    	sendRegistrationToServer(token);
    }

    
    /**
     * Always subscribes to the general QUINIELA topic, then handles one topic per competition key:
     * subscribed if selected, unsubscribed otherwise, so deselected competitions stop arriving.
     * Groups are reloaded by Grupo.init, and each is unsubscribed when silent and subscribed
     * otherwise.
     */
    @SuppressWarnings("deprecation")
	public static void updateSubscriptions(Context context) {
    	// An OutOfMemoryError anywhere in the sequence stops the remaining subscription calls. It
    	// is swallowed after requesting a GC, so callers never see it.
    	try {
	    	FirebaseMessaging.getInstance().subscribeToTopic("QUINIELA");
	
	    	Competition c[] = Competition.allCompetitionsSelected(context);
	    	for(int i=0; i<c.length; i++) {
	    		Log.d(TAG, "[GCM] Competition selected: " + c[i].key);
				FirebaseMessaging.getInstance().subscribeToTopic(c[i].key);
			}
	    	
	    	c = Competition.allCompetitionsNotSelected(context);
	    	for(int i=0; i<c.length; i++) {
	    		Log.d(TAG, "[GCM] Competition NOT selected: " + c[i].key);
				FirebaseMessaging.getInstance().unsubscribeFromTopic(c[i].key);
			}
	    	
	    	// Grupo.init runs before groupList is read, and the list may still be null afterwards,
	    	// in which case no group topic is touched.
	    	Grupo.init();
	    	if(Grupo.groupList != null ) {
	    		for(Grupo g : Grupo.groupList) {
	    			if(g.isSilent()) {
	    				Log.d(TAG, "[GCM] Grupo silenciado: " + g.getGroupKey());
	    				g.unsubscribe();
	    			} else {
	    				Log.d(TAG, "[GCM] Grupo activo: " + g.getGroupKey());
	    				g.subscribe();          
	    			}

	    		}
	    	} else {
	    		Log.d(TAG, "[GCM] GroupList is null");
	    	}
    	
    	} catch(OutOfMemoryError e) {
    		// Ignore and do nothing
    		System.gc();
    	}
    }
    
    
    /**
     * Leaves QUINIELA, the topics of the selected competitions and every group's topic.
     * Competitions that are not selected are not touched here, since updateSubscriptions already
     * leaves those unsubscribed.
     */
    @SuppressWarnings("deprecation")
	public static void unsubscribeAll(Context context) {
    	try {
	    	FirebaseMessaging.getInstance().unsubscribeFromTopic("QUINIELA");

	    	Competition c[] = Competition.allCompetitionsSelected(context);
	    	for(int i=0; i<c.length; i++) {
	    		Log.d(TAG, "[GCM] Competition selected: " + c[i].key);
				FirebaseMessaging.getInstance().unsubscribeFromTopic(c[i].key);
			}

	    	Grupo.init();
	    	if(Grupo.groupList != null ) {
	    		for(Grupo g : Grupo.groupList) {
	    			g.unsubscribe();          
	    		}
	    	}
    	
    	} catch(OutOfMemoryError e) {
    		// Ignore and do nothing
    		System.gc();
    	}
    }
    

    /**
     * Values of the payload's "type" field that onMessageReceived dispatches on. A missing type or
     * any other value, LJ among them, matches no branch and is only logged.
     */
    static final private String GROUP_MESSAGE = "GM";
    static final private String CHAT_MESSAGE = "MSG";
    static final private String MENTION_TO_COMMENT = "MC";
    static final private String GROUP_INVITATION = "GI";
    static final private String LIVE_DATA_MESSAGE = "LD";
    static final private String LIVE_JSON_MESSAGE = "LJ";
    static final private String DICC_MESSAGE = "DICC";
    
    
    
	/**
	 * Builds the array that showNotification reads by index: 0 title, 1 user, 2 text, 3 chat id
	 * from comment.m, 4 home, 5 away, and 6 the lookup's fourth element, which is compared with
	 * "noQuini".
	 */
	public String[] getData(Comment comment) {
		String[] match = Data.getMatchFromComment(comment, this);
		String home = match[1];
		String away = match[2];

		return new String[] {match[0], comment.user, comment.text, comment.m, home, away, match[3]};                             					
	}    
    
	

	/**
	 * Runs on a Firebase background thread for each incoming message. The type field selects one
	 * branch, and the bodies are JSON strings decoded with Gson into Comment, LiveMatch or
	 * JsonObject. A missing key leaves an empty or null string, and Gson returns null for empty
	 * input.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "[GCM] Message Received");

		String from = remoteMessage.getFrom();
		Map<String, String> data = remoteMessage.getData();

		Log.d(TAG, "[GCM] From: " + from);
		Log.d(TAG, "[GCM] Message data payload: " + data);

		try {
			String type = null;
			if(data.containsKey("type")) {
				type = data.get("type");
			}
			
			if(GROUP_MESSAGE.equals(type)) {
				Log.d(TAG, "[PUSH] Group Message received");
				Data.addLastUpdate(this, "[PUSH] Group Message received", "PUSH");
				
				boolean processed = false;

				// Tells whether this app is frontmost by comparing the top task's package with its
				// own. If the list is empty, packageName stays empty and never matches, so the
				// message is stored as unread.
				ActivityManager am = (ActivityManager) QuinielaApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
				List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(Integer.MAX_VALUE);				
				String packageName = "";
				
				// getRunningTasks is deprecated and, on recent Android versions, reports only this
				// app's own tasks, and the list may be empty.
				if(!taskInfo.isEmpty() && taskInfo.get(0) != null && taskInfo.get(0).topActivity != null) {
					packageName = taskInfo.get(0).topActivity.getPackageName();
				}
				
				if(packageName.equalsIgnoreCase(QuinielaApp.getAppContext().getPackageName())) {  		// This program is running on top of the execution stack
					QuinielaActivity currentActivity = QuinielaApp.getCurrentQuinielaActivity();
					if(currentActivity != null) {
						// The activity reports whether it consumed the message; false, or no
						// current activity, falls through to storing it as unread.
						processed = currentActivity.onGroupMessageReceived(data);
					}
				}
				
				if(!processed) {																			// If the Activity did not process the message
					String mess = "";
					if(data.containsKey("message")) {
						mess = data.get("message");
					}
					UnreadMessages.addComment(new Gson().fromJson(mess, Comment.class));
				}
				
			} else if(CHAT_MESSAGE.equals(type)) {
				Log.d(TAG, "[GCM] Chat Message received");
				String json = "";
				if(data.containsKey("json")) {
					json = data.get("json");
				}
				// Objects.equals treats two nulls as equal, so a comment with no userid is also
				// suppressed when the local user id is null.
				Comment c = new Gson().fromJson(json, Comment.class);
				if(!Objects.equals(c.userid, Authentication.getUserId())) {		// Doesn't show the notification if the message is from me!
					showNotification(c);
				} else {														// In case it is from me, log it to see it received it
					Data.addLastUpdate(this, "[PUSH] Chat Message from me: " + c.text, "PUSH");
				}

			} else if(MENTION_TO_COMMENT.equals(type)) {
				Log.d(TAG, "[GCM] Mention received");
				Data.addLastUpdate(this, "[PUSH] Mention received", "PUSH");
				
				boolean processed = false;

				ActivityManager am = (ActivityManager) QuinielaApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
				List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(Integer.MAX_VALUE);				
				String packageName = "";
				
				if(!taskInfo.isEmpty() && taskInfo.get(0) != null && taskInfo.get(0).topActivity != null) {
					packageName = taskInfo.get(0).topActivity.getPackageName();
				}
				
				if(packageName.equalsIgnoreCase(QuinielaApp.getAppContext().getPackageName() )) {			// This program is running on top of the execution stack
					QuinielaActivity currentActivity = QuinielaApp.getCurrentQuinielaActivity();
					if(currentActivity != null) {
						// Mentions use the same activity callback as group messages, but
						// unconsumed ones are stored through addMention instead of addComment.
						processed = currentActivity.onGroupMessageReceived(data);
					}
				}
				
				if(processed) {
					Log.d(TAG, "[GCM] Mention processed by Activity");
				} else {
					Log.d(TAG, "[GCM] Mention notification");
					
					String mess = "";
					if(data.containsKey("message")) {
						mess = data.get("message");
					}
					UnreadMessages.addMention(new Gson().fromJson(mess, Comment.class));
				}

			} else if(GROUP_INVITATION.equals(type)) {
				Log.d(TAG, "[GCM] Invitation received");
				Data.addLastUpdate(this, "[PUSH] Invitation received", "PUSH");
				
				String groupKey = "";
				if(data.containsKey("group")) {
					groupKey = data.get("group");
				}
				// An invitation without a group key is still recorded, with an empty key.
				UnreadMessages.addInvitation(groupKey);
				
			} else if(LIVE_DATA_MESSAGE.equals(type)) {
				Log.d(TAG, "[GCM] Live Data Message received");
				Data.addLastUpdate(this, "[PUSH] Live Data Message received", "PUSH");
				String json = null;
				if(data.containsKey("json")) {
					json = data.get("json");
				}
				Data.addLastUpdate(this, "[PUSH] "+ json, "PUSH");

				Log.d(TAG, "[GCM] LiveMatch: " + json);

				String event = null;
				if(data.containsKey("event")) {
					event = data.get("event");
				}
				
				String team = null;
				if(data.containsKey("team")) {
					team = data.get("team");
				}

				Log.d(TAG, "[GCM] Event: " + event);
				
				// secs is the delivery delay in seconds, measured from the sender's millisecond
				// timestamp to now. A timestamp 2500 ms old gives 2, and a missing or unparsable
				// value leaves -1 because the exception is swallowed.
				int secs = -1;
				if(data.containsKey("timestamp")) {
					try {
						long ts = Long.parseLong(data.get("timestamp"));
						secs = (int)(System.currentTimeMillis() - ts)/1000;
					} catch(Exception e) {
					}
				}

				Log.d(TAG, "[GCM] Event: " + event);

				if(json != null) {
					LiveMatch lm = new Gson().fromJson(json, LiveMatch.class);
					// This uses data.get("event") directly, which is the same value as event.
					String PUSH_MESSAGE_TEXT = lm.getHome() + " - " + lm.getAway() + " [" + data.get("event") + "] ";
					// Appends the delay, so a secs of 3 adds " (3s)"; the "(blue)" prefix below
					// travels inside the text passed to Data.addLastUpdate.
					String PUSH_MESSAGE_TEXT_COLOR = PUSH_MESSAGE_TEXT + " (" + secs + "s)";
					Data.addLastUpdate(this, "(blue)[PUSH] " + PUSH_MESSAGE_TEXT_COLOR, "PUSH", lm.getMatch()); 
					
					Log.d(TAG, "[GCM] LiveMatch: " + lm.getHome() + " vs " + lm.getAway());

					Repository.addTTSWords(QuinielaApp.getAppContext());
					Thread.sleep(100);						// Short pause before updating the match
					
					// Holding Data.pushLock keeps the table update and the notification pass
					// together against other threads that take the same lock. fireNotifications
					// runs even when the match was not found.
					synchronized(Data.pushLock) {
						// Check if Match is in the list
						boolean found = updateMatch(lm, event, team);
					
						if(!found) {
							Log.d(TAG, "[GCM] Match not found in QData: " + lm.getHome() + " vs " + lm.getAway());
						}

						// Tell to make Notifications
						Data.fireNotifications(QuinielaApp.getAppContext(), "GCM");
						
						Log.d(TAG, "[GCM] Push Message for LiveMatch processed: " + lm.getHome() + " vs " + lm.getAway());
					}

				}
			} else if(DICC_MESSAGE.equals(type)) {
				Log.d(TAG, "[GCM] Dicc Message received");
				Data.addLastUpdate(this, "[PUSH] DICC Message received", "PUSH");
				String json = "";
				if(data.containsKey("json")) {
					json = data.get("json");
				}
				// The version is only logged and appended to the message; whether to reload is
				// decided by Repository.hasToReloadDictionaries.
				JsonObject jo = new Gson().fromJson(json, JsonObject.class);
				if(jo != null) {
					String version = jo.get("version").getAsString();
					Log.d(TAG, "[VER][PUSH] Dicc Version: " + version);
					if(Repository.hasToReloadDictionaries(this)) {
						Data.addLastUpdate(this, "[PUSH] Diccionario actualizado" + version, "PUSH");
						
						QuinielaActivity activity = QuinielaApp.getMainActivity();
						if(activity != null) {
							Data.showMessage(activity, "[PUSH] Diccionario actualizado" + version);
							// The reload is queued only when a main activity exists and implements
							// TaskQueue; otherwise the new dictionary is only recorded in the log
							// and a shown message.
							if(activity instanceof TaskQueue) {
								TaskQueue tq = (TaskQueue) activity;
				    			Data.hasToLoadList = true;
								tq.queue(LoadTask.getTask(LoadTask.QUINIELA_JSON), "QUINIELA_JSON");
							}
						}
					}
				}
				
			}
		} catch(Exception e) {
			// Any failure in the branches above lands here and is written to the update log in
			// red, followed by at most the first ten stack frames. The service keeps handling
			// later messages.
			Data.addLastUpdate(this, "(red)"+"Exception onMessageReceived", "PUSH", "ERROR");
			Log.e(TAG, "[ALARM] Error: " + e.getMessage());
			Data.addLastUpdate(this, "(red)"+ "[MSG] Error: " + e.getMessage(), "PUSH", "ERROR");
			StackTraceElement[] st = e.getStackTrace();
			for(int i=0; i<st.length; i++) {
				if(i<10) {
					Data.addLastUpdate(this, "(red)"+" " + st[i].toString(), "PUSH", "ERROR");
				}
			}
			e.printStackTrace();
		}
		
		// A notification part is only logged here. super.onMessageReceived is called after the
		// catch, so it runs even when handling failed.
		if(remoteMessage.getNotification() != null) {
			Log.d(TAG, "[GCM] Notification Message Body: " + remoteMessage.getNotification().getBody());
		}
		
		super.onMessageReceived(remoteMessage);
	}
	
	
	
	/**
	 * Looks for the row whose home and away names equal the live match's, in qdLive and then
	 * qdNoQuini. It records the changes that QuinielaChange.getChanges derives from the old status
	 * and goals, writes the new result and status, and saves the table. If no row matches, it
	 * rereads all data from storage and searches once more. Returns whether a row was updated.
	 */
	private boolean updateMatch(LiveMatch lm, String type, String team) {
		boolean found;
		// Tables not yet loaded in this process are read from storage before the first search.
		if( (Data.qdLive == null) || (Data.qdNoQuini == null) ) {
			Data.readParams(QuinielaApp.getAppContext());
			Data.readData(QuinielaApp.getAppContext(), true);
		}
		
		QuinielaData qds[] = new QuinielaData[] {Data.qdLive, Data.qdNoQuini};
		
		found = false;
		// The break below leaves only the row loop, so a match present in both tables is updated
		// in each while found stays true.
		for(int qdNum=0; qdNum<qds.length; qdNum++) {
			QuinielaData qd = qds[qdNum];
			if(qd == null) {
				continue;
			}
			for(int j=0; j<qd.dataLength; j++) {
				if(qd.homeTeam[j] == null || qd.awayTeam[j] == null) {
					continue;
				}
				
				boolean sameTeams =  (qd.homeTeam[j].equals(lm.getHome())) && (qd.awayTeam[j].equals(lm.getAway())); 
				if( sameTeams ) {	// Checks that the home and away teams match!!
					// A table with a fecha counts as a quiniela round. That flag goes into each
					// change and selects the save path below.
					boolean isQuiniela = (qd.fecha != null);
					
					// A red card is recorded as one change carrying the team name and returns at
					// once, without touching the stored result or status and without saving.
					if("red_card".equals(type)) {					// Add red card as an event
						Data.addLastUpdate(this, "(green)"+"[PUSH] [" + lm.getMatch() + "] TARJETA ROJA: " + team, "PUSH", lm.getMatch());
						qd.addChange(new QuinielaChange(lm, isQuiniela, 14, team));
						return true;
					} else {										// Add Goals or other changes
						// getChanges compares the stored status and goals with the live match. An
						// empty list means nothing new, and a list of two is logged as a double
						// change.
						List<QuinielaChange> changeList = QuinielaChange.getChanges(qd.statusSimp[j], qd.goles(j)[0], qd.goles(j)[1], lm, isQuiniela);						
						
						Data.addLastUpdate(this, "QDLive QuinielaChange.getChanges1("+qd.statusSimp[j] + ", " + qd.goles(j)[0] + ", " + qd.goles(j)[1] + ", LiveMatch(" + lm.getStatusStandard() + ":" + lm.getResult() + ", " + isQuiniela + ") = " + changeList.size(), "PUSH", lm.getMatch());
						if(changeList.size() == 2) {
							Data.addLastUpdate(this, "(green)"+" *DOBLE CAMBIO*", "PUSH", lm.getMatch());
						}
						for(QuinielaChange change : changeList) {
							qd.addChange(change);
							Data.addLastUpdate(this, "(green)"+"[PUSH] [" + lm.getMatch() + "] " + lm.getChange(), "PUSH", lm.getMatch());
						}
						
						if(changeList.isEmpty()) {															// If there was no real change --> No notification should be sent!
							Data.addLastUpdate(this, "(yellow)"+"[PUSH] [" + lm.getMatch() + "] " + lm.getChange() +" NoUpdate. Result was: " + qd.getResultado(j) + " [" + qd.statusSimp[j] + "]", "PUSH", lm.getMatch());
						}
					}
					
					// Result and status are overwritten even when getChanges found nothing, so the
					// row always mirrors the last push received.
					qd.setResult(j, lm.getResult() );			// Set the new result from the notification message!
					qd.setStatus(j, lm.getStatus() );			// Set the new status from the notification message
					
					// Quiniela tables save themselves, while the non-quiniela table is saved
					// through Data.
					if(isQuiniela) {
						qd.save(this);
						Data.addLastUpdate(this, "Saved Quiniela " + qd.jornada);
					} else {
						Data.saveNoQuini(this);
						Data.addLastUpdate(this, "Saved Quiniela NOQUINI");
					}

					Log.d(TAG, "[GCM] Status after: [" + qd.statusSimp[j] + "]");
					
					// Reset the flag to update the Standings for this comp/Home/Away match!!
					if("F".equals(lm.getStatusStandard())) {
						Data.getDBAdapter(this).resetUpdateFlag(qd.comp[j], qd.homeTeam[j], qd.awayTeam[j]);
						Data.addLastUpdate(this, "[CLAS] Reset standings for: " + qd.comp[j].longName + " " + qd.homeTeam[j] + " - " + qd.awayTeam[j], "CLAS", lm.getMatch());
					}
					
					found = true;
					break;												// No need to continue, it already found the matching line!
				}
			}
		}
		if(!found) {
			Data.addLastUpdate(this, "(red)"+"[PUSH] *Match not found: " + lm.getHome() + " vs " + lm.getAway() + "*", "PUSH", lm.getMatch());
			
			Log.d(TAG, "[GCM] Match not found: " + lm.getHome() + " vs " + lm.getAway());
			
			// Reload the data and search again
			Data.readParams(QuinielaApp.getAppContext());
			Data.readData(QuinielaApp.getAppContext(), true);

			qds = new QuinielaData[] {Data.qdLive, Data.qdNoQuini};
			
			if(Data.qdLive != null) {
				Data.qdLive.isFirstTime = false;
			}
			if(Data.qdNoQuini != null) {
				Data.qdNoQuini.isFirstTime = false;
			}

			
			for(int qdNum=0; qdNum<qds.length; qdNum++) {
				QuinielaData qd = qds[qdNum];
				if(qd == null) {
					continue;
				}
				for(int j=0; j<qd.dataLength; j++) {
					if(qd.homeTeam[j] == null || qd.awayTeam[j] == null) {
						continue;
					}
					// The retry has no red-card case, so a red card for a match found only after
					// reloading goes through getChanges like any other update.
					if( (qd.homeTeam[j].equals(lm.getHome() )) && (qd.awayTeam[j].equals(lm.getAway() )) ) {			// Checks that the home and away teams match!!
						boolean isQuiniela = (qd.fecha != null);

						// *** Research again!
						List<QuinielaChange> changeList = QuinielaChange.getChanges(qd.statusSimp[j], qd.goles(j)[0], qd.goles(j)[1], lm, isQuiniela);
						Data.addLastUpdate(this, "QDLive QuinielaChange.getChanges2("+qd.statusSimp[j] + ", " + qd.goles(j)[0] + ", " + qd.goles(j)[1] + ", LiveMatch(" + lm.getStatusStandard() + ":" + lm.getResult() + ", " + isQuiniela + ") = " + changeList.size(), "PUSH", lm.getMatch());
						if(changeList.size() == 2) {
							Data.addLastUpdate(this, "(green)"+" *DOBLE CAMBIO*", "PUSH", lm.getMatch());
						}
						for(QuinielaChange change : changeList) {
							qd.addChange(change);
							Data.addLastUpdate(this, "(green)"+"[PUSH] [" + lm.getMatch() + "] " + lm.getChange(), "PUSH", lm.getMatch());
						}
						if(changeList.isEmpty()) {															// If there was no real change --> No notification should be sent!
							Data.addLastUpdate(this, "(yellow)"+"[PUSH] [" + lm.getMatch() + "] " + lm.getChange() +" NoUpdate. Result was: " + qd.getResultado(j) + "["+qd.statusSimp[j] + "]", "PUSH", lm.getMatch());
						}

						
						qd.setResult(j, lm.getResult() );			// Set the new result from the notification message!
						qd.setStatus(j, lm.getStatus() );			// Set the new status from the notification message
						
						if(isQuiniela) {
							qd.save(this);
							Data.addLastUpdate(this, "Saved Quiniela " + qd.jornada);
						} else {
							Data.saveNoQuini(this);
							Data.addLastUpdate(this, "Saved Quiniela NOQUINI");
						}
						
						// Reset the flag to update the Standings for this comp/Home/Away match!!
						if("F".equals(lm.getStatusStandard())) {
							Data.getDBAdapter(this).resetUpdateFlag(qd.comp[j], qd.homeTeam[j], qd.awayTeam[j]);
							Data.addLastUpdate(this, "[CLAS] Reset standings for: " + qd.comp[j].longName + " " + qd.homeTeam[j] + " - " + qd.awayTeam[j], "CLAS", lm.getMatch());
						}

						
						found = true;
						break;												// No need to continue, it already found the matching line!
					}
				}
			}
			if(!found) {
				Log.d(TAG, "[GCM] Match not found EITHER: " + lm.getHome() + " vs " + lm.getAway());				
			}
		}
		
		return(found);
	}

	
	
	/**
	 * Called by Firebase when a token is issued or rotated. The token is cached in the static
	 * field before sending, so later updateRegistration calls reuse it.
	 */
	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		
		MessageService.token = token;
		
        Log.d(TAG, "[GCM] Refreshed token: " + token);
        sendRegistrationToServer(token);
	}
	
	
	
    /**
     * Bound to the main looper; it only logs the messages posted to it, telling the start message
     * apart by its what value.
     */
    Handler mHandler = new Handler( Looper.getMainLooper() ) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_START_SERVICE) {
                Log.d(TAG, "[GCM] Iniciando Servicio via GCM - 2");
            } else {
                Log.d(TAG, "[GCM] Message.what="+msg.what);
            }
        }
    };

    
    /**
     * Posts MESSAGE_START_SERVICE with Integer 0 as obj; handleMessage ignores obj.
     */
    private void startService() {
        mHandler.obtainMessage(MESSAGE_START_SERVICE, Integer.valueOf(0)).sendToTarget();
    }
     
    
    
	/**
	 * Posts a system notification for a chat comment that opens Main on the related chat. It
	 * returns silently for a null comment or when the app's notification setting is off.
	 */
	private void showNotification(Comment c){
		if( (c == null) || (!(Data.notificationsEnabled(this) )) ) {
			return;	
		}
		
		String[] data = getData(c);
		Log.e(TAG, "[GCM] Show Notification: " + Arrays.toString(data));
		
		
		Intent intent = new Intent(QuinielaApp.getAppContext(), Main.class);
		// A title containing "Jornada" is passed to Main with the foro flag set.
		if(data[0].contains("Jornada")) {
			intent.putExtra("foro", true);
		}
		
		intent.putExtra("chatId", data[3]);											// chatId
		intent.putExtra("homeName", data[4]);
		intent.putExtra("awayName", data[5]);
		intent.putExtra("quinielaData", data[6]);
		intent.putExtra("uniqueId", System.currentTimeMillis());						// Unique value so each intent differs
		
		if("noQuini".equals(data[6])) {
			intent.putExtra("noQuini", true);
		}
		intent.putExtra("fromNotification", true);

		
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The request code is the current time cut to an int, and FLAG_CANCEL_CURRENT replaces any
		// matching pending intent, so each tap delivers this notification's extras. Recent Android
		// versions require the mutability flag to be stated explicitly.
		PendingIntent pIntent = PendingIntent.getActivity(QuinielaApp.getAppContext(), (int)System.currentTimeMillis(), intent, 
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE
				);

		
		NotificationManager notificationManager = (NotificationManager) QuinielaApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Calling createNotificationChannel again with an existing id does nothing beyond updating
		// the channel's name, so the channel is simply recreated on every notification.
		String NOTIFICATION_CHANNEL_ID = "chat_messages";
		CharSequence name = "Quiniela";
		int importance = NotificationManager.IMPORTANCE_DEFAULT;
		NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

		
		// Constructs the Builder object.
		SpannableString text = Storage.getSpannableMessages(c.m, c.user, c.text);
		notificationManager.createNotificationChannel(mChannel);	
		NotificationCompat.Builder mBuilder =
		         new NotificationCompat.Builder(QuinielaApp.getAppContext(), NOTIFICATION_CHANNEL_ID)
		            .setContentTitle(data[0])
		            .setContentText(text)
		            .setContentIntent(pIntent)
		            .setSmallIcon(MESSAGE_NOTIFICATION_ICON)
		            .setPriority(NotificationCompat.PRIORITY_HIGH)
		        	.setLargeIcon(BitmapFactory.decodeResource(QuinielaApp.getAppContext().getResources(), MESSAGE_NOTIFICATION_ICON_LARGE))
		            .setStyle(new NotificationCompat.BigTextStyle()
		                    .bigText(text))
		            .setAutoCancel(true);

		Notification notification = mBuilder.build();
		
		// The id is the hash of c.m, the chat id, so a new message in the same chat replaces that
		// chat's notification, while other chats get their own unless their hashes collide.
		notificationManager.notify(c.m.hashCode(), notification);
	}	
	
}
