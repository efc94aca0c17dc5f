/*
 * Unit tests for TapjoyAdapter under Robolectric, each test working on a fresh adapter, activity
 * and ContextReference built by the field initialisers. Most tests first call start with SDK key
 * key-1 and a placement map, then drive fetches, shows or SDK listener callbacks directly and
 * check futures, event streams and SDK state. The fetch and show helpers wrap the host's future
 * and display plumbing. events collects every display result and click sent during shows, in the
 * order they arrive.
 */
package mediation.tapjoy;

import static com.fyber.fairbid.ads.RequestFailure.CONFIGURATION_ERROR;
import static com.fyber.fairbid.ads.RequestFailure.INTERNAL;
import static com.fyber.fairbid.ads.RequestFailure.NO_FILL;
import static com.fyber.fairbid.ads.RequestFailure.UNKNOWN;
import static com.fyber.fairbid.common.lifecycle.DisplayResult.NOT_READY;
import static com.fyber.fairbid.common.lifecycle.DisplayResult.SUCCESS;
import static com.fyber.fairbid.internal.Constants.AdType.INTERSTITIAL;
import static com.fyber.fairbid.internal.Constants.AdType.REWARDED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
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
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TapjoyAdapterTest {
    /**
     * One placement for each ad type, so both ad types count as configured.
     */
    private static final Map<AdType, List<String>> BOTH = Map.of(INTERSTITIAL, List.of("i-1"), REWARDED, List.of("r-1"));
    /**
     * Programmatic markup that carries both fields attachAuctionData needs, id and ext_data.
     */
    private static final String MARKUP = "{\"id\":\"b-1\",\"ext_data\":\"t-1\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ContextReference contextReference = new ContextReference(app, activity);
    private final TapjoyAdapter adapter = new TapjoyAdapter();
    /**
     * Display results and click flags from every show in the current test, in arrival order.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * Does not wait on the returned future; tests that need start to have finished call get on it.
     */
    private SettableFuture<Boolean> start(Map<AdType, List<String>> placements) {
        return adapter.start(contextReference, new AdapterConfiguration(Map.of("sdk_key", "key-1"), placements));
    }

    /**
     * Checks the fetch's failure type, where null means success, and returns the cached ad, which
     * is null when the fetch failed.
     */
    private CachedAd fetch(AdType adType, String instanceId, PMNAd pmnAd, RequestFailure failure) throws Exception {
        DisplayableFetchResult result = adapter.performNetworkFetch(new FetchOptions(adType, instanceId, pmnAd)).get();
        assertEquals(failure, result.getFetchFailure() == null ? null : result.getFetchFailure().getErrorType());
        return result.getCachedAd();
    }

    /**
     * Listeners are added before the main looper is idled, so events sent by work posted there are
     * recorded; an event sent synchronously inside show would reach no listener.
     */
    private AdDisplay show(CachedAd ad) {
        AdDisplay display = ad.show(new MediationRequest(), new MediationResult(), new DisplayOptions());
        display.displayEventStream.addListener(events::add);
        display.clickEventStream.addListener(events::add);
        shadowOf(Looper.getMainLooper()).idle();
        return display;
    }

    @Test
    public void describesTheNetwork() {
        start(BOTH);
        assertTrue(adapter.isOnBoard());
        assertEquals(Tapjoy.getVersion(), adapter.getMarketingVersion());
        assertEquals("Placement name", app.getString(adapter.getInstanceNameResource()));
        assertNotNull(app.getDrawable(adapter.getIconResource()));
        // The credentials echo the configured sdk_key as one labelled line.
        assertEquals(List.of("SDK key: key-1"), adapter.getCredentialsInfo());
    }

    @Test
    public void startConnectsWithTheForegroundActivity() throws Exception {
        assertTrue(start(BOTH).get());
        // The SDK keeps the activity that was in the foreground when start ran.
        assertSame(activity, Tapjoy.getActivity());
        assertEquals(EnumSet.of(INTERSTITIAL, REWARDED), adapter.getConfiguredAdTypeCapabilities());
    }

    @Test
    public void startFailsOnEachConfigurationError() {
        // Each case uses a new adapter; the cases are a null application, no sdk_key, and a
        // placement map whose only id is empty, which PlacementIds.hasAny does not count.
        assertStartFails("application context", new ContextReference(null, activity), Map.of("sdk_key", "k"), BOTH);
        assertStartFails("No SDK Key", contextReference, Map.of(), BOTH);
        assertStartFails("No placement", contextReference, Map.of("sdk_key", "k"), Map.of(REWARDED, List.of("")));
    }

    private void assertStartFails(String message, ContextReference reference, Map<String, String> values, Map<AdType, List<String>> placements) {
        SettableFuture<Boolean> started = new TapjoyAdapter().start(reference, new AdapterConfiguration(values, placements));
        // A ConfigurationError reaches the caller as the cause of the ExecutionException thrown by
        // get, and only part of its message is matched.
        assertTrue(assertThrows(ExecutionException.class, started::get).getCause().getMessage().contains(message));
    }

    @Test
    public void onlyConfiguredAdTypesAreFetched() throws Exception {
        // Only interstitial is configured, so a rewarded fetch fails with INTERNAL even though a
        // placement id is passed.
        start(Map.of(INTERSTITIAL, List.of("i-1"))).get();
        assertEquals(EnumSet.of(INTERSTITIAL), adapter.getConfiguredAdTypeCapabilities());
        fetch(REWARDED, "r-1", null, INTERNAL);
    }

    @Test
    public void connectFailureFailsStartAndLaterFetches() throws Exception {
        // Without an active network, the connect fails, which fails start, and a later fetch then
        // fails with CONFIGURATION_ERROR.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertThrows(ExecutionException.class, start(BOTH)::get);
        fetch(INTERSTITIAL, "i-1", null, CONFIGURATION_ERROR);
    }

    @Test
    public void followsTheForegroundActivityOnTheUiThread() throws Exception {
        start(BOTH).get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // Two switches happen before idling: the SDK keeps the first activity until the main
        // looper runs the posted work, and then holds the second, so the later null foreground
        // does not replace it.
        contextReference.setForegroundActivity(second);
        contextReference.setForegroundActivity(null);
        assertSame(activity, Tapjoy.getActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, Tapjoy.getActivity());
    }

    @Test
    public void sessionInfoNeedsAPlacementId() throws Exception {
        start(BOTH).get();
        // The app id is the SDK key and the session id is the SDK's user token; an empty placement
        // id yields null instead.
        ProgrammaticSessionInfo info = adapter.getProgrammaticSessionInfo(new NetworkModel("r-1"));
        assertEquals("key-1", info.getAppId());
        assertEquals(Tapjoy.getUserToken(), info.getSessionId());
        assertNull(adapter.getProgrammaticSessionInfo(new NetworkModel("")));
    }

    @Test
    public void fetchesAProgrammaticAdWithItsAuctionData() throws Exception {
        start(BOTH).get();
        CachedAd ad = fetch(REWARDED, "r-1", new PMNAd(MARKUP), null);
        // The id and ext_data fields of the markup end up on the SDK placement as a map of auction
        // data.
        assertEquals(Map.of("id", "b-1", "ext_data", "t-1"), ((TapjoyAdapter.TapjoyCachedAd) ad).placement.getAuctionData());
    }

    @Test
    public void auctionDataNeedsParsableMarkupWithIdAndExtData() {
        // No ad, JSON that cannot be parsed, and markup missing one of the two required fields
        // each leave the placement without auction data.
        for (PMNAd ad : Arrays.asList(null, new PMNAd("{"), new PMNAd("{\"id\":\"b-1\"}"), new PMNAd("{\"ext_data\":\"t-1\"}"))) {
            TJPlacement placement = Tapjoy.getPlacement("p", null);
            TapjoyAdapter.attachAuctionData(adapter, placement, ad);
            assertNull(placement.getAuctionData());
        }
    }

    @Test
    public void fetchFailuresAreReported() throws Exception {
        start(BOTH).get();
        // An empty instance id fails with CONFIGURATION_ERROR.
        fetch(INTERSTITIAL, "", null, CONFIGURATION_ERROR);
        for (boolean rewarded : new boolean[] {false, true}) {
            // For both listener kinds, a request success on this placement is reported as NO_FILL
            // and an SDK request failure as UNKNOWN.
            assertEquals(NO_FILL, callback(rewarded, TJPlacementListener::onRequestSuccess).getFetchFailure().getErrorType());
            assertEquals(UNKNOWN, callback(rewarded, (listener, placement) -> listener.onRequestFailure(placement, new TJError("down"))).getFetchFailure().getErrorType());
        }
    }

    /**
     * Builds an unfetched cached ad with a fresh fetch future, fires one SDK callback on the
     * listener kind that matches the ad, and returns what the listener put into the future; get
     * blocks if the callback sets nothing.
     */
    private DisplayableFetchResult callback(boolean rewarded, BiConsumer<TJPlacementListener, TJPlacement> sdk) throws Exception {
        TapjoyAdapter.TapjoyCachedAd ad = adapter.new TapjoyCachedAd(SettableFuture.create(), null, rewarded);
        TJPlacementListener listener = rewarded ? adapter.new VideoPlacementListener(ad) : adapter.new PlacementListener(ad);
        sdk.accept(listener, Tapjoy.getPlacement("p", listener));
        return ad.getFetchFuture().get();
    }

    @Test
    public void showsARewardedAd() throws Exception {
        start(BOTH).get();
        TapjoyAdapter.TapjoyCachedAd ad = (TapjoyAdapter.TapjoyCachedAd) fetch(REWARDED, "r-1", null, null);
        AdDisplay display = show(ad);
        // onClick is fired by hand on a new listener for the same ad; the click reaches the click
        // stream as true, after the SUCCESS display event, and the reward and close futures both
        // end true.
        adapter.new VideoPlacementListener(ad).onClick(ad.placement);
        assertEquals(List.of(SUCCESS, true), events);
        assertTrue(display.rewardListener.getNow(false));
        assertTrue(display.closeListener.getNow(false));
    }

    @Test
    public void showWithoutContentIsNotReady() throws Exception {
        start(BOTH).get();
        // A cached ad with no placement shows NOT_READY, while a fetched interstitial shows
        // SUCCESS the first time and NOT_READY the second, so one fetch serves one show.
        show(adapter.new TapjoyCachedAd(SettableFuture.create(), null, false));
        CachedAd interstitial = fetch(INTERSTITIAL, "i-1", null, null);
        show(interstitial);
        show(interstitial);
        assertEquals(List.of(NOT_READY, SUCCESS, NOT_READY), events);
    }

    @Test
    public void rewardOnlyForACompletedVideoAndOnlyOnce() throws Exception {
        start(BOTH).get();
        // Showing an interstitial leaves the reward future incomplete.
        assertFalse(show(fetch(INTERSTITIAL, "i-1", null, null)).rewardListener.isDone());
        TapjoyAdapter.TapjoyCachedAd ad = adapter.new TapjoyCachedAd(SettableFuture.create(), null, true);
        TapjoyAdapter.VideoPlacementListener listener = adapter.new VideoPlacementListener(ad);
        // Displays are set by hand: video completion followed by a dismiss rewards the first
        // display, and a second dismiss on a new display without a new completion must give false,
        // so the first dismiss uses up the completion.
        ad.display = new AdDisplay(AdDisplay.newBuilder());
        listener.onVideoComplete();
        listener.onContentDismiss(null);
        ad.display = new AdDisplay(AdDisplay.newBuilder());
        listener.onContentDismiss(null);
        assertFalse(ad.display.rewardListener.getNow(true));
    }

    @Test
    public void refetchesOnExpiryOnlyNonProgrammaticAds() throws Exception {
        start(BOTH).get();
        // A plain interstitial is refetched on expiry, and a rewarded ad fetched with programmatic
        // markup is not.
        assertTrue(adapter.shouldRefetchOnExpire(fetch(INTERSTITIAL, "i-1", null, null)));
        assertFalse(adapter.shouldRefetchOnExpire(fetch(REWARDED, "r-1", new PMNAd(MARKUP), null)));
    }

    @Test
    public void passesGdprConsentUnlessUnset() {
        start(BOTH);
        // -1 is ignored and leaves the earlier 0 as the SDK's consent, which 1 then replaces.
        adapter.setGdprConsent(0);
        adapter.setGdprConsent(-1);
        assertEquals("0", Tapjoy.getUserConsent());
        adapter.setGdprConsent(1);
        assertEquals("1", Tapjoy.getUserConsent());
    }
}
