/* Stand-in for the mediation host. */
package com.fyber.fairbid.mediation.config;

import com.fyber.fairbid.internal.Constants;

import java.util.List;
import java.util.Map;

import placement.PlacementIds;

public class AdapterConfiguration {
    private final Map<String, String> values;
    private final PlacementIds placementIds;

    public AdapterConfiguration(Map<String, String> values, Map<Constants.AdType, List<String>> placements) {
        this.values = values;
        this.placementIds = new PlacementIds(placements);
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public PlacementIds getPlacementIds() {
        return placementIds;
    }
}
