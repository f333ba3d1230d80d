/*
 * Parameters for a LAG execution: qty is how many positions back from the newest window element to
 * read, with an optional log transform.
 */
package com.dorralin.fear.rolling;

public class LagExecutionParams extends NumericExecutionParams {

    private final int qty;

    public LagExecutionParams(int qty) {
        super(Execution.LAG, false);
        this.qty = qty;
    }

    public LagExecutionParams(int qty, boolean logTransform) {
        super(Execution.LAG, logTransform);
        this.qty = qty;
    }

    public int lagSize() {
        return qty;
    }
}
