package com.dorralin.estimators;

import com.dorralin.common.AbstractDRTask;
import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.Estimator;
import com.dorralin.common.Modeler;
import com.dorralin.common.VertexHelper;
import com.dorralin.common.iterable.IEnumerable;
import com.dorralin.drmatrix.DenseDoubleArray;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.drmatrix.SparseDoubleArray;

import java.util.function.Supplier;

/**
 * Runs one estimator on a prepared copy of the input: exposure and offset handling, column
 * selection, then a capped prediction.
 * Parameters: version 1, bool add_exposure, bool clip_offset, int[] use_cols (length first),
 * double left_cens, double right_cens (NaN for none), bool predictions_to_boost,
 * int[] feature_selection_cols, int scores_dims; when scores_dims >= 0, bool classification, str
 * estimator class name in com.dorralin.estimators and the estimator's own parameters.
 */
public class BaseModeler extends AbstractDRTask implements Modeler {
    private static final long serialVersionUID = 1L;

    int scores_dims;
    boolean classification;
    boolean add_exposure;
    boolean clip_offset;
    boolean predictions_to_boost;
    int[] use_cols;
    int[] feature_selection_cols;
    double right_cens;
    double left_cens;
    Estimator estimator;

    public BaseModeler() {
    }

    @Override
    public void readParameters(DRDataInputStream dis) throws Exception {
        validatedSerialVersionUID(serialVersionUID, dis);
        add_exposure = dis.readBoolean();
        clip_offset = dis.readBoolean();
        use_cols = VertexHelper.readIntArray(dis, -1);
        left_cens = dis.readDouble();
        right_cens = dis.readDouble();
        predictions_to_boost = dis.readBoolean();
        feature_selection_cols = VertexHelper.readIntArray(dis, -1);
        scores_dims = dis.readInt();
        // Without an estimator, use_cols is emptied so initialize_input keeps every column.
        if (scores_dims >= 0) {
            classification = dis.readBoolean();
            // The name must be a class in com.dorralin.estimators that has a no-argument
            // constructor. It must implement Estimator and extend AbstractDRTask, or a cast below
            // fails.
            Class<?> cls = Class.forName("com.dorralin.estimators." + dis.readString());
            estimator = (Estimator) cls.getDeclaredConstructor().newInstance();
            ((AbstractDRTask) estimator).readParameters(dis);
        } else {
            // Without an estimator only transform is usable, and it then falls back to
            // feature_selection_cols.
            use_cols = new int[0];
        }
    }

    /**
     * Adds log(exposure) to the offset, clips the offset to [-19, 19], and keeps only use_cols
     * (all columns when empty), in their listed order.
     */
    void initialize_input(BaseDataStructure in) {
        // An exposure of 0 gives -infinity, and a negative one gives NaN.
        if (add_exposure) in.offset += Math.log(in.exposure);
        // -infinity clips to -19, but a NaN offset passes through the min and max unchanged.
        if (clip_offset) in.offset = Math.max(Math.min(in.offset, 19.0), -19.0);

        if (use_cols.length > 0) {
            // The selection keeps the input's sparse or dense kind.
            DoubleArray selected_input = in.d instanceof SparseDoubleArray
                    ? new SparseDoubleArray(use_cols.length) : new DenseDoubleArray(use_cols.length);
            for (int i = 0; i < use_cols.length; i++) {
                // Column use_cols[i] moves to position i, so for use_cols {4, 1} the new row is
                // {d[4], d[1]}.
                selected_input.set(i, in.d.get(use_cols[i]));
            }
            in.d = selected_input;
        }
    }

    /**
     * Works on a copy, so initialize_input never changes the caller's input.
     */
    BaseDataStructure prep_apply(BaseDataStructure in) throws Exception {
        BaseDataStructure copy = new BaseDataStructure();
        copy.copy(in);
        return copy;
    }

