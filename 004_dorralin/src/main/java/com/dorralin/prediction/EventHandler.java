package com.dorralin.prediction;

/**
 * A subscriber of an Event. The code names no method of it, so this type defines one: handle is
 * called once for each event sent.
 */
public interface EventHandler<T extends EventInfo> {
    /**
     * In PredictorBase, handlers run in turn on the sending thread, and one that throws stops the
     * rest.
     */
    void handle(T info);
}
