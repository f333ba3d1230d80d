/*
 * Base parameter type; every subclass reports which Execution to run.
 */
package com.dorralin.fear.rolling;

public abstract class ExecutionParams {
	public abstract Execution getExecution();
}