    /**
     * A NaN bound is no bound; the left bound is applied last, so it wins when the two cross.
     */
    private double cap_prediction(double value) {
        // Take right_cens 1 and left_cens 2: a value of 5 becomes 1, then 2.
        if (!Double.isNaN(right_cens)) value = Math.min(right_cens, value);
        if (!Double.isNaN(left_cens)) value = Math.max(left_cens, value);
        return value;
    }

    @Override
    public void predict(BaseDataStructure in, BaseDataStructure out) throws Exception {
        in = prep_apply(in);
        // This must run after prep_apply, or the caller's row would lose its columns and have its
        // offset changed.
        initialize_input(in);

        if (predictions_to_boost) {
            // When boosting, a classifier's probability is what gets capped and stored, and out.d
            // is left as it was.
            out.predictions_to_boost = cap_prediction(classification ? estimator.predict_proba(in) : estimator.predict(in));
        } else if (classification) {
            out.d.set(0, cap_prediction(estimator.predict_proba(in)));
        } else if (scores_dims > 2) {
            double[] scores = estimator.predict_multi(in);
            for (int i = 0; i < out.d.size(); i++) {
                out.d.set(i, cap_prediction(scores[i]));
            }
        } else {
            out.d.set(0, cap_prediction(estimator.predict(in)));
        }
    }

    /**
     * Margins are not capped; when boosting, out.d[0] is zeroed and the margin goes to
     * out.predictions_to_boost.
     */
    @Override
    public void predict_margin(BaseDataStructure in, BaseDataStructure out) throws Exception {
        in = prep_apply(in);
        initialize_input(in);

        if (predictions_to_boost) {
            out.d.set(0, 0.0);
            out.predictions_to_boost = estimator.predict_margin(in);
        } else {
            out.d.set(0, estimator.predict_margin(in));
        }
    }

    /**
     * Copies the selected features (use_cols when set, else feature_selection_cols) to out.d;
     * nothing when no feature selection is stored.
     */
    @Override
    public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {
        // transform reads the caller's row directly, with no copy, offset or column change. It
        // returns at once when feature_selection_cols is empty, even if use_cols is set.
        if (feature_selection_cols.length == 0) return;

        int[] selected_features = use_cols.length > 0 ? use_cols : feature_selection_cols;
        for (int i = 0; i < selected_features.length; i++) {
            out.d.set(i, in.d.get(selected_features[i]));
        }
    }

    @Override
    public IEnumerable<BaseDataStructure> predict(IEnumerable<BaseDataStructure> in, Supplier<BaseDataStructure> initializeOutput) throws Exception {
        return apply(in, initializeOutput, this::predict);
    }

    @Override
    public IEnumerable<BaseDataStructure> predict_margin(IEnumerable<BaseDataStructure> in, Supplier<BaseDataStructure> initializeOutput) throws Exception {
        return apply(in, initializeOutput, this::predict_margin);
    }

    @Override
    public IEnumerable<BaseDataStructure> transform(IEnumerable<BaseDataStructure> in, Supplier<BaseDataStructure> initializeOutput) throws Exception {
        return apply(in, initializeOutput, this::transform);
    }

    private interface RowStep {
        void apply(BaseDataStructure in, BaseDataStructure out) throws Exception;
    }

    private static IEnumerable<BaseDataStructure> apply(IEnumerable<BaseDataStructure> in, Supplier<BaseDataStructure> initializeOutput, RowStep step) {
        // The mapping is lazy: a row is scored only when the result is iterated, and again on
        // every new iteration.
        return in.map(row -> {
            try {
                // A new output comes from the supplier for each row, so rows never share one.
                BaseDataStructure output = initializeOutput.get();
                step.apply(row, output);
                return output;
            } catch (Exception e) {
                // Checked exceptions become unchecked here, because Function cannot throw them.
                // The first failing row ends the iteration.
                throw new RuntimeException("Scoring failed", e);
            }
        });
    }
}
