/*
 * Builds one video record from either a YouTube item or a Dailymotion entry, keeping title, link,
 * thumbnail, description, duration and date in public fields. Videos sort newest first and are
 * equal when their titles match. matchesYoutube checks a video against two teams' YouTube names
 * from Data.equipos. getGoalVideoFeed builds a Dailymotion search URL for a match, and getGoal
 * pulls a score out of the title.
 */
package com.fendanex.quiniela.data;

import android.util.Log;

import com.fendanex.quiniela.data.json.dailymotion.Videodata;
import com.fendanex.quiniela.data.json.youtube.Items;
import com.fendanex.quiniela.data.json.youtube.Snippet;
import com.fendanex.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Video implements Comparable<Video> {
    public String link;
    public String subtitle;
    public String image;
    public String text;
    public String id;
    /**
     * Set only by the Dailymotion constructor; stays 0 for YouTube videos.
     */
    public int duration;
    public Date date;
    public int backgroundDrawable;
    private static final String TAG = "Video";

    /**
     * getGoalVideoFeed replaces _EQ1_, _EQ2_ and _DATE_ in this template; the quoted phrase asks
     * for up to 100 results, most recent first.
     */
    public static String GOAL_FEED_URL = "https://api.dailymotion.com/user/EuropeanLeagueLiveGoal/videos?fields=created_time,id,duration,title,&search=%22_EQ1_+_EQ2_+_DATE_%22&sort=recent&limit=100";

    public Video(Items video, int backgroundDrawable) {
        Snippet snippet = video.getSnippet();
        this.text = snippet.getTitle();
        this.link = "https://www.youtube.com/watch?v="+snippet.getResourceId().getVideoId();
        this.id = snippet.getResourceId().getVideoId();
        this.image = snippet.getThumbnails().getMedium().getUrl();
        this.subtitle = snippet.getDescription();
        if (subtitle != null) {
            // Only descriptions containing the marker are cut: the prepended '>' and SUSCRIBETE
            // are the two delimiters passed to getFromString, and the result is trimmed.
            if (subtitle.contains("SUSCRIBETE")) {
                subtitle = StringUtils.getFromString(">" + subtitle, ">", "SUSCRIBETE", false).trim();
            }
        }

        this.backgroundDrawable = backgroundDrawable;

        // The Z is stripped because the pattern below has no zone field; the value must include
        // milliseconds, shaped like yyyy-MM-ddTHH:mm:ss.SSSZ, or parse throws and date becomes
        // null.
        String pubData = snippet.getPublishedAt().replace("Z","");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

        try {
            this.date = format.parse(pubData);
        } catch (ParseException e) {
            this.date = null;
        }
    }

    public Video(Videodata video, int backgroundDrawable) {
        this.text = video.getTitle();
        this.id = video.getId();
        this.link = "http://www.dailymotion.com/video/" + video.getId();
        this.duration = video.getDuration();
        this.image = null;
        this.subtitle = null;

        this.backgroundDrawable = backgroundDrawable;

        // Kept as a long so the multiplication below cannot overflow int; e.g. 1500 seconds
        // becomes 1500000 ms.
        long pubDate = video.getCreatedTime();

        Log.d(TAG, "[VIDEO] Video TX: " + text);
        // created time comes in seconds
        this.date = new Date (pubDate*1000);
        Log.d(TAG, "[VIDEO] Date: " + this.date);
    }


    @Override
    public int compareTo(Video o) {
        // Newest first and undated last: a later date returns -1, so sorting places it earlier.
        if (this.date == null && o.date == null) {
            return 0;
        } else if (this.date == null) {
            return 1;
        } else if (o.date == null) {
            return -1;
        } else if (this.date.after(o.date)) {
            return -1;
        } else if (this.date.before(o.date)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Video)) return false;

        Video otro = (Video)other;

        if (this.text.equals(otro.text)) return true;

        Log.d(TAG, "[VIDEO] different videos");
        Log.d(TAG, "[VIDEO] " + this.text);
        Log.d(TAG, "[VIDEO] " + otro.text);

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the title, matching equals, which ignores ids, links and dates; both need
        // text to be non-null.
        return text.hashCode();
    }

    public boolean matchesYoutube(String hname, String aname) {
        // A name missing from Data.equipos gives null, and that side is skipped.
        Equipo h = Data.equipos.get(hname);
        Equipo a = Data.equipos.get(aname);
        // The home side is tried first, title then description, and the away side only if the home
        // side found nothing; null or empty YouTube names never match.
        if (h != null && h.videoNameYoutube != null && !"".equals(h.videoNameYoutube)) {
            if (this.text != null && this.text.contains(h.videoNameYoutube)) {
                Log.i(TAG, "[VIDEO] Match : " + h.videoNameYoutube);
                return true;
            }
            if (this.subtitle != null && this.subtitle.contains(h.videoNameYoutube)) {
                Log.i(TAG, "[VIDEO] Match : " + h.videoNameYoutube);
                return true;
            }
        }
        if (a != null && a.videoNameYoutube != null && !"".equals(a.videoNameYoutube)) {
            if (this.text != null && this.text.contains(a.videoNameYoutube)) {
                Log.i(TAG, "[VIDEO] Match : " + a.videoNameYoutube);
                return true;
            }
            if (this.subtitle != null && this.subtitle.contains(a.videoNameYoutube)) {
                Log.i(TAG, "[VIDEO] Match : " + a.videoNameYoutube);
                return true;
            }
        }
        return false;
    }

    public static String getGoalVideoFeed(String hname, String aname, Date fecha) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        Equipo h = Data.equipos.get(hname);
        Equipo a = Data.equipos.get(aname);
        // Needs both teams' Dailymotion names and a date, else returns null.
        if (h != null && a != null && fecha != null && h.videoNameDailyMotion != null && a.videoNameDailyMotion != null) {
            // Spaces become '+' only after all markers are filled, so a name like Team A becomes
            // Team+A in the query.
            return GOAL_FEED_URL.replace("_EQ1_", h.videoNameDailyMotion).replace("_EQ2_", a.videoNameDailyMotion).replace("_DATE_", format.format(fecha)).replace(" ","+");
        }
        return null;
    }

    public String getGoal() {
        // Matches single digits around a colon and returns the first hit, so a title containing
        // 2:1 gives "2:1"; no hit gives null.
        Pattern p = Pattern.compile("([0-9]:[0-9])");
        Matcher m = p.matcher(text);
        if(m.find()) {
            String result = m.group(1);
            Log.i(TAG, "[VIDEO] Result found: " + result);
            return result;
        }
        return null;
    }
}
