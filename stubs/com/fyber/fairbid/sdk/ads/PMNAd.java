/* Stand-in for the mediation host. */
package com.fyber.fairbid.sdk.ads;

public class PMNAd {
    private final String markup;

    public PMNAd(String markup) {
        this.markup = markup;
    }

    public String getMarkup() {
        return markup;
    }
}
