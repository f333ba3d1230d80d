/*
 * Lists the rolling transformations and turns a chosen constant into an ExecutionParams object
 * that the aggregators consume. Each as...Params method builds one kind of parameter object. The
 * lag and text-count builders throw UnsupportedOperationException for any constant other than LAG
 * or TEXT_COUNT. The numeric, fractional and naive builders accept any constant. The naive
 * builders never pass the constant on, so they give the same result whichever constant they are
 * called on.
 */
package com.dorralin.fear.rolling;

import com.dorralin.common.time.DRTimeUnit;
import com.dorralin.fear.rolling.params.FractionalComparedExecutionParams;
import com.dorralin.fear.rolling.params.LagExecutionParams;
import com.dorralin.fear.rolling.params.NaiveExecutionParams;
import com.dorralin.fear.rolling.params.NumericExecutionParams;
import com.dorralin.fear.rolling.params.TextCountExecutionParams;

import java.io.Serializable;

/**
 * Collection of available rolling transformations to produce feature from data aggregation.
 */
public enum Execution implements Serializable {
    /** Min value. */
    MIN,
    MIN2,
    /** Max value. */
    MAX,
    MAX2,
    /** Median value. */
    MEDIAN,
    /** Mean value. */
    MEAN,
    STD,
    STD2,
    LAG,
    VELOCITY,
    ACCELERATION,
    LOG,
    SEQ_DIFF,
    BINARY_MEAN,
    /** Count appearance of a specific symbols. */
    TEXT_COUNT,
    /** Most frequent element. */
    MOST_FREQUENT,
    /** Number of unique. */
    N_UNIQUE,
    /** Compute entropy feature. */
    ENTROPY,
    /** Naive features */
    NAIVE;

    /**
     * Both flags are false, so this gives the same parameters as asLogNumericParams(false).
     */
    public ExecutionParams asNumericParams() {
        return new NumericExecutionParams(this, false, false);
    }

    /**
     * The label flag and the compared string are passed through unchanged; this method does not
     * check whether they agree.
     */
    public ExecutionParams asFractionalComparedParams(boolean isComparableLabelPresent, String comparedString) {
        return new FractionalComparedExecutionParams(this, isComparableLabelPresent, comparedString);
    }

    /**
     * The lag value is forwarded without any range check here.
     */
    public ExecutionParams asLagParams(int lag) {
        if (this != LAG) {
            throw new UnsupportedOperationException("Only LAG supports such method.");
        }

        return new LagExecutionParams(lag);
    }

    public ExecutionParams asLagFlagParams(int lag, boolean extractFlags) {
        if (this != LAG) {
            throw new UnsupportedOperationException("Only LAG supports such method.");
        }

        // The middle constructor argument is fixed at false; only the lag and extractFlags vary.
        return new LagExecutionParams(lag, false, extractFlags);
    }

    public ExecutionParams asLogNumericParams(boolean applyLog) {
        return new NumericExecutionParams(this, applyLog, false);
    }

    public ExecutionParams asTextCountParams(boolean isCharCounter) {
        if (this != TEXT_COUNT) {
            throw new UnsupportedOperationException("Only TEXT_COUNT supports such method.");
        }

        return new TextCountExecutionParams(this, isCharCounter);
    }

    /**
     * This is the fullest of the three naive overloads. The shorter ones leave tolerance and the
     * intramonth method, and also period and unit in the last one, to NaiveExecutionParams' own
     * constructors.
     */
    public ExecutionParams asNaiveParams(int periodQty, DRTimeUnit periodicityUnit, double tolerance,
                                         NaiveExecutionParams.INTRAMONTH_METHOD intramonthMethod,
                                         boolean extractFlags) {
        return new NaiveExecutionParams(periodQty, periodicityUnit, tolerance, intramonthMethod, extractFlags);
    }

    public ExecutionParams asNaiveParams(int periodQty, DRTimeUnit periodicityUnit, boolean extractFlags) {
        return new NaiveExecutionParams(periodQty, periodicityUnit, extractFlags);
    }

    public ExecutionParams asNaiveParams(boolean extractFlags) {
        return new NaiveExecutionParams(extractFlags);
    }
}
