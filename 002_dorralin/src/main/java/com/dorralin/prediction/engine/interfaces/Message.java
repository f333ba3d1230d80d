/*
 * Carries one predicted chunk of rows to an ICallback, together with its chunk index, a last-chunk
 * flag and any error messages. Ordering by chunk index lets messages be sorted back into chunk
 * order.
 */
package com.dorralin.prediction.engine.interfaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This class represents a message object that is passed to the callback method for a predicted chunk.
 *
 */
public class Message implements Comparable<Message> {
    private final int chunkIndex;
    private final boolean isLast;
    private final List<String> errorMessages;
    private final ArrayList<LinkedHashMap<String, ?>> content;

    public Message(ArrayList<LinkedHashMap<String, ?>> content, int chunkIndex, boolean isLast) {
        this(content, chunkIndex, isLast, null);
    }

    /**
     * Null content or errors are replaced with empty lists, so the getters never return null.
     * Lists that are passed in are kept as given, not copied.
     */
    public Message(ArrayList<LinkedHashMap<String, ?>> content, int chunkIndex, boolean isLast, List<String> errors) {
        this.content = content == null ? new ArrayList<LinkedHashMap<String, ?>>() : content;
        this.chunkIndex = chunkIndex;
        this.isLast = isLast;
        this.errorMessages = errors == null ? new ArrayList<String>() : errors;
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    public boolean isLast() {
        return isLast;
    }

    public List<LinkedHashMap<String, ?>> getContent() {
        return content;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    @Override
    public String toString() {
        return
                "{Chunk index=[" + chunkIndex +
                        "],is last=[" + isLast +
                        "],content count=[" + content.size() +
                        "],errors count=[" + errorMessages.size() + "]}";
    }

    @Override
    public int compareTo(final Message m) {
        // Integer.compare avoids the overflow that subtracting indices could cause. For example,
        // chunk 2 against chunk 5 gives a negative result.
        return Integer.compare(this.chunkIndex, m.getChunkIndex());
    }
}
