/*
 * Adds a flag telling NumericStats to apply a natural log to the computed value.
 */
package com.dorralin.fear.rolling;

public class NumericExecutionParams extends SimpleExecutionParams {

    private final boolean logTransform;

    public NumericExecutionParams(Execution execution, boolean logTransform) {
        super(execution);
        this.logTransform = logTransform;
    }

    public boolean isLogTransform() {
        return logTransform;
    }
}
