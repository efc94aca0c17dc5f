/* Stand-in for the mediation host. */
package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.lifecycle.FetchFailure;

public class DisplayableFetchResult {
    private final FetchFailure fetchFailure;
    private final CachedAd cachedAd;

    public DisplayableFetchResult(FetchFailure fetchFailure) {
        this.fetchFailure = fetchFailure;
        this.cachedAd = null;
    }

    public DisplayableFetchResult(CachedAd cachedAd) {
        this.fetchFailure = null;
        this.cachedAd = cachedAd;
    }

    public FetchFailure getFetchFailure() {
        return fetchFailure;
    }

    public CachedAd getCachedAd() {
        return cachedAd;
    }
}
