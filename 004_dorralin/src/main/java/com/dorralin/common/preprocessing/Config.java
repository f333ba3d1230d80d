package com.dorralin.common.preprocessing;

/**
 * Transformers can support an optional config interface that contains parameters specific to that transformer.
 */
public interface Config {
    /**
     * Interface fields are implicitly public static final, so this is a shared constant, not
     * per-instance state.
     */
    long serialVersionUID = 1L;
}
