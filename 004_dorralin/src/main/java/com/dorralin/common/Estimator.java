/*
 * Declares scoring operations in two forms each. One takes a single BaseDataStructure and returns
 * a double or double array. The other takes an IEnumerable of rows and returns an IEnumerable of
 * the same result type, one result per row as BaseEstimator implements it.
 */
package com.dorralin.common;

import com.dorralin.common.iterable.IEnumerable;

public interface Estimator {
    public double predict(BaseDataStructure in) throws Exception;

    public double predict_proba(BaseDataStructure in) throws Exception;

    public double[] predict_multi(BaseDataStructure in) throws Exception;

    public double predict_margin(BaseDataStructure in) throws Exception;

    public double[] predict_margin_multi(BaseDataStructure in, boolean clipped_logit) throws Exception;

    public IEnumerable<Double> predict(IEnumerable<BaseDataStructure> in) throws Exception;

    public IEnumerable<Double> predict_proba(IEnumerable<BaseDataStructure> in) throws Exception;

    public IEnumerable<double[]> predict_multi(IEnumerable<BaseDataStructure> in) throws Exception;

    public IEnumerable<Double> predict_margin(IEnumerable<BaseDataStructure> in) throws Exception;

    public IEnumerable<double[]> predict_margin_multi(IEnumerable<BaseDataStructure> in, boolean clipped_logit) throws Exception;

}
