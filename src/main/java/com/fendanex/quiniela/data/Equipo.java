/*
 * Holds one team's display data: name, news URL, an image value and the YouTube and Dailymotion
 * video names, all set by the constructor.
 */
package com.fendanex.quiniela.data;

public class Equipo {

    public String nombre = null;
    public String urlNews = null;
    public int image = 0;
    public String videoNameYoutube = null;
    public String videoNameDailyMotion = null;

    public Equipo(String nombre, String urlNews, int image, String videoNameYoutube, String videoNameDailyMotion) {
        this.nombre = nombre;
        this.urlNews = urlNews;
        this.image = image;
        this.videoNameYoutube = videoNameYoutube;
        this.videoNameDailyMotion = videoNameDailyMotion;
    }
}
