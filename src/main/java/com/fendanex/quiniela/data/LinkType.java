/*
 * Collects the string constants for link types: "link_type" under LINK_TYPE, and values such as
 * "penya", "match" and "none".
 */
package com.fendanex.quiniela.data;

public class LinkType {

    public static final String LINK_TYPE = "link_type";
    public static final String PENYA = "penya";
    public static final String PORRA = "porra";
    public static final String COMMENTS = "comments";
    public static final String BOLETO = "boleto";
    public static final String BOTE = "bote";
    public static final String ELIGE8 = "elige8";
    public static final String TOP10 = "top10";
    public static final String MATCH = "match";
    public static final String MORE_MATCHES = "more_matches";
    public static final String NONE = "none";
    public static final String LAST_UPDATED = "last_updated";
}
