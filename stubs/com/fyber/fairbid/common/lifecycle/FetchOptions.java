/* Stand-in for the mediation host. */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.sdk.ads.PMNAd;

public class FetchOptions {
    private final Constants.AdType adType;
    private final String networkInstanceId;
    private final PMNAd pmnAd;

    public FetchOptions(Constants.AdType adType, String networkInstanceId, PMNAd pmnAd) {
        this.adType = adType;
        this.networkInstanceId = networkInstanceId;
        this.pmnAd = pmnAd;
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    public String getNetworkInstanceId() {
        return networkInstanceId;
    }

    public PMNAd getPMNAd() {
        return pmnAd;
    }
}
