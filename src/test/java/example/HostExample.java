/*
 * Drives the adapter through its whole life under Robolectric and prints each result rather than
 * asserting it. It starts the adapter with an SDK key and one interstitial and one rewarded
 * placement, reads its descriptive values and switches the foreground activity. It then fetches
 * and shows ads and sets consent. All steps share one ContextReference and one adapter, so their
 * order matters: start must finish before any fetch, and the check after the activity switch idles
 * the main looper first. The fetch, show and print helpers turn each future or display into one
 * printed line.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.config.AdapterConfiguration;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.tapjoy.Tapjoy;

import java.util.List;
import java.util.Map;

import mediation.tapjoy.TapjoyAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: plays the mediation host's part, loading the adapter and driving each job once. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Runs as a JUnit test so that RobolectricTestRunner provides the Application, the activities
     * and the main looper; nothing is asserted, so the run fails only when a call throws.
     */
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two activities that have been through setup: the first is in the foreground at start,
        // and the second is switched to later to show whether the SDK follows the change.
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ContextReference contextReference = new ContextReference(app, first);
        // The sdk_key value is the one the adapter echoes back in its credentials line; the ids
        // per ad type go into PlacementIds.
        AdapterConfiguration configuration = new AdapterConfiguration(Map.of("sdk_key", "example-sdk-key"),
                Map.of(AdType.INTERSTITIAL, List.of("interstitial-1"), AdType.REWARDED, List.of("rewarded-1")));

        TapjoyAdapter adapter = new TapjoyAdapter();
        // get blocks until the start future completes and throws ExecutionException if start
        // failed, which ends the run at this line.
        print("started", adapter.start(contextReference, configuration).get());
        print("on board", adapter.isOnBoard());
        print("network", adapter.getNetwork());
        print("SDK version", adapter.getMarketingVersion());
        // The instance name and the icon are given as Android resource ids, so they are resolved
        // through the application before printing.
        print("instance name", app.getString(adapter.getInstanceNameResource()));
        Drawable icon = app.getDrawable(adapter.getIconResource());
        print("icon", icon.getClass().getSimpleName() + " " + icon.getIntrinsicWidth() + "x" + icon.getIntrinsicHeight());
        print("credentials", adapter.getCredentialsInfo());
        print("configured ad types", adapter.getConfiguredAdTypeCapabilities());
        // Identity comparison: true only when the SDK holds the very activity object that was in
        // the foreground when the adapter started.
        print("SDK activity is the first", Tapjoy.getActivity() == first);

        // setForegroundActivity calls ContextReference's listeners at once, and idling the main
        // looper then runs any work those listeners posted there; the adapter test shows that the
        // SDK's activity changes only after that idle.
        contextReference.setForegroundActivity(second);
        shadowOf(Looper.getMainLooper()).idle();
        print("SDK activity is the second after the switch", Tapjoy.getActivity() == second);

        // A non-empty placement id is needed here, because the adapter test expects null for an
        // empty one, and the next line would then throw.
        ProgrammaticSessionInfo sessionInfo = adapter.getProgrammaticSessionInfo(new NetworkModel("rewarded-1"));
        print("session info", sessionInfo.getAppId() + ", user token " + sessionInfo.getSessionId());

        CachedAd interstitial = fetch(adapter, new FetchOptions(AdType.INTERSTITIAL, "interstitial-1", null));
        show("interstitial", interstitial);
        // The markup carries id and ext_data, which the adapter attaches to the SDK placement as
        // auction data, printed on the next line.
        CachedAd rewarded = fetch(adapter, new FetchOptions(AdType.REWARDED, "rewarded-1",
                new PMNAd("{\"id\":\"bid-1\",\"ext_data\":\"auction-token\"}")));
        print("auction data in the SDK", ((TapjoyAdapter.TapjoyCachedAd) rewarded).placement.getAuctionData());
        show("rewarded", rewarded);
        // An empty instance id is a fetch failure, printed as its error type and message; the null
        // ad that comes back is dropped.
        fetch(adapter, new FetchOptions(AdType.INTERSTITIAL, "", null));

        // Per the adapter test, this prints true for the plain interstitial and false for the
        // rewarded ad fetched with markup.
        print("refetch on expire, interstitial", adapter.shouldRefetchOnExpire(interstitial));
        print("refetch on expire, programmatic rewarded", adapter.shouldRefetchOnExpire(rewarded));
        adapter.setGdprConsent(1);
        print("GDPR consent in the SDK", Tapjoy.getUserConsent());
    }

    /**
     * Waits for the fetch future and prints either "ad ready" or the failure's type and message;
     * returns the cached ad, which is null when the fetch failed.
     */
    private static CachedAd fetch(TapjoyAdapter adapter, FetchOptions options) throws Exception {
        DisplayableFetchResult result = adapter.performNetworkFetch(options).get();
        FetchFailure failure = result.getFetchFailure();
        print("fetch " + options.getAdType() + " '" + options.getNetworkInstanceId() + "'",
                failure == null ? "ad ready" : failure.getErrorType() + ": " + failure.getMessage());
        return result.getCachedAd();
    }

    private static void show(String label, CachedAd ad) {
        AdDisplay display = ad.show(new MediationRequest(), new MediationResult(), new DisplayOptions());
        // The listener is added before the looper is idled so that display events sent by work
        // posted to the main looper are printed.
        display.displayEventStream.addListener(result -> print(label + " display", result));
        shadowOf(Looper.getMainLooper()).idle();
        // getNow returns the given default while a future is still incomplete, so false or null
        // here means that no close or reward was reported.
        print(label + " closed", display.closeListener.getNow(false));
        print(label + " reward", display.rewardListener.getNow(null));
    }

    private static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }
}
