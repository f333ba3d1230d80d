/*
 * Subscription point for event handlers; unsubscribe returns a boolean result.
 */
package com.dorralin.prediction;

public interface Event<T extends EventInfo> {
    void subscribe(EventHandler<T> listener);
    boolean unsubscribe(EventHandler<T> listener);
}
