/* Stand-in for the Tapjoy ad SDK. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Hashtable;
import java.util.UUID;

/** The SDK's entry point: it connects when the device has a network, then hands out placements. */
public class Tapjoy {
    static volatile TJVideoListener videoListener;
    private static volatile boolean connected;
    private static volatile boolean debugEnabled;
    private static volatile String userToken;
    private static volatile String userConsent;
    private static volatile Activity activity;

    public static String getVersion() {
        return "13.1.0";
    }

    /**
     * Ignores sdkKey and connectFlags and only checks for an active network, unlike the SDK, which
     * registers the app with Tapjoy's servers.
     */
    public static void connect(Context context, String sdkKey, Hashtable<String, Object> connectFlags, TJConnectListener listener) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connected = network != null && network.isConnected();
        if (!connected) {
            listener.onConnectFailure();
            return;
        }
        userToken = UUID.randomUUID().toString();
        listener.onConnectSuccess();
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Only stores the flag; this stub logs nothing.
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static String getUserToken() {
        return userToken;
    }

    public static void setUserConsent(String consent) {
        userConsent = consent;
    }

    public static String getUserConsent() {
        return userConsent;
    }

    public static void setActivity(Activity foregroundActivity) {
        activity = foregroundActivity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setVideoListener(TJVideoListener listener) {
        videoListener = listener;
    }
}
