package com.dorralin.estimators;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.BaseEstimator;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.DenseDoubleArray;
import com.dorralin.drmatrix.DoubleArray;

/**
 * Linear model: intercept * intercept_scaling + d . coefficients, plus the offset and a loss link
 * for predict.
 * Parameters: the estimator header (version 1, bool is_multiclass, ...), short loss, double
 * tweedie_p, double intercept, int n, n doubles of coefficients, double intercept_scaling.
 */
public class Linear extends BaseEstimator {
    private static final long serialVersionUID = 1L;

    private short loss;
    private double tweedie_p;
    private double intercept;
    private double intercept_scaling;
    private DoubleArray coefficients;

    public Linear() {
    }

    @Override
    public void readParameters(DRDataInputStream dis) throws Exception {
        validatedSerialVersionUID(serialVersionUID, dis);
        loss = dis.readShort();
        tweedie_p = dis.readDouble();
        intercept = dis.readDouble();
        double[] values = VertexHelper.readDoubleArray(dis, -1);
        coefficients = new DenseDoubleArray(values.length);
        // The values are copied into the array that getData returns, which relies on the cast to
        // DenseDoubleArray above.
        System.arraycopy(values, 0, ((DenseDoubleArray) coefficients).getData(), 0, values.length);
        intercept_scaling = dis.readDouble();
    }

    public int get_input_size() {
        // The expected input width is the number of coefficients.
        return coefficients.size();
    }

    /**
     * Leaves out the offset and the link.
     */
    @Override
    public double predict_margin(BaseDataStructure in) throws Exception {
        return linear_score(in);
    }

    private double linear_score(BaseDataStructure in) {
        return intercept * intercept_scaling + in.d.dot(coefficients);
    }

    /**
     * Loss 1 is logistic, 2 clamps to [-1, 1] and maps onto [0, 1], 4 and 5 take exp (capped at
     * 700); any other leaves the linear score.
     */
    @Override
    public double predict(BaseDataStructure in) throws Exception {
        // Not through predict_margin: LinearGAM overrides it with a call back to predict.
        double s = linear_score(in) + in.offset;
        switch (loss) {
            case 1:
                return VertexHelper.logistic(s);
            case 2:
                // s = 0 gives 0.5, s = 3 gives 1, and s = -3 gives 0.
                return (Math.max(-1.0, Math.min(1.0, s)) + 1.0) / 2.0;
            case 4:
            case 5:
                // The cap at 700 keeps exp finite, since exp(700) is still below Double.MAX_VALUE.
                return Math.exp(Math.min(s, 700.0));
            default:
                return s;
        }
    }
}
