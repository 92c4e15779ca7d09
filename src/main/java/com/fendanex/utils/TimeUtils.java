package com.fendanex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Elapsed-time checks and the Spanish date texts shown on screen.
 */
public class TimeUtils {
    private static final Locale ES = new Locale("es", "ES");

    public static long secondsElapsed(long ts) {
        return (System.currentTimeMillis() - ts) / 1000;
    }

    public static long minutesElapsed(long ts) {
        return secondsElapsed(ts) / 60;
    }

    public static long hoursElapsed(long ts) {
        return minutesElapsed(ts) / 60;
    }

    /** The instant that lies millisFromNow ahead. */
    public static long getExpireTS(long millisFromNow) {
        return System.currentTimeMillis() + millisFromNow;
    }

    public static boolean hasExpired(long expireTs) {
        return System.currentTimeMillis() > expireTs;
    }

    private static String format(String pattern, Date date) {
        return date == null ? "" : new SimpleDateFormat(pattern, ES).format(date);
    }

    public static String DiaHoraMinuto(long ts) {
        return DiaHoraMinuto(new Date(ts));
    }

    public static String DiaHoraMinuto(Date date) {
        return format("dd/MM/yyyy HH:mm", date);
    }

    public static String DiaHoraMinutoShort(Date date) {
        return format("dd/MM HH:mm", date);
    }

    public static String HoraMinuto() {
        return HoraMinuto(new Date());
    }

    public static String HoraMinuto(long ts) {
        return HoraMinuto(new Date(ts));
    }

    public static String HoraMinuto(Date date) {
        return format("HH:mm", date);
    }

    public static String MesAnyo(Date date) {
        return format("MM/yyyy", date);
    }

    public static String DiaMesAnyo(Date date) {
        return format("dd/MM/yyyy", date);
    }

    /** "HOY", "MAÑANA", "AYER", or the weekday and day, e.g. "SÁBADO 14". */
    public static String getDiaRelativoHumanReadable(Date date) {
        if (date == null) return "";
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        long days = Math.round((startOfDay(day) - startOfDay(today)) / 86400000.0);
        if (days == 0) return "HOY";
        if (days == 1) return "MAÑANA";
        if (days == -1) return "AYER";
        return format("EEEE d", date).toUpperCase(ES);
    }

    private static long startOfDay(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d.getTimeInMillis();
    }

    /** How long ago the instant was: "ahora", "hace 5 min", "hace 3 h", "hace 2 días". */
    public static String getElapsedTimeHumanReadable(long ts) {
        long minutes = minutesElapsed(ts);
        if (minutes < 1) return "ahora";
        if (minutes < 60) return "hace " + minutes + " min";
        if (minutes < 60 * 24) return "hace " + (minutes / 60) + " h";
        long days = minutes / (60 * 24);
        return "hace " + days + (days == 1 ? " día" : " días");
    }

    /** A duration as days, hours and minutes, e.g. "1d 2h 5m"; the leading zero units are left out. */
    public static String millisToLongDHM(long millis) {
        long minutes = millis / 60000;
        long d = minutes / (60 * 24), h = (minutes / 60) % 24, m = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (d > 0) sb.append(d).append("d ");
        if (d > 0 || h > 0) sb.append(h).append("h ");
        sb.append(m).append("m");
        return sb.toString();
    }

    /** The date of that day (month 1 to 12) at midnight. */
    public static Date getDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }

    /** Whether someone born on that day (month 1 to 12) is at least minAge years old today. */
    public static boolean esMayorDeEdad(int year, int month, int day, int minAge) {
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.YEAR, -minAge);
        return !getDate(year, month, day).after(limit.getTime());
    }
}
