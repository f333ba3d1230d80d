/*
 * Minimal parameter object that carries only the Execution to run, with no further options.
 */
package com.dorralin.fear.rolling;

public class SimpleExecutionParams extends ExecutionParams {
    private final Execution execution;

    public SimpleExecutionParams(Execution execution) {
        this.execution = execution;
    }

    @Override
    public Execution getExecution() {
        return execution;
    }
}
