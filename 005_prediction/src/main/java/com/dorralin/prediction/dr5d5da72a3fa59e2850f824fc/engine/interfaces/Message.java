/*
 * Carries one chunk of result rows between producers and the writer, with its index, an
 * end-of-stream flag and any error strings. Null content or error lists are replaced by empty
 * lists, so the getters and toString never see null. Ordering uses chunkIndex alone, so messages
 * can be sorted by chunk, and two messages with the same index compare as equal.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * Class that handles processing results and basic information of executed batch.
 */
public class Message implements Comparable<Message> {
    private final int chunkIndex;
    private final boolean isLast;
    private final List<String> errorMessages;
    private final List<List<Map.Entry<String, ?>>> content;

    public Message(List<List<Map.Entry<String, ?>>> content, int chunkIndex, boolean isLast) {
        // Leaving out errors gives an empty error list, which fail-fast in WriterWorker reads as
        // success.
        this(content, chunkIndex, isLast, null);
    }

    public Message(List<List<Map.Entry<String, ?>>> content, int chunkIndex, boolean isLast, List<String> errorMessages) {
        this.content = (content == null) ? new ArrayList<List<Map.Entry<String, ?>>>() : content;
        this.chunkIndex = chunkIndex;
        this.isLast = isLast;
        this.errorMessages = (errorMessages == null) ? new ArrayList<String>() : errorMessages;
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    public boolean isLast() {
        return isLast;
    }

    public List<List<Map.Entry<String, ?>>> getContent() {
        return content;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public String toString() {
        return "{Chunk index=[" + chunkIndex + "],is last=[" + isLast + "],content count=[" + content.size() + "],errors count=[" + errorMessages.size() + "]}";
    }

    @Override
    public int compareTo(Message other) {
        // Integer.compare avoids the overflow that subtracting indexes would hit, for example
        // Integer.MIN_VALUE minus 1.
        return Integer.compare(chunkIndex, other.getChunkIndex());
    }
}
