/*
 * Scores inputs with an ensemble of trees whose outputs are summed, or delegates to a DUMMY model
 * when the stream says so. readParameters reads one of the two branches. score sums tree outputs
 * into per-class slots after flushing near-zero features. predict, predict_proba and predict_multi
 * then apply the link chosen by objective to those sums.
 */
package com.dorralin.estimators;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.BaseEstimator;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.DoubleArray;

public class LGBM extends BaseEstimator {
    private static final long serialVersionUID = 1L;

    /**
     * Feature values whose magnitude is at most this are treated as exactly zero in score.
     */
    private final static double kEpsilon = 1e-15;

    private short objective;
    private double sigmoid;
    private LightGBM_Tree[] trees;
    private DUMMY dummy_model;
    private int num_class;

    public void readParameters(DRDataInputStream dis)
        throws Exception {

        validatedSerialVersionUID(serialVersionUID, dis);

        if (fit_skipped) return;

        // Stream layout: a flag, then either the DUMMY parameters, or num_class, tree count,
        // objective, sigmoid and each tree's parameters in turn.
        boolean uses_dummy_model = dis.readBoolean();

        if (uses_dummy_model) {
            dummy_model = new DUMMY();
            dummy_model.readParameters(dis);
        } else {
            dummy_model = null;

            num_class = dis.readInt();

            int numTrees = dis.readInt();
            this.objective = dis.readShort();
            this.sigmoid = dis.readDouble();

            this.trees = new LightGBM_Tree[numTrees];
            for (int i = 0; i < numTrees; i++) {
                this.trees[i] = new LightGBM_Tree();
                this.trees[i].readParameters(dis);
            }
        }
    }

    private double[] score(DoubleArray in_d, int output_len)
        throws Exception {

        double[] scores = new double[output_len];

        // Zero out values whose magnitude is within epsilon.
        DoubleArray x = in_d.copy();
        // For example, 1e-16 becomes 0 while 1e-14 is kept; working on a copy leaves the caller's
        // array unchanged.
        for (int i = 0; i < x.numCols(); i++) {
            if (Math.abs(x.get(i)) <= kEpsilon) {
                x.set(i, 0.);
            }
        }

        for (int i = 0; i < trees.length; i++) {
            // Trees are interleaved by class: with num_class 3, trees 0, 3 and 6 add to slot 0,
            // and trees 1, 4 and 7 add to slot 1.
            scores[i % num_class] += trees[i].score(x);
        }
        return scores;
    }

    public double predict_margin(BaseDataStructure in)
        throws Exception {

        if (dummy_model != null) {
            return dummy_model.predict(in);
        }

        // Returns slot 0, the raw tree sum with no link and no offset.
        double[] scores = score(in.d, 1);

        return scores[0];
    }

    public double predict(BaseDataStructure in)
        throws Exception {

        if (dummy_model != null) {
            return dummy_model.predict(in);
        }

        // The offset is added to the raw margin before the link; for example, margin 0.3 and
        // offset -0.3 give 0, which objective 0 with sigmoid 1 passes to VertexHelper.logistic.
        double score = this.predict_margin(in) + in.offset;

        switch (objective) {
            case 0:
                return VertexHelper.logistic(this.sigmoid * score);
            case 5:
            case 6:
            case 7:
                return StrictMath.exp(score);
            default:
                return score;
        }
    }

    public double predict_proba(BaseDataStructure in)
        throws Exception {
        if (dummy_model != null) {
            return dummy_model.predict_proba(in);
        }

        return predict(in);
    }

    public double[] predict_multi(BaseDataStructure in) throws Exception {

        double[] scores;

        if (dummy_model != null) {
            // The dummy path builds a two-class vector from its single probability, so 0.7 gives
            // [0.3, 0.7].
            scores = new double[2];
            scores[1] = dummy_model.predict_proba(in);
            scores[0] = 1.0-scores[1];
        } else {
            // One slot per fitted class; the num_class 1 case needs at least two slots, since
            // scores[1] is written below.
            scores = score(in.d, num_fit_classes);

            double sum = 0.;
            switch (objective) {
                case 8:     // Multiclass
                    // Subtracting the largest score before exp stops it from overflowing without
                    // changing the ratios: scores [1000, 999] become exp(0) and exp(-1),
                    // normalised to about 0.731 and 0.269.
                    double wmax = scores[0];
                    for (int i=1;  i < scores.length; i++) {
                        if (scores[i] > wmax)
                            wmax = scores[i];
                    }
                    for (int i=0; i < scores.length; i++) {
                        scores[i] = StrictMath.exp(scores[i] - wmax);
                        sum += scores[i];
                    }
                    for (int i=0; i < scores.length; i++) {
                        scores[i] /= sum;
                    }
                    break;

                case 0:     // Binary: the same logistic link as predict
                case 9:
                    for (int i = 0; i < scores.length; i++) {
                        scores[i] = 1.0 / (1.0 +
                                        StrictMath.exp(-this.sigmoid * scores[i]));
                        sum += scores[i];
                    }
                    // With several classes, each sigmoid is divided by their total; with one
                    // class, the second slot gets the complement.
                    if (num_class > 1) {
                        for (int i = 0; i < scores.length; i++) {
                            scores[i] /= sum;
                        }
                    } else {
                        scores[1] = 1.0 - scores[0];
                    }
                    break;
            } // switch

            // For a single class, the positive-class probability moves to index 1 and its
            // complement to index 0, so [0.8, 0.2] becomes [0.2, 0.8].
            if (num_class == 1) {
                sum = scores[0];
                scores[0] = scores[1];
                scores[1] = sum;
            }
        }

        // The result goes through handle_missclass_output with missing_classes_idx, as in DUMMY.
        return handle_missclass_output(missing_classes_idx, scores);
    }
}
