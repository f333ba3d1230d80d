package com.dorralin.prediction;

/**
 * A predictor whose scoring calls can be observed.
 */
public interface IEventProvider<T extends EventInfo> {
    /**
     * Handlers subscribed to this event are told of each scoring call.
     */
    Event<T> getScoreEvent();
}
