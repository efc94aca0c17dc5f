/* Stand-in for the mediation host. */
package com.fyber.fairbid.mediation.display;

public class NetworkModel {
    private final String placementId;

    public NetworkModel(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
