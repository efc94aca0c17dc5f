/* Stand-in for the mediation host. */
package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.request.MediationRequest;

public interface CachedAd {
    AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult, DisplayOptions displayOptions);

    void setExpiryListener(ExpiryListener expiryListener);

    interface ExpiryListener {
    }
}
