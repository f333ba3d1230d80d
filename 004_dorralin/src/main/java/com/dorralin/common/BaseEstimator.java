/*
 * Base for single-row scorers. Subclasses supply predict, and predict_margin, predict_proba and
 * predict_multi fall back to it. Each stream method maps every row of an IEnumerable through its
 * single-row form. For multiclass models, validatedSerialVersionUID reads the class layout from
 * the stream. handle_missclass_output then widens score vectors to the full class count, putting
 * zeros where classes were absent from the fit.
 */
package com.dorralin.common;

import com.dorralin.common.iterable.IEnumerable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InvalidClassException;

public abstract class BaseEstimator extends AbstractDRTask implements Estimator {
    public boolean is_multiclass;
    public boolean fit_skipped;
    protected int class_count;
    protected int num_fit_classes;
    protected int[] missing_classes_idx;

    protected BaseEstimator() {
    }

    public abstract double predict(BaseDataStructure in) throws Exception;

    public double predict_margin(BaseDataStructure in) throws Exception {
        return predict(in);
    }

    public double predict_proba(BaseDataStructure in) throws Exception {
        return predict(in);
    }

    @Override
    public void validatedSerialVersionUID(long expected, DataInputStream dis) throws
            IOException, InvalidClassException, Exception {
        // The parent check reads its part first. The next boolean marks a multiclass model, and
        // only then does the missing-class block follow, so this read order must match the stored
        // layout. The cast needs dis to be a DRDataInputStream.
        super.validatedSerialVersionUID(expected, dis);
        this.is_multiclass = dis.readBoolean();
        if (this.is_multiclass) {

            read_missing_classes(((DRDataInputStream)dis));
        }
    }

    public double[] predict_multi(BaseDataStructure in) throws Exception {
        double[] scores = {predict(in)};
        return scores;
    }

    /**
     * Puts all weight on the first of num_fit_classes scores and zeros on the rest, then widens to
     * the full class list. num_fit_classes must be at least 1.
     */
    public double[] predict_fit_skipped(BaseDataStructure in) {
        double[] scores = new double[num_fit_classes];
        scores[0] = 1.0;
        return handle_missclass_output(this.missing_classes_idx, scores);
    }

    public double[] predict_margin_multi(BaseDataStructure in, boolean clipped_logit) throws Exception {
        double[] scores;
        if (fit_skipped) {
            scores = predict_fit_skipped(in);
        } else {
            scores = predict_multi(in);
        }
        // Turns each score into a logit in place, using the clipped or plain VertexHelper variant.
        for (int i=0; i< scores.length; i++) {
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
        return in.map( e-> {
            try {
                return predict(e);
            } catch (Exception ex) {
                // The new exception carries no cause, so the original exception is not attached.
                throw new RuntimeException("Something went wrong");
            }
        });
    }

    @Override
    public IEnumerable<Double> predict_proba(IEnumerable<BaseDataStructure> in) throws Exception {
        return in.map( e -> {
            try {
                return predict_proba(e);
            } catch (Exception ex) {
                throw new RuntimeException("Something went wrong");
            }
        });
    }

    @Override
    public IEnumerable<double[]> predict_multi(IEnumerable<BaseDataStructure> in) throws Exception {
        return in.map( e -> {
            try {
                return predict_multi(e);
            } catch (Exception ex) {
                throw new RuntimeException("Something went wrong");
            }
        });
    }

    @Override
    public IEnumerable<Double> predict_margin(IEnumerable<BaseDataStructure> in) throws Exception {
        return in.map( e -> {
            try {
                return predict_margin(e);
            } catch (Exception ex) {
                throw new RuntimeException("Something went wrong");
            }
        });
    }

    @Override
    public IEnumerable<double[]> predict_margin_multi(IEnumerable<BaseDataStructure> in, boolean clipped_logit) throws Exception {
        return in.map( e -> {
            try {
                return predict_margin_multi(e, clipped_logit);
            } catch (Exception ex) {
                throw new RuntimeException("Something went wrong");
            }
        });
    }

    // inserts zero scores at the positions of classes missing from the fit
    protected double[] handle_missclass_output(int[] missclass_idx, double[] proba_out) {
        // Needs missclass_idx in ascending order, with each index below the combined length. For
        // example, indices {1,3} and scores {0.6,0.4} give {0.6,0,0.4,0}.
        if (missclass_idx == null || missclass_idx.length == 0) {
            return proba_out;
        }


        double[] proba = new double[proba_out.length + missclass_idx.length];
        int missing_idx = 0;
        int score_idx = 0;
        for (int i=0; i < proba.length; i++) {
            // missing_idx points at the next gap to skip; every other slot takes the next fitted
            // score.
            if ((missing_idx < missclass_idx.length) && (missclass_idx[missing_idx] == i)) {
                missing_idx += 1;
            } else {
                proba[i] = proba_out[score_idx];
                score_idx += 1;
            }
        }
        return proba;
    }

    /**
     * Reads in a fixed order: the fit_skipped flag, the total class count, the fitted class count,
     * then a count followed by that many missing class indices.
     */
    protected void read_missing_classes(DRDataInputStream dis) throws Exception {
        this.fit_skipped = dis.readBoolean();
        this.class_count = dis.readInt();
        this.num_fit_classes = dis.readInt();
        int missing_classes_n = dis.readInt();
        this.missing_classes_idx = VertexHelper.readIntArray(dis, missing_classes_n);
    }
}
