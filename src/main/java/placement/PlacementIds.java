package placement;

import android.text.TextUtils;

import com.fyber.fairbid.internal.Constants;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The placement ids configured for each ad type, as the host's configuration hands them to an
 * adapter.
 */
public class PlacementIds {
    /**
     * A type absent from the map counts as having no ids.
     */
    private final Map<Constants.AdType, List<String>> ids;

    public PlacementIds(Map<Constants.AdType, List<String>> ids) {
        this.ids = ids;
    }

    /**
     * Whether at least one of the given ad types has at least one non-empty placement id.
     */
    public boolean hasAny(Constants.AdType... adTypes) {
        // With no ad types given, this returns false.
        for (Constants.AdType adType : adTypes) {
            for (String id : ids.getOrDefault(adType, Collections.emptyList())) {
                // Empty ids are skipped, so a list holding only "" does not count as configured.
                if (!TextUtils.isEmpty(id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
