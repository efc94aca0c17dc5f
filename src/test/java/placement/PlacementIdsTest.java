/*
 * Checks that PlacementIds.hasAny counts only non-empty ids, and only for the ad types asked
 * about.
 */
package placement;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fyber.fairbid.internal.Constants.AdType;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PlacementIdsTest {
    @Test
    public void hasAnyNeedsANonEmptyIdOfAGivenType() {
        PlacementIds ids = new PlacementIds(Map.of(AdType.INTERSTITIAL, List.of("", "i-1"), AdType.REWARDED, List.of("")));
        assertTrue(ids.hasAny(AdType.INTERSTITIAL));
        assertFalse(ids.hasAny(AdType.REWARDED));
        assertTrue(ids.hasAny(AdType.REWARDED, AdType.INTERSTITIAL));
        // An empty map gives false, because a missing type falls back to an empty list.
        assertFalse(new PlacementIds(Map.of()).hasAny(AdType.REWARDED, AdType.INTERSTITIAL));
    }
}
