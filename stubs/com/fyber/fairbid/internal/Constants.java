/* Stand-in for the mediation host. */
package com.fyber.fairbid.internal;

public class Constants {
    public enum AdType {
        INTERSTITIAL, REWARDED
    }
}
