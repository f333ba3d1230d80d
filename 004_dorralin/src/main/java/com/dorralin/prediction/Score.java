package com.dorralin.prediction;

/**
 * A scoring result.
 */
public interface Score<ResultT> {
    /**
     * DRModel returns this as a lambda over a map it has already computed.
     */
    ResultT getScore();
}
