/* Stand-in for the mediation host. */
package com.fyber.fairbid.mediation.pmn;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.config.AdapterConfiguration;
import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.EnumSet;
import java.util.List;

public abstract class ProgrammaticNetworkAdapter {
    public final SettableFuture<Boolean> adapterStarted = SettableFuture.create();
    public final UiThreadExecutorService uiThreadExecutorService = new UiThreadExecutorService();
    private ContextReference contextReference;
    private AdapterConfiguration configuration;

    /** The host's start: the future tells when the adapter has started. */
    public SettableFuture<Boolean> start(ContextReference contextReference, AdapterConfiguration configuration) {
        this.contextReference = contextReference;
        this.configuration = configuration;
        onStart();
        try {
            onInit();
            if (!isAdapterStartAsync()) {
                adapterStarted.set(true);
            }
        } catch (ConfigurationError e) {
            Logger.error(getNetwork() + " failed to start: " + e.getMessage());
            adapterStarted.setException(e);
        }
        return adapterStarted;
    }

    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    public ContextReference getContextReference() {
        return contextReference;
    }

    public boolean isConfigEmpty(String key) {
        return TextUtils.isEmpty(configuration.getValue(key));
    }

    public boolean shouldRefetchOnExpire(CachedAd cachedAd) {
        return true;
    }

    public abstract void onStart();

    public abstract void onInit() throws ConfigurationError;

    public abstract boolean isAdapterStartAsync();

    public abstract boolean isOnBoard();

    public abstract Network getNetwork();

    public abstract EnumSet<Constants.AdType> getAllAdTypeCapabilities();

    public abstract EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities();

    public abstract EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities();

    public abstract String getMarketingVersion();

    public abstract int getIconResource();

    public abstract int getInstanceNameResource();

    public abstract boolean areCredentialsAvailable();

    public abstract List<String> getCredentialsInfo();

    public abstract boolean onBackPressed();

    public abstract List<String> getActivities();

    public abstract List<String> getPermissions();

    public abstract ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel);

    public abstract SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions);

    public abstract void setGdprConsent(int gdprConsent);

    public static class ConfigurationError extends Exception {
        public ConfigurationError(String message) {
            super(message);
        }
    }

    /** Runs work on Android's main thread. */
    public static class UiThreadExecutorService {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void submit(Runnable work) {
            handler.post(work);
        }
    }
}
