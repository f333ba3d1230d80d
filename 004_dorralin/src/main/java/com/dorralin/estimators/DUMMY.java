/*
 * Returns a fixed score vector read from the stream and ignores its input: strategy 0 selects
 * class_prior, and any other strategy selects constant. predict takes element 0, predict_proba
 * takes element 1 when there are at least two, and predict_multi passes the whole vector to
 * handle_missclass_output.
 */
package com.dorralin.estimators;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.BaseEstimator;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.VertexHelper;

public class DUMMY extends BaseEstimator {

    private static final long serialVersionUID = 1L;

    private short strategy;
    private double[] constant;
    private double[] class_prior;

    public void readParameters(DRDataInputStream dis) throws Exception {

        validatedSerialVersionUID(serialVersionUID, dis);

        // When fitting was skipped, no further fields are read and both arrays stay null.
        if (fit_skipped) return;

        strategy = dis.readShort();
        constant = VertexHelper.readDoubleArray(dis, -1);
        class_prior = VertexHelper.readDoubleArray(dis, -1);
    }

    public double[] score() {

        switch (strategy) {
            case 0:
                return class_prior;
            default:
                return constant;
        }
    }

    public double predict(BaseDataStructure in) throws Exception {
        return score()[0];
    }

    public double predict_proba(BaseDataStructure in) throws Exception {
        double[] scores = score();
        // A one-element score vector has no second class, so its only value is returned.
        if (scores.length < 2)
            return scores[0];

        return scores[1];
    }

    public double[] predict_multi(BaseDataStructure in) throws Exception {
        return handle_missclass_output(missing_classes_idx, score());
    }
}
