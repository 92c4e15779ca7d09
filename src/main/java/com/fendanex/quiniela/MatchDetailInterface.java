/*
 * Callback pair that receives the loaded HTML of a match's stats page and of its detail page.
 */
package com.fendanex.quiniela;

public interface MatchDetailInterface {

    public void setStatsPageLoaded(String html);
    public void setDetailPageLoaded(String html);
}
