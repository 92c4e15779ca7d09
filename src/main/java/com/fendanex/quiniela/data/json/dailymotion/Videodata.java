package com.fendanex.quiniela.data.json.dailymotion;

import com.google.gson.annotations.SerializedName;

/**
 * One video of a Dailymotion video list (Gson model); created_time is in seconds.
 */
public class Videodata {
    private String id;
    private String title;
    private int duration;
    @SerializedName("created_time")
    private long createdTime;

    public String getId() { return id; }

    public String getTitle() { return title; }

    public int getDuration() { return duration; }

    public long getCreatedTime() { return createdTime; }
}
