/*
 * Prediction contract for one BaseDataStructure row, with a matching stream form for each method.
 * The multi variants return one score per class. predict_margin_multi also takes a flag that
 * chooses between a clipped and a plain logit.
 */
package com.dorralin.common;

import com.dorralin.common.iterable.IEnumerable;

public interface Estimator {

    double predict(BaseDataStructure in) throws Exception;

    double predict_proba(BaseDataStructure in) throws Exception;

    double[] predict_multi(BaseDataStructure in, int n_classes) throws Exception;

    double predict_margin(BaseDataStructure in) throws Exception;

    double[] predict_margin_multi(
            BaseDataStructure in, int n_classes, boolean clipped_logit
    ) throws Exception;


    /**
     * The stream forms return one result per input row, in input order.
     */
    IEnumerable<Double> predict(IEnumerable<BaseDataStructure> in) throws Exception;

    IEnumerable<Double> predict_proba(IEnumerable<BaseDataStructure> in) throws Exception;

    IEnumerable<double[]> predict_multi(
            IEnumerable<BaseDataStructure> in, int n_classes
    ) throws Exception;

    IEnumerable<Double> predict_margin(IEnumerable<BaseDataStructure> in) throws Exception;

    IEnumerable<double[]> predict_margin_multi(
            IEnumerable<BaseDataStructure> in, int n_classes, boolean clipped_logit
    ) throws Exception;
}
