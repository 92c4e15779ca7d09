/*
 * Wraps a Paper key-value book for small persistent app data: FCM topic subscriptions, per-topic
 * message lists and unread counters, plus a helper that writes text to a private file. The list
 * under "subscriptions" mirrors the topics subscribed through Firebase Messaging.
 * silentSubscriptions and restoreSubscriptions pause and resume those topics without changing the
 * list. Messages are kept under "M_"+topic and counters under "MC_"+topic.
 */
package com.fendanex.quiniela.data;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.MyDialogs;

import io.paperdb.Book;
import io.paperdb.Paper;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class Storage {

    /**
     * One shared default book from Paper.book(); Paper must be initialised before this class is
     * first used.
     */
    static final Book book = Paper.book();

    public static void write(String key, Object value) {
        book.write(key, value);
    }

    public static <T>T read(String key, T defaultValue){
        return book.read(key, defaultValue);
    }

    public static void delete(String key){
        book.delete(key);
    }

    /*
        GCM Preferences
     */
    public static void addSubscription(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
        // The topic is added to the list only once, though subscribeToTopic is called on every
        // call.
        ArrayList<String> subs = book.read("subscriptions");
        if (null == subs)
            subs = new ArrayList<String>();
        if (!subs.contains(topic)) {
            subs.add(topic);
            write("subscriptions", subs);
        }
        Log.d("Storage", "[GCM] subscribed to " + topic);
    }

    public static void deleteSubscription(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        ArrayList<String> subs = book.read("subscriptions");
        if (null != subs) {
            // ArrayList.remove drops the first match, which is enough because addSubscription
            // never adds a duplicate.
            subs.remove(topic);
            write("subscriptions", subs);
        }
        Log.d("Storage", "[GCM] unsubscribed from " + topic);
    }

    public static boolean isSubscribed(String topic) {
        ArrayList<String> subs = book.read("subscriptions");
        return (null != subs && subs.contains(topic));
    }

    /**
     * Unsubscribes from every stored topic at Firebase but keeps the list, so restoreSubscriptions
     * can subscribe to the same topics again.
     */
    public static void silentSubscriptions() {
        ArrayList<String> subs = book.read("subscriptions");
        if (null != subs) {
            for (String s : subs) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(s);
            }
        }
    }

    public static void restoreSubscriptions() {
        ArrayList<String> subs = book.read("subscriptions");
        if (null != subs) {
            for (String s : subs) {
                FirebaseMessaging.getInstance().subscribeToTopic(s);
            }
        }
    }

    /*
      Messages Management
     */
    public static void addMessage(String topic, String title, String msg) {
        ArrayList<String> messages = book.read("M_"+topic);
        if (null == messages)
            messages = new ArrayList<String>();
        // Each message is appended to the topic's list as one string, "title::msg".
        messages.add(title+"::"+msg);
        write("M_"+topic,messages);
    }

    public static void addMessageToCounter(String topic) {
        int counter = read("MC_"+topic, 0);
        counter += 1;
        write("MC_"+topic, counter);
    }

    public static void resetMessageCounter(String topic) {
        delete("MC_"+topic);
    }

    public static int getMessageCounter(String topic) {
        return read("MC_"+topic, 0);
    }

    public static void deleteMessages(String topic) {
        delete("M_"+topic);
    }

    public static SpannableString getSpannableMessages(String topic, String title, String msg) {
        // Reads the counter before incrementing it, so the first call after a reset shows the
        // message itself and later calls show a count, for example "3 mensajes nuevos" on the
        // third. Both this method and getHtmlMessages increment the same counter.
        int messages = Storage.getMessageCounter(topic)+1;
        Storage.addMessageToCounter(topic);

        String text = "";
        ArrayList<Pair<Integer, Integer>> ranges = new ArrayList<Pair<Integer, Integer>>();
        if (messages == 1) {
            text = title + "\n" + msg + "\n";
            // Bolds the title and message but not the final newline. For title "Hi" and msg "abc"
            // the text is "Hi\nabc\n" (7 chars), so the range runs from 7-3-2-2 = 0 to 6.
            ranges.add(new Pair<Integer, Integer>(text.length() - msg.length() - title.length() - 2, text.length() - 1));
        } else {
            text = messages + " mensajes nuevos\n";
        }

        SpannableString span = new SpannableString(text);
        for (Pair<Integer, Integer> p : ranges){
            span.setSpan(new StyleSpan(Typeface.BOLD),p.first, p.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static String getHtmlMessages(String topic, String title, String msg) {
        // Counts like getSpannableMessages but returns HTML: the first message shows the styled
        // title and body, later ones a bold count.
        int messages = Storage.getMessageCounter(topic)+1;
        Storage.addMessageToCounter(topic);
        String text = "";
        if (messages == 1) {
            text = "<b><p style=\"font-family: Montserrat; font-size:14pt;\">" + title + "</p></b>" + msg + "<br>";
        } else {
            text = "<b>"+messages + " mensajes nuevos</b><br>";
        }
        return text;
    }

    /**
     * Writes the text to a private file, replacing its previous contents. Open or write errors
     * show an alert, and the finally block still closes the stream after a failed write.
     */
    public static void writeFile(QuinielaActivity activity, String fileName, String quinielaText) {
        FileOutputStream fileos = null;
        try {
            // Guardar en un fichero en la memoria interna
            fileos = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
            fileos.write(quinielaText.getBytes());

        } catch (Exception e) {
            MyDialogs.showMessage(activity, R.drawable.i_alert, "Error exportando quiniela");
        }finally{
            //Hay que cerrar el fichero
            if (null != fileos){
                try {
                    fileos.close();
                } catch (Exception e) {
                    MyDialogs.showMessage(activity, R.drawable.i_alert, "Error cerrando el archivo");
                }
            }
        }
    }
}
