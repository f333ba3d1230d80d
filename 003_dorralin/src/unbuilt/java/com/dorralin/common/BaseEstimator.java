/*
 * Base class for estimators that turns a single-row predict into every Estimator method.
 * predict_proba and predict_margin return predict unchanged, and predict_multi wraps it in a
 * one-element array. predict_margin_multi runs the skipped-fit path or predict_multi, then applies
 * a logit to each score. The stream overloads map the single-row methods over every row. For
 * multiclass models, deserialization reads the state that handle_missclass_output later uses to
 * put missing classes back into the output.
 */
package com.dorralin.common;

import com.dorralin.common.iterable.IEnumerable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InvalidClassException;

public abstract class BaseEstimator extends AbstractDRTask implements Estimator {

    public boolean is_multiclass;
    public boolean fit_skipped;
    public int num_fit_classes;

    /**
     * Output positions of classes absent during fitting, in ascending order. It is read from the
     * stream and is null until then.
     */
    protected int[] missing_classes_idx;

    protected BaseEstimator() {
    }

    public abstract double predict(BaseDataStructure in) throws Exception;

    @Override
    public double predict_margin(BaseDataStructure in) throws Exception {
        return predict(in);
    }

    @Override
    public double predict_proba(BaseDataStructure in) throws Exception {
        return predict(in);
    }

    /**
     * After the parent check, the stream must next hold the multiclass flag. Only when that flag
     * is true does it go on to the fields read by read_missing_classes.
     */
    @Override
    public void validatedSerialVersionUID(long actual, DataInputStream dis) throws IOException,
            InvalidClassException, Exception {
        super.validatedSerialVersionUID(actual, dis);

        is_multiclass = dis.readBoolean();
        if (is_multiclass) {
            // The stream must actually be a DRDataInputStream, or this cast throws
            // ClassCastException.
            read_missing_classes((DRDataInputStream) dis);
        }
    }

    @Override
    public double[] predict_multi(BaseDataStructure in, int n_classes) throws Exception {
        double[] scores = new double[1];
        scores[0] = predict(in);
        return scores;
    }

    /**
     * Returns 1.0 for the first fitted class and 0.0 for the rest, with missing classes added back
     * as zeros. It needs num_fit_classes to be at least 1. Example: num_fit_classes=2 and
     * missing_classes_idx=[1] give [1.0, 0.0], which expands to [1.0, 0.0, 0.0].
     */
    public double[] predict_fit_skipped(BaseDataStructure in, int n_classes) {
        // If we skip fitting on a vertex, we are certain that it will always output the
        // given group.
        double[] scores = new double[num_fit_classes];
        scores[0] = 1.0;
        return handle_missclass_output(missing_classes_idx, scores);
    }

    @Override
    public double[] predict_margin_multi(
            BaseDataStructure in, int n_classes, boolean clipped_logit
    ) throws Exception {
        double[] scores;
        if (fit_skipped) {
            scores = predict_fit_skipped(in, n_classes);
        } else {
            scores = predict_multi(in, n_classes);
        }
        // Scores are rewritten in place, so the array that predict_multi returned holds logits
        // afterwards.
        for (int i = 0; i < scores.length; i++) {
            if (clipped_logit) {
                scores[i] = VertexHelper.clipped_logit(scores[i]);
            } else {
                scores[i] = VertexHelper.logit(scores[i]);
            }
        }
        return scores;
    }

    @Override
    public IEnumerable<Double> predict(IEnumerable<BaseDataStructure> in) throws Exception {
        // The lambda passed to map cannot throw checked exceptions, so any failure for a row is
        // turned into a RuntimeException.
        return in.map(row -> {
            try {
                return predict(row);
            } catch (Exception e) {
                throw new RuntimeException("Something went wrong"); // map uses unchecked exception
            }
        });
    }

    @Override
    public IEnumerable<Double> predict_proba(IEnumerable<BaseDataStructure> in) throws Exception {
        return in.map(row -> {
            try {
                return predict_proba(row);
            } catch (Exception e) {
                throw new RuntimeException("Something went wrong"); // map uses unchecked exception
            }
        });
    }

    @Override
    public IEnumerable<double[]> predict_multi(
            IEnumerable<BaseDataStructure> in, int n_classes
    ) throws Exception {
        return in.map(row -> {
            try {
                return predict_multi(row, n_classes);
            } catch (Exception e) {
                throw new RuntimeException("Something went wrong"); // map uses unchecked exception
            }
        });
    }

    @Override
    public IEnumerable<Double> predict_margin(IEnumerable<BaseDataStructure> in) throws Exception {
        return in.map(row -> {
            try {
                return predict_margin(row);
            } catch (Exception e) {
                throw new RuntimeException("Something went wrong"); // map uses unchecked exception
            }
        });
    }

    @Override
    public IEnumerable<double[]> predict_margin_multi(
            IEnumerable<BaseDataStructure> in, int n_classes, boolean clipped_logit
    ) throws Exception {
        return in.map(row -> {
            try {
                return predict_margin_multi(row, n_classes, clipped_logit);
            } catch (Exception e) {
                throw new RuntimeException("Something went wrong"); // map uses unchecked exception
            }
        });
    }

    /**
     * Returns an array longer by missclass_idx.length: each listed position is left at 0.0, and
     * proba_out fills the rest in order. The indices must be ascending, unique and within the new
     * length. Otherwise a position is not matched and score_idx runs past the end of proba_out.
     * Example: proba_out=[0.7, 0.3] and missclass_idx=[0] give [0.0, 0.7, 0.3].
     */
    protected double[] handle_missclass_output(int[] missclass_idx, double[] proba_out) {
        if (missclass_idx == null || missclass_idx.length == 0) {
            return proba_out;
        }

        double[] proba = new double[proba_out.length + missclass_idx.length];
        int missing_idx = 0;
        int score_idx = 0;
        for (int i = 0; i < proba.length; i++) {
            // Because missing_idx only moves forward, this single comparison per slot works only
            // when the indices are sorted.
            if (missing_idx < missclass_idx.length && missclass_idx[missing_idx] == i) {
                missing_idx += 1;
                continue;
            }
            proba[i] = proba_out[score_idx];
            score_idx += 1;
        }
        return proba;
    }

    /**
     * The read order is fixed by the stream format: flag, fitted class count, missing count, then
     * that many ints.
     */
    protected void read_missing_classes(DRDataInputStream dis) throws Exception {
        fit_skipped = dis.readBoolean();
        num_fit_classes = dis.readInt();
        int missing_classes_n = dis.readInt();
        missing_classes_idx = VertexHelper.readIntArray(dis, missing_classes_n);
    }

}
