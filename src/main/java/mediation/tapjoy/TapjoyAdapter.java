/*
 * Plugs the Tapjoy SDK into FairBid mediation as a network for rewarded and interstitial ads,
 * covering start-up, fetching, showing and consent. onInit checks the SDK key and placement ids,
 * records which ad types have placements, and starts an asynchronous connect; ConnectListener
 * later completes adapterStarted and keeps the SDK's activity current. performNetworkFetch wraps a
 * result future in a TapjoyCachedAd, attaches any auction data parsed from programmatic markup,
 * and requests a TJPlacement. The placement listeners settle that future and later drive the
 * AdDisplay that show creates, so show only works after a fetch has reached onContentReady.
 */
package mediation.tapjoy;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import placement.PlacementIds;
import util.ClassUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TapjoyAdapter extends ProgrammaticNetworkAdapter {
    /**
     * Starts empty and is filled only by onInit from the configured placement ids, so any fetch
     * before init, or for a type with no placement, fails at once with "Unsupported Creative
     * Type".
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);
    /**
     * Null until the first setGdprConsent call, which computes it once from the SDK version; later
     * calls reuse the cached answer.
     */
    public @Nullable AtomicBoolean gdprSupported;
    public String sdkKey;
    /**
     * Filled lazily from Tapjoy.getUserToken, either after connect or when session info is
     * requested; while it is still null, each of those paths tries again.
     */
    public String userToken;

    @Override
    public void onStart() {
    }

    @Override
    public boolean isOnBoard() {
        return ClassUtils.isClassAvailable("com.tapjoy.Tapjoy");
    }

    @Override
    public Network getNetwork() {
        return Network.TAPJOY;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        // Holds the same two types as the programmatic set below; an EnumSet iterates in enum
        // order, so the differing argument order has no effect.
        return EnumSet.of(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL);
    }

    @Override
    public EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    }

    @Override
    public String getMarketingVersion() {
        return Tapjoy.getVersion();
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_tapjoy;
    }

    @Override
    public boolean areCredentialsAvailable() {
        // The SDK key is the only credential checked here; placement ids are validated separately
        // in onInit.
        return !isConfigEmpty("sdk_key");
    }

    @NonNull
    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("SDK key: " + getConfiguration().getValue("sdk_key"));
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public boolean isAdapterStartAsync() {
        // Returning true means start is not complete when onInit returns; ConnectListener
        // completes adapterStarted once the connect call reports back.
        return true;
    }

    @Override
    public void onInit() throws ConfigurationError {
        // The checks run in this order, so a missing app context is reported even when the key and
        // placements are also missing.
        if (getContextReference().getApp() == null) {
            throw new ConfigurationError("There is no application context, something went wrong. Tapjoy will not be enabled for this session");
        }

        sdkKey = getConfiguration().getValue("sdk_key");
        if (TextUtils.isEmpty(sdkKey)) {
            throw new ConfigurationError("No SDK Key for Tapjoy");
        }

        // For example, if only a rewarded placement is configured, init succeeds and
        // configuredAdTypes ends up as {REWARDED}, so interstitial fetches are rejected.
        PlacementIds placementIds = getConfiguration().getPlacementIds();
        if (!placementIds.hasAny(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)) {
            throw new ConfigurationError("No placement for Tapjoy");
        }

        if (placementIds.hasAny(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }

        if (placementIds.hasAny(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }

        Hashtable<String, Object> connectFlags = new Hashtable<>();
        // SDK logging and debug mode follow the mediation logger, so they are turned on only when
        // Logger is enabled.
        if (Logger.isEnabled()) {
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            Tapjoy.setDebugEnabled(true);
        }

        // Connection is asynchronous; success or failure is delivered to ConnectListener, and
        // fetches fail with "Not connected to Tapjoy" until it succeeds.
        Tapjoy.connect(getContextReference().getApp(), sdkKey, connectFlags, new ConnectListener());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public List<String> getActivities() {
        return Arrays.asList(
                "com.tapjoy.TJAdUnitActivity",
                "com.tapjoy.TJContentActivity");
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET");
    }

    @Override
    public @StringRes int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_name;
    }

    @Override
    public ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel) {
        // Any exception from the SDK is swallowed, so session info can still be built, with a null
        // token, before the SDK is ready.
        if (userToken == null) {
            try {
                userToken = Tapjoy.getUserToken();
            } catch (Throwable e) {
            }
        }

        // A missing placement id yields null whether or not a token was obtained; the lookup above
        // still runs first.
        if (TextUtils.isEmpty(networkModel.getPlacementId())) {
            return null;
        }
        return new ProgrammaticSessionInfo(sdkKey, userToken);
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(@NonNull final FetchOptions fetchOptions) {
        SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();

        Constants.AdType adType = fetchOptions.getAdType();
        boolean isRewardedRequest = adType == Constants.AdType.REWARDED;

        String adUnit = fetchOptions.getNetworkInstanceId();
        PMNAd pmnAd = fetchOptions.getPMNAd();

        // The cached ad shares the fetchResult future, so each early-failure branch and the normal
        // path hand the caller the same future.
        final TapjoyCachedAd tapjoyCachedAd = new TapjoyCachedAd(fetchResult, pmnAd, isRewardedRequest);
        // Checks run in order: ad type configured, SDK connected, then placement id present; the
        // first failure settles the future and no request is made.
        if (!configuredAdTypes.contains(adType)) {
            fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.INTERNAL, "Unsupported Creative Type")));
            return fetchResult;
        }

        if (!Tapjoy.isConnected()) {
            fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Not connected to Tapjoy")));
            return fetchResult;
        }

        if (TextUtils.isEmpty(adUnit)) {
            fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")));
            return fetchResult;
        }

        // Rewarded requests use VideoPlacementListener, which tracks video completion to decide
        // the reward; interstitials use the plain PlacementListener.
        TJPlacement placement = Tapjoy.getPlacement(adUnit, tapjoyCachedAd.isRewarded() ? new VideoPlacementListener(tapjoyCachedAd) : new PlacementListener(tapjoyCachedAd));
        placement.setMediationName("heyzap");
        placement.setAdapterVersion("1.0");
        // Auction data must be set before requestContent so that it is sent with this request;
        // with no programmatic ad nothing is attached.
        attachAuctionData(this, placement, tapjoyCachedAd.getPMNAd());
        placement.requestContent();

        // Returned unset; it is completed later by the listener's onContentReady,
        // onRequestFailure, onVideoError or a no-content onRequestSuccess.
        return tapjoyCachedAd.getFetchFuture();
    }

    @Override
    public boolean shouldRefetchOnExpire(CachedAd cachedAd) {
        // Programmatic ads, which carry a PMNAd, are not refetched on expiry; only
        // non-programmatic Tapjoy ads are.
        if (cachedAd instanceof TapjoyCachedAd) {
            TapjoyCachedAd tapjoyCachedAd = (TapjoyCachedAd) cachedAd;
            return tapjoyCachedAd.getPMNAd() == null;
        } else {
            return super.shouldRefetchOnExpire(cachedAd);
        }
    }

    @Override
    public void setGdprConsent(int gdprConsent) {

        Logger.debug(String.format(Locale.ENGLISH, "Tapjoy SDK v%s called with gdprConsent = %s", Tapjoy.getVersion(), gdprConsent));

        // The version comparison runs once; an SDK below 11.12.2 logs the warning below on every
        // call and never receives consent.
        if (this.gdprSupported == null) {
            this.gdprSupported = new AtomicBoolean(ClassUtils.isVersionAtLeast(Tapjoy.getVersion(), "11.12.2"));
        }

        if (gdprSupported.get()) {
            // A value of -1 returns without calling the SDK; any other value is passed on as its
            // decimal string, for example 1 becomes "1".
            if (gdprConsent == -1) {
                return;
            }

            Tapjoy.setUserConsent(Integer.toString(gdprConsent));
        } else {
            Logger.warn(String.format(Locale.ENGLISH, "This version of TapJoy SDK - v%s - is not supporting GDPR yet.\nPlease update to 11.12.2+", Tapjoy.getVersion()));
        }
    }

    public static void attachAuctionData(TapjoyAdapter adapter, TJPlacement placement, @Nullable PMNAd ad) {
        // Null means there is nothing to attach, and the placement is left untouched.
        final HashMap auctionData = TapjoyAdapter.buildAuctionData(ad);
        if (null != auctionData) {
            placement.setAuctionData(auctionData);
        }
    }

    @Nullable
    private static HashMap buildAuctionData(@Nullable PMNAd ad) {
        // Returns null when the ad is null, the markup is not valid JSON, or either field is
        // empty. For example, {"id":"a1","ext_data":"x"} gives a map with both entries, while
        // {"id":"a1"} gives null because optString returns "" for a missing key.
        HashMap auctionData = null;
        if (null != ad) {
            final String markup = ad.getMarkup();
            JSONObject parsedMarkup = null;
            try {
                // A parse failure is swallowed and leaves parsedMarkup null, which makes the
                // method return null.
                parsedMarkup = new JSONObject(markup);
            } catch (Throwable ignored) {
            }
            if (null != parsedMarkup) {
                String auctionId = parsedMarkup.optString("id");
                String extData = parsedMarkup.optString("ext_data");
                if (!TextUtils.isEmpty(extData) && !TextUtils.isEmpty(auctionId)) {
                    auctionData = new HashMap();
                    auctionData.put("id", auctionId);
                    auctionData.put("ext_data", extData);
                }
            }
        }

        return auctionData;
    }

    /**
     * Holds the state of one fetch, from request to display: the result future, the loaded
     * placement, and the AdDisplay that listener callbacks report into.
     */
    public class TapjoyCachedAd implements CachedAd {
        public SettableFuture<DisplayableFetchResult> fetchFuture;
        public TJPlacement placement; // should have this field populated after a successful fetch
        /**
         * Created by show; listener callbacks for show, click and dismiss dereference it, so they
         * rely on show having run first.
         */
        public AdDisplay display;
        public @Nullable PMNAd pmnAd;

        public boolean isRewarded;

        public TapjoyCachedAd(SettableFuture<DisplayableFetchResult> fetchFuture, @Nullable PMNAd pmnAd, boolean isRewarded) {
            this.fetchFuture = fetchFuture;
            this.pmnAd = pmnAd;
            this.isRewarded = isRewarded;
        }

        private boolean isRewarded() {
            return isRewarded;
        }

        /**
         * This ad never signals expiry itself; for programmatic ads, shouldRefetchOnExpire also
         * declines to refetch.
         */
        @Override
        public void setExpiryListener(ExpiryListener expiryListener) {
            // not implemented
        }

        @NonNull
        SettableFuture<DisplayableFetchResult> getFetchFuture() {
            return fetchFuture;
        }

        @Nullable
        PMNAd getPMNAd() {
            return pmnAd;
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest, MediationResult mediationResult, DisplayOptions displayOptions) {
            // The display is returned right away, and the readiness checks run later on the UI
            // thread, so NOT_READY arrives through the event stream rather than as the return
            // value.
            display = new AdDisplay(AdDisplay.newBuilder());
            TapjoyAdapter.this.uiThreadExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    // The placement stays null until onContentReady stores it, so calling show
                    // before the fetch completes ends here.
                    if (placement == null) {
                        display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                        Logger.error("Tapjoy ad is null. Load the ad first.");
                        return;
                    }
                    if (!placement.isContentAvailable()) {
                        display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                        Logger.error("No content available for Tapjoy. Ad will not be displayed.");
                        return;
                    }
                    // A successful show leads the SDK to call onContentShow, which sends SUCCESS
                    // on the display stream.
                    placement.showContent();
                }
            });
            return display;
        }
    }

    /**
     * Listener for rewarded fetches; it is also registered as the SDK's video listener while its
     * ad is on screen, so it can learn whether the video finished.
     */
    public class VideoPlacementListener implements TJPlacementListener, TJVideoListener {
        public TapjoyCachedAd ad;
        /**
         * Set by onVideoComplete, then reported and reset on dismiss, so a reward is granted only
         * if the video completed before the ad closed.
         */
        public boolean rewardGranted = false;

        public VideoPlacementListener(TapjoyCachedAd ad) {
            super();
            this.ad = ad;
        }

        @Override
        public void onVideoComplete() {
            rewardGranted = true;
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoError(int i) {
            // A video error is reported through the fetch future, not the display streams.
            ad.getFetchFuture().set(new DisplayableFetchResult(
                new FetchFailure(RequestFailure.UNKNOWN, "Video error")));
        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            ad.display.clickEventStream.sendEvent(true);
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            // The video listener is registered in onContentShow and cleared here, so video
            // callbacks reach only the ad currently showing.
            Tapjoy.setVideoListener(null);
            // The reward result is set before the close signal, so it is already known when the
            // close is handled.
            ad.display.rewardListener.set(rewardGranted);
            rewardGranted = false;
            ad.display.closeListener.set(true);
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            // The placement is stored before the future is completed, so a show triggered by the
            // result already finds it.
            ad.placement = tjPlacement;
            ad.getFetchFuture().set(new DisplayableFetchResult(ad));
            Logger.debug("TapjoyAdapter: onContentReady called. PMN = " + ad.getPMNAd());
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            Tapjoy.setVideoListener(this);
            ad.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            ad.getFetchFuture().set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.UNKNOWN, tjError.message)));
            Logger.debug("TapjoyAdapter: onRequestFailure called. PMN = " + ad.getPMNAd());
        }

        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            // A successful request with no content is reported as NO_FILL; when content exists,
            // completion waits for onContentReady.
            if (!tjPlacement.isContentAvailable()) {
                ad.getFetchFuture().set(new DisplayableFetchResult(
                        new FetchFailure(RequestFailure.NO_FILL, "No content available")));
            }
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
        }
    }

    /**
     * Listener for interstitial fetches; it never touches rewardListener, and purchase and reward
     * requests are ignored.
     */
    public class PlacementListener implements TJPlacementListener {
        public TapjoyCachedAd ad;

        public PlacementListener(TapjoyCachedAd ad) {
            super();
            this.ad = ad;
        }


        /*
         * TJPlacement Callbacks
         */
        @Override
        public void onRequestSuccess(TJPlacement placement) {
            // As with rewarded ads, a successful request without content settles the fetch as
            // NO_FILL, and otherwise onContentReady completes it.
            if (!placement.isContentAvailable()) {
                ad.getFetchFuture().set(new DisplayableFetchResult(
                        new FetchFailure(RequestFailure.NO_FILL, "No content available")));
            }
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            ad.getFetchFuture().set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.UNKNOWN, error.message)));
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            ad.placement = placement;
            ad.getFetchFuture().set(new DisplayableFetchResult(ad));
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            ad.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            // Only the close signal is sent; interstitials report no reward result.
            ad.display.closeListener.set(true);
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, final TJActionRequest tjActionRequest, String s, int i) {
        }

        @Override
        public void onClick(TJPlacement placement) {
            ad.display.clickEventStream.sendEvent(true);
        }
    }

    public class ConnectListener implements TJConnectListener {
        @Override
        public void onConnectSuccess() {
            // The SDK receives the current foreground activity only if one exists at connect time;
            // later activities arrive through the callback below.
            Activity activity = getContextReference().getForegroundActivity();
            if (activity != null) {
                Tapjoy.setActivity(activity);
            }
            // Completing adapterStarted here finishes the asynchronous start that
            // isAdapterStartAsync announced.
            adapterStarted.set(true);
            // Keep an updated reference to foreground activity
            getContextReference().d.add(new ContextReference.a_2() {
                @Override
                public void a(@NonNull ContextReference contextReference, @Nullable Activity activity) {
                    if (activity != null) {
                        // Non-null activities are handed to the SDK on the UI thread executor, and
                        // null ones are ignored.
                        TapjoyAdapter.this.uiThreadExecutorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                Tapjoy.setActivity(activity);
                            }
                        });
                    }
                }
            });

            // Same lazy token fetch as getProgrammaticSessionInfo; a failure leaves userToken null
            // so the next call retries.
            if (userToken == null) {
                try {
                    userToken = Tapjoy.getUserToken();
                } catch (Throwable e) {
                }
            }
        }

        @Override
        public void onConnectFailure() {
            // A failed connect ends start with an exception; nothing here retries the connection.
            adapterStarted.setException(new Exception("Tapjoy SDK connection failed."));
        }
    }
}
