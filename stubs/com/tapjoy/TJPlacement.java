/* Stand-in for the Tapjoy ad SDK. */
package com.tapjoy;

import java.util.HashMap;

/** One placement: its content is requested, then shown once. */
public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private String mediationName;
    private String adapterVersion;
    private HashMap auctionData;
    private boolean contentAvailable;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setMediationName(String mediationName) {
        this.mediationName = mediationName;
    }

    public void setAdapterVersion(String adapterVersion) {
        this.adapterVersion = adapterVersion;
    }

    public void setAuctionData(HashMap auctionData) {
        this.auctionData = auctionData;
    }

    public HashMap getAuctionData() {
        return auctionData;
    }

    /**
     * Answers at once on this thread and succeeds whenever connected, unlike the SDK, which
     * fetches content over the network.
     */
    public void requestContent() {
        if (!Tapjoy.isConnected()) {
            listener.onRequestFailure(this, new TJError("Tapjoy is not connected; placement " + name + " can not be requested"));
            return;
        }
        contentAvailable = true;
        listener.onRequestSuccess(this);
        listener.onContentReady(this);
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    /**
     * Displays nothing, where the SDK shows the ad.
     */
    public void showContent() {
        listener.onContentShow(this);
        TJVideoListener videoListener = Tapjoy.videoListener;
        if (videoListener != null) {
            videoListener.onVideoStart();
            videoListener.onVideoComplete();
        }
        contentAvailable = false;
        listener.onContentDismiss(this);
    }
}
