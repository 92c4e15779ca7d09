/*
 * Holds a URL, an HTML string and a long expiration value in fields visible only within this
 * package.
 */
package com.fendanex.quiniela.data;

public class CachedPage {

    String url;
    String html;
    long expiration;

    public CachedPage(String url, String html, long expiration) {
        this.url = url;
        this.html = html;
        this.expiration = expiration;
    }

}
