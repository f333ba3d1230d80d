package com.dorralin.prediction;

/**
 * Data handed to the subscribers of an event.
 */
public interface EventInfo<SenderT> {
    /**
     * The object that raised the event, typed by SenderT.
     */
    SenderT getSender();
}
