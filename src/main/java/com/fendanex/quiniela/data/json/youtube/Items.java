package com.fendanex.quiniela.data.json.youtube;

/**
 * One entry of a YouTube playlistItems answer (Gson model).
 */
public class Items {
    private Snippet snippet;

    public Snippet getSnippet() {
        return snippet;
    }
}
