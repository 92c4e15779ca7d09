package com.fendanex.quiniela.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.fendanex.quiniela.Foro;
import com.fendanex.quiniela.GrupoDetail;
import com.fendanex.quiniela.Main;
import com.fendanex.quiniela.MisGrupos;
import com.fendanex.quiniela.QuinielaApp;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.data.json.comments.Comment;
import com.fendanex.utils.Authentication;

import java.util.ArrayList;
import java.util.Iterator;

public class UnreadMessages {
    private static final int MESSAGE_NOTIFICATION_ICON = R.drawable.i_message;
    private static final int MESSAGE_NOTIFICATION_ICON_LARGE = R.drawable.q_message;
    private static final int MESSAGE_NOTIFICATION_ID = 778804979;
    private static final int MENTION_NOTIFICATION_ID = 868175491;
    private static final int INVITATION_NOTIFICATION_ID = 958632047;

    private static ArrayList<Comment> unreadMessages = Storage.read("unreadMessages", new ArrayList<Comment>());
    private static ArrayList<Comment> notificableMentions = Storage.read("notificableMentions", new ArrayList<Comment>());
    private static ArrayList<Comment> notificableMessages = Storage.read("notificableMessages", new ArrayList<Comment>());

    private static void sync() {
        return;
    }

    public static void addComment(Comment m) {
        if (m.userid.equals(Authentication.getUserId()))
            return;
        if (unreadMessages.contains(m))
            return;
        Grupo g = Grupo.getGrupo(m.m);
        if (g == null)
            return;
        if (m.when <= g.lmRead)
            return;
        unreadMessages.add(m);
        if (!g.isSilent()) {
            notificableMessages.add(m);
        }
        consolidate();
    }

    public static void addMention(Comment m) {
        if (m.userid.equals(Authentication.getUserId()))
            return;
        if (notificableMentions.contains(m))
            return;
        notificableMentions.add(m);
        consolidate();
    }

    public static void addInvitation(String title) {
        Intent intent = new Intent(QuinielaApp.getAppContext(), MisGrupos.class);
        int pintentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        pintentFlags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent launchIntent = PendingIntent.getActivity(QuinielaApp.getAppContext(),
                0, intent, pintentFlags);

        NotificationManager notificationManager =
                (NotificationManager) QuinielaApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("group_messages",
                "Quiniela",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);

        String text = "Has recibido una invitación para unirte a este grupo de chat";
        Notification notification;
        notification = new Notification.Builder(QuinielaApp.getAppContext())
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(launchIntent)
                .setSmallIcon(MESSAGE_NOTIFICATION_ICON)
                .setLargeIcon(BitmapFactory.decodeResource(
                        QuinielaApp.getAppContext().getResources(), MESSAGE_NOTIFICATION_ICON_LARGE))
                .setChannelId("group_messages")
                .setAutoCancel(true)
                .build();
        notificationManager.notify(INVITATION_NOTIFICATION_ID, notification);
    }

    private static void consolidate() {
        Storage.write("unreadMessages", unreadMessages);
        Storage.write("notificableMessages", notificableMessages);
        Storage.write("notificableMentions", notificableMentions);
        updateNotification();
    }

    public static void removeComment(Comment m) {
        unreadMessages.remove(m);
        notificableMessages.remove(m);
        consolidate();
    }

    static void clearGroup(Grupo grupo) {
        Iterator iterator = unreadMessages.iterator();
        while (iterator.hasNext()) {
            Comment c = (Comment) iterator.next();
            if (c.m.equals(grupo.id)) {
                iterator.remove();
                if (notificableMessages.contains(c))
                    notificableMessages.remove(c);
            }
        }
        consolidate();
    }

    private static void updateNotification() {
        if (notificableMessages.size() == 0) {
            dismiss();
        } else {
            notification();
        }
        if (notificableMentions.size() == 0) {
            dismissMentions();
        } else {
            notificationMention();
        }
    }

