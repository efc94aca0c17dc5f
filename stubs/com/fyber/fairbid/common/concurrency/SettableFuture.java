/* Stand-in for the mediation host. */
package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.CompletableFuture;

/** A future that the first of set or setException completes; the host waits on it. */
public class SettableFuture<V> extends CompletableFuture<V> {
    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    public boolean set(V value) {
        return complete(value);
    }

    public boolean setException(Throwable throwable) {
        return completeExceptionally(throwable);
    }
}
