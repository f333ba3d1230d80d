/*
 * Lists the window operations a rolling statistic can compute and turns each one into the
 * parameter object that execute calls expect.
 */
package com.dorralin.fear.rolling;

public enum Execution {
    MIN,
    MIN2,
    MAX,
    MAX2,
    MEDIAN,
    MEAN,
    STD,
    STD2,
    LAG,
    VELOCITY,
    ACCELERATION,
    LOG,
    SEQ_DIFF,
    ;

    public ExecutionParams asParams() {
        return new NumericExecutionParams(this, false);
    }

    /**
     * Builds lag parameters; any constant other than LAG throws.
     */
    public ExecutionParams asParams(int lag) {
        if (this != LAG) {
            throw new UnsupportedOperationException("Only LAG supports such method.");
        }

        return new LagExecutionParams(lag);
    }

    public ExecutionParams asParams(boolean applyLog) {
        return new NumericExecutionParams(this, applyLog);
    }
}
