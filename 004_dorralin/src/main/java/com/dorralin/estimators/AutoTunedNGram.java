/*
 * Wraps an estimator behind a chain of vectorizers. readParameters builds both from the stream,
 * loading each class by name, and must run before any prediction. For a prediction, the input is
 * copied into a fresh structure whose d is a new single-row SparseDoubleArray of n_features
 * columns. Every vectorizer writes into it through transform, and the wrapped estimator scores the
 * result. When the stream declared zero vectorizers, the input goes to the estimator unchanged.
 */
package com.dorralin.estimators;

import com.dorralin.common.AbstractDRTask;
import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.BaseEstimator;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.Estimator;
import com.dorralin.common.Transformer;
import com.dorralin.drmatrix.SparseDoubleArray;

public class AutoTunedNGram extends BaseEstimator {
    private static final long serialVersionUID = 1L;

    /**
     * Column count of the sparse vector that the vectorizers fill.
     */
    private int n_features;

    private Transformer[] vectorizers;
    private Estimator estimator;

    /**
     * Reads n_features, then an estimator class named relative to com.dorralin.estimators, then a
     * count and that many vectorizers, all of one class from com.dorralin.transformers; the
     * stream must hold fields in exactly this order.
     */
    public void readParameters(DRDataInputStream dis)
        throws Exception {

        validatedSerialVersionUID(serialVersionUID, dis);

        this.n_features = dis.readInt();

        String estimatorClassname = dis.readString();
        // The stream holds only a simple class name, resolved inside the estimators package; the
        // class needs a no-argument constructor and must also be an AbstractDRTask for the cast
        // below.
        Class<?> cls = Class.forName("com.dorralin.estimators." +
                                     estimatorClassname);
        estimator = (Estimator) cls.getDeclaredConstructor().newInstance();
        ((AbstractDRTask) estimator).readParameters(dis);

        String vectorizersClassname = dis.readString();
        cls = Class.forName("com.dorralin.transformers." +
                            vectorizersClassname);
        vectorizers = new Transformer[dis.readInt()];
        // Each vectorizer reads its own parameters right after it is created, so their parameter
        // blocks sit back to back in the stream.
        for (int i = 0; i < vectorizers.length; i++) {
            vectorizers[i] = (Transformer)
                             cls.getDeclaredConstructor().newInstance();
            ((AbstractDRTask) vectorizers[i]).readParameters(dis);
        }
    }

    protected void transform(BaseDataStructure in, BaseDataStructure out)
        throws Exception {

        // Every vectorizer reads the original in and writes into the same out; none receives
        // another's output as its input.
        if (vectorizers.length > 0) {
            for (int i = 0; i < vectorizers.length; i++) {
                vectorizers[i].transform(in, out);
            }
        }
    }

    public double predict_margin(BaseDataStructure in) throws Exception {

        if (vectorizers.length > 0) {
            // A separate structure lets the vectorized features replace d without assigning into
            // the caller's in; d is replaced after copy so the vectorizers start from an empty
            // sparse vector.
            BaseDataStructure vectorized_in = new BaseDataStructure();
            vectorized_in.copy(in);
            vectorized_in.d = new SparseDoubleArray(n_features);
            transform(in, vectorized_in);
            return estimator.predict_margin(vectorized_in);
        } else {
            return estimator.predict_margin(in);
        }
    }

    public double predict(BaseDataStructure in)
        throws Exception {

        // Same preparation as predict_margin, ending in estimator.predict instead.
        if (vectorizers.length > 0) {
            BaseDataStructure vectorized_in = new BaseDataStructure();
            vectorized_in.copy(in);
            vectorized_in.d = new SparseDoubleArray(n_features);
            transform(in, vectorized_in);
            return estimator.predict(vectorized_in);
        } else {
            return estimator.predict(in);
        }
    }
}