    private static void dismiss() {
        NotificationManager notificationManager =
                (NotificationManager) QuinielaApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MESSAGE_NOTIFICATION_ID);
    }

    private static void dismissMentions() {
        NotificationManager notificationManager =
                (NotificationManager) QuinielaApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MENTION_NOTIFICATION_ID);
    }


    private static void notification() {
        String data[] = UnreadMessages.getData();
        Intent intent = new Intent(QuinielaApp.getAppContext(), MisGrupos.class);
        if (data[2] != null && data[3] != null) {
            intent = new Intent(QuinielaApp.getAppContext(), GrupoDetail.class);
            intent.putExtra("grupo_id", data[2]);
            intent.putExtra("grupo_name", data[3]);
        }
        int pintentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        pintentFlags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent launchIntent = PendingIntent.getActivity(QuinielaApp.getAppContext(),
                0, intent, pintentFlags);

        NotificationManager notificationManager =
                (NotificationManager) QuinielaApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("group_messages",
                "Quiniela",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);

        Notification notification;
        notification = new Notification.Builder(QuinielaApp.getAppContext())
                .setContentTitle(data[0])
                .setContentText(data[1])
                .setContentIntent(launchIntent)
                .setSmallIcon(MESSAGE_NOTIFICATION_ICON)
                .setLargeIcon(BitmapFactory.decodeResource(
                        QuinielaApp.getAppContext().getResources(), MESSAGE_NOTIFICATION_ICON_LARGE))
                .setChannelId("group_messages")
                .setAutoCancel(true)
                .build();
        notificationManager.notify(MESSAGE_NOTIFICATION_ID, notification);
    }

    private static void notificationMention() {
        if (notificableMentions.size() == 0)
            return;
        Comment comment = notificableMentions.get(0);
        Intent intent = new Intent(QuinielaApp.getAppContext(), Main.class);
        String text;

        int index = Data.qdLive.findMatch(comment.m);
        int index2 = Data.qdNoQuini.findMatch(comment.m);

        if (index > -1 && (comment.when > Data.qdLive.lastCommentRead[index])) {
            intent.putExtra("homeName", Data.qdLive.homeTeam[index]);
            intent.putExtra("awayName", Data.qdLive.awayTeam[index]);
            text = "Te han mencionado en un comentario [" + Data.qdLive.homeTeam[index]
                    + " - " + Data.qdLive.awayTeam[index] + "]";
            intent.putExtra("fromNotification", true);
            intent.putExtra("noQuini", false);
        } else if (index == -1 && (comment.m != null &&
                comment.m.equals(Data.qdLive.getQuinielaKey()) &&
                comment.when > Data.qdLive.lastCommentReadGlobal)) {
            intent = new Intent(QuinielaApp.getAppContext(), Foro.class);
            text = "Te han mencionado en un comentario [" + Data.qdLive.getDisplayName() + "]";
        } else if (index2 > -1 && (comment.when > Data.qdNoQuini.lastCommentRead[index2])) {
            intent.putExtra("homeName", Data.qdNoQuini.homeTeam[index2]);
            intent.putExtra("awayName", Data.qdNoQuini.awayTeam[index2]);
            text = "Te han mencionado en un comentario [" + Data.qdNoQuini.homeTeam[index2]
                    + " - " + Data.qdNoQuini.awayTeam[index2] + "]";
            intent.putExtra("fromNotification", true);
            intent.putExtra("noQuini", true);
        } else {
            notificableMentions.remove(0);
            consolidate();
            return;
        }

        int pintentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        pintentFlags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent launchIntent = PendingIntent.getActivity(QuinielaApp.getAppContext(),
                0, intent, pintentFlags);

        NotificationManager notificationManager =
                (NotificationManager) QuinielaApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("group_messages",
                "Quiniela",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);

        Notification notification;
        notification = new Notification.Builder(QuinielaApp.getAppContext())
                .setContentTitle("Quiniela")
                .setContentText(text)
                .setContentIntent(launchIntent)
                .setSmallIcon(MESSAGE_NOTIFICATION_ICON)
                .setLargeIcon(BitmapFactory.decodeResource(
                        QuinielaApp.getAppContext().getResources(), MESSAGE_NOTIFICATION_ICON_LARGE))
                .setChannelId("group_messages")
                .setAutoCancel(true)
                .build();
        notificationManager.notify(MENTION_NOTIFICATION_ID, notification);
    }

    public static String[] getData() {
        String[] data = new String[4];
        if (notificableMessages.size() == 0)
            return data;
        if (notificableMessages.size() == 1) {
            Comment comment = notificableMessages.get(0);
            Grupo g = Grupo.getGrupo(comment.m);
            if (g != null) {
                data[0] = comment.user + " @ " + g.name;
                data[1] = comment.text;
                data[2] = comment.m;
                data[3] = g.name;
                return data;
            }
        }

        ArrayList<String> keys = new ArrayList<>();
        for (Comment comment : notificableMessages) {
            if (!keys.contains(comment.m))
                keys.add(comment.m);
        }

        if (keys.size() == 1) {
            // Sólo hay mensajes de un grupo
            Grupo grupo = Grupo.getGrupo(keys.get(0));
            if (grupo != null) {
                data[0] = grupo.name;
                data[1] = notificableMessages.size() + " mensajes";
                data[2] = grupo.id;
                data[3] = grupo.name;
                return data;
            }
        }

        data[0] = "Quiniela";
        data[1] = notificableMessages.size() + " mensajes de " + keys.size() + " grupos";
        return data;
    }

    public static int getUnread(Grupo grupo) {
        int count = 0;
        for (Comment comment : unreadMessages) {
            if (comment.m.equals(grupo.id))
                count++;
        }
        return count;
    }

    public static int getUnread() {
        return notificableMessages.size();
    }
}
