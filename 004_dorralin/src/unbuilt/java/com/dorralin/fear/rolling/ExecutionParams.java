package com.dorralin.fear.rolling;

import java.io.Serializable;

/**
 * Abstract implementation, that describes transformation parameters.
 */
public abstract class ExecutionParams implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Lets an aggregator dispatch on the transformation the params were built for.
     */
    public abstract Execution getExecution();
}
