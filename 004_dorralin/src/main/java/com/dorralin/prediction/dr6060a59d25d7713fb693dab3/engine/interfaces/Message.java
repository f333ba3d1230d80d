/*
 * Carries one chunk of prediction rows with its position in the sequence, a flag for the final
 * chunk and any error texts. Messages order by chunk index, so chunks that finish out of order can
 * be sorted back into sequence before writing.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3.engine.interfaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A Message is an encapsulation of content (predictions), chunkIndex, and errors, if they are present
 */
public class Message implements Comparable<Message> {
    private final int chunkIndex;
    private final boolean isLast;
    private final List<String> errorMessages;
    private final ArrayList<LinkedHashMap<String, ?>> content;

    public Message(ArrayList<LinkedHashMap<String, ?>> content, int chunkIndex, boolean isLast) {
        this(content, chunkIndex, isLast, null);

    }

    public Message(ArrayList<LinkedHashMap<String, ?>> content, int chunkIndex, boolean isLast, List<String> errorMessages) {
        // Null content or errors become empty lists, so the getters and toString never see null; a
        // non-null list is stored as the same reference.
        this.content = content == null ? new ArrayList<LinkedHashMap<String, ?>>() : content;
        this.chunkIndex = chunkIndex;
        this.isLast = isLast;
        this.errorMessages = errorMessages == null ? new ArrayList<String>() : errorMessages;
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
        return "{" +
                "Chunk index=[" + chunkIndex + "]," +
                "is last=[" + isLast + "]," +
                "content count=[" + content.size() + "]," +
                "errors count=[" + errorMessages.size() + "]}";
    }

    /**
     * this implements natural ordering based on chunkIndex
     */
    @Override
    public int compareTo(final Message o) {
        // Only chunkIndex is compared, so two messages with the same index compare as equal even
        // when their content differs; equals is not overridden to match.
        return Integer.valueOf(chunkIndex).compareTo(o.getChunkIndex());
    }
}
