/* Stand-in for the mediation host. */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class AdDisplay {
    public final EventStream<DisplayResult> displayEventStream = new EventStream<>();
    public final EventStream<Boolean> clickEventStream = new EventStream<>();
    public final SettableFuture<Boolean> rewardListener = SettableFuture.create();
    public final SettableFuture<Boolean> closeListener = SettableFuture.create();

    public AdDisplay(Builder builder) {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
    }

    /** Hands each event to the listeners that the host added. */
    public static class EventStream<E> {
        private final List<Consumer<E>> listeners = new CopyOnWriteArrayList<>();

        public void addListener(Consumer<E> listener) {
            listeners.add(listener);
        }

        public void sendEvent(E event) {
            for (Consumer<E> listener : listeners) {
                listener.accept(event);
            }
        }
    }
}
