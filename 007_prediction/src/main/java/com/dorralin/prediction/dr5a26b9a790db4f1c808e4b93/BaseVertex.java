/*
 * Holds the shared scoring machinery for a vertex pipeline: run delegates to the overridable
 * execute, and subclasses such as V1 do their work there. BaseModeler reads its settings from a
 * DRDataInputStream and creates the named estimator inner class by reflection. On each call it
 * copies and prepares the input, asks the estimator for a value and writes the capped result into
 * the output structure. GLM is an estimator that turns a linear margin plus offset into a
 * prediction through the link chosen by its loss code. Static helpers read length-prefixed arrays,
 * apply logit and logistic, copy or clean vectors and build resource paths.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b93;

import com.dorralin.drmatrix.DenseDoubleArray;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.drmatrix.SparseDoubleArray;

import java.io.DataInput;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

class BaseVertex implements Serializable {
    private static final long serialVersionUID = 6882110001L;
    BaseVertex subtasks[] = null;

    Object submodels[] = null;

    /**
     * Does nothing here; subclasses override it, and run is the entry point that calls it.
     */
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
    }

    public void run(BaseDataStructure in, BaseDataStructure out) throws Exception {
        execute(in, out);
    }

    interface Estimator {
        double predict(BaseDataStructure in) throws Exception;
        double predict_proba(BaseDataStructure in) throws Exception;
        double[] predict_multi(BaseDataStructure in, int n_classes) throws Exception;
        double predict_margin(BaseDataStructure in) throws Exception;
    }

    /**
     * The margin, probability and multi-class defaults all fall back to predict, so a subclass
     * only has to supply predict. The multi-class default returns a single score whatever
     * n_classes is.
     */
    abstract class BaseEstimator extends AbstractDRTask implements Estimator {
        public abstract double predict(BaseDataStructure in) throws Exception;
        public double predict_margin(BaseDataStructure in) throws Exception {
            return this.predict(in);
        }
        public double predict_proba(BaseDataStructure in) throws Exception {
            return this.predict(in);
        }
        public double[] predict_multi(BaseDataStructure in, int n_classes) throws Exception {
            double[] scores = new double[1];
            scores[0] = this.predict(in);
            return scores;
        }
    }

    /**
     * Inverse of logistic for x in (0,1), e.g. logit(0.5) = 0; x = 0 or 1 gives negative or
     * positive infinity, so callers clamp first as V1 does.
     */
    public static double logit(double x) {
        return Math.log(x / (1.0 - x));
    }

    interface Modeler {
        void predict(BaseDataStructure in, BaseDataStructure out) throws Exception;
        void predict_margin(BaseDataStructure in, BaseDataStructure out) throws Exception;
        void transform(BaseDataStructure in, BaseDataStructure out) throws Exception;
    }

    class BaseModeler extends AbstractDRTask implements Modeler {
        private static final long serialVersionUID = 6882110062L;

        /**
         * A negative value read from the stream means no estimator is loaded; a value above 2
         * selects the multi-class path in predict.
         */
        int scores_dims;
        boolean classification;

        boolean add_exposure;
        boolean clip_offset;
        int[] use_cols;
        int[] feature_selection_cols;

        /**
         * NaN in either bound switches off that side of cap_prediction.
         */
        double right_cens;
        double left_cens;
        /**
         * When set, predict writes to out.predictions_to_boost instead of the output array.
         */
        boolean predictions_to_boost;

        Estimator estimator;

    public BaseModeler() {
        super();
    }

    /**
     * Fields are read in a fixed order that must match the stream's layout, so moving one read
     * shifts every later value. Both int arrays are read with a length prefix (len -1).
     */
    public void readParameters(DRDataInputStream dis) throws Exception {
        validatedSerialVersionUID(serialVersionUID, dis);
            add_exposure = dis.readBoolean();
            clip_offset = dis.readBoolean();
            use_cols = BaseVertex.readIntArray(dis, -1);
            left_cens = dis.readDouble();
            right_cens = dis.readDouble();
        predictions_to_boost = dis.readBoolean();
            feature_selection_cols = BaseVertex.readIntArray(dis, -1);

            scores_dims = dis.readInt();
            if (scores_dims >= 0) {
                classification = dis.readBoolean();

                // The estimator is a non-static inner class, so its constructor needs an enclosing
                // BaseVertex, and a fresh one is built reflectively for that role.
                Class parent_cls = Class.forName(this.getClass().getPackage().getName() + ".BaseVertex");
                Object parent_instance = parent_cls.newInstance();

                String estClassname = dis.readString();
                // The class is looked up as BaseVertex$ plus the name read from the stream, e.g.
                // GLM resolves to BaseVertex$GLM, and its own parameters follow directly in the
                // same stream.
                Class<?> cls = Class.forName(this.getClass().getPackage().getName() + ".BaseVertex$" + estClassname);
                this.estimator = (Estimator) cls.getDeclaredConstructor(parent_cls).newInstance(parent_instance);
                ((AbstractDRTask) this.estimator).readParameters(dis);

            } else {
                // With no estimator, no column selection is kept, so initialize_input leaves the
                // input array as it is.
                this.use_cols = new int[0];
            }
        }

        /**
         * Mutates the structure it is given, so callers pass the copy from prep_apply. Log
         * exposure is added before clipping, so the clip bounds the combined offset to [-19, 19];
         * e.g. offset 0 with exposure 2 becomes about 0.693. Column selection then builds a new
         * array of the same sparse or dense kind, e.g. use_cols {3, 0} gives [d[3], d[0]].
         */
        void initialize_input(BaseDataStructure in) {
            if(add_exposure)
                in.offset += Math.log(in.exposure);
            if(clip_offset)
                in.offset = Math.max(Math.min(in.offset, 19.0), -19.0);
            if(use_cols.length > 0) {
                DoubleArray selected_input;
                if(in.d instanceof SparseDoubleArray)
                    selected_input = new SparseDoubleArray(use_cols.length);
                else
                    selected_input = new DenseDoubleArray(use_cols.length);
                for(int i = 0; i < use_cols.length; i++){
                    selected_input.set(i, in.d.get(use_cols[i]));
                }
                in.d = selected_input;
            }
        }

        /**
         * Works on a new instance of the caller's class filled by copy(in), so the offset change
         * and array replacement in initialize_input land on that instance, not on the caller's
         * object. The class needs an accessible no-argument constructor.
         */
        BaseDataStructure prep_apply(BaseDataStructure in) throws Exception {
            BaseDataStructure copy = (BaseDataStructure)in.getClass().newInstance();
            copy.copy(in);
            return copy;
        }

        /**
         * Clamps to [left_cens, right_cens], skipping any bound that is NaN; e.g. bounds 0 and 1
         * turn 1.3 into 1.0 and -0.2 into 0.0.
         */
        private double cap_prediction(double value) {
            if(!Double.isNaN(this.right_cens))
                value = Math.min(this.right_cens, value);
            if(!Double.isNaN(this.left_cens))
                value = Math.max(this.left_cens, value);
            return value;
        }

        /**
         * Branches are tested in order: boosting output first, then classification (a probability
         * into slot 0), then multi-class when scores_dims exceeds 2, otherwise a plain value into
         * slot 0. Every value written here passes through cap_prediction.
         */
        public void predict(BaseDataStructure in, BaseDataStructure out) throws Exception {
            in = prep_apply(in);
            initialize_input(in);
            if(predictions_to_boost) {
                if(classification)
                    out.predictions_to_boost = cap_prediction(estimator.predict_proba(in));
                else
                    out.predictions_to_boost = cap_prediction(estimator.predict(in));
            } else if(classification) {
                out.d.set(0, cap_prediction(estimator.predict_proba(in)));
            } else if(scores_dims > 2) {
                double scores[] = estimator.predict_multi(in, scores_dims);
                // The loop is bounded by the output array's size, so the scores array must be at
                // least that long.
                for(int i = 0; i < out.d.size(); i++)
                    out.d.set(i, cap_prediction(scores[i]));
            } else {
                out.d.set(0, cap_prediction(estimator.predict(in)));
            }
        }

        /**
         * Returns the raw estimator margin with no offset and no capping. In boosting mode slot 0
         * is zeroed and the margin goes to out.predictions_to_boost.
         */
        public void predict_margin(BaseDataStructure in, BaseDataStructure out) throws Exception {
            in = prep_apply(in);
            initialize_input(in);
            if(predictions_to_boost) {
                out.d.set(0, 0.0);
                out.predictions_to_boost = estimator.predict_margin(in);
            } else {
                out.d.set(0, estimator.predict_margin(in));
            }
        }

        /**
         * Reads the input directly, without prep_apply. An empty feature_selection_cols leaves out
         * untouched; otherwise use_cols wins when non-empty, and out must have room for every
         * selected column.
         */
        public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {
            if(feature_selection_cols.length == 0)
                return;
            int selected_features[] = use_cols.length > 0 ? use_cols : feature_selection_cols;
            for(int i = 0; i < selected_features.length; i++) {
                out.d.set(i, in.d.get(selected_features[i]));
            }
        }
    }

    /**
     * Passing -1 as len reads an int length prefix first; any other len is used as given. The
     * short, double and float readers below follow the same rule.
     */
    static int[] readIntArray(DataInput in, int len) throws IOException {
        if(len == -1)
            len = in.readInt();
        int[] out = new int[len];
        for(int i = 0; i < len; i++)
            out[i] = in.readInt();
        return out;
    }

    static short[] readShortArray(DataInput in, int len) throws IOException {
        if(len == -1)
            len = in.readInt();
        short[] out = new short[len];
        for(int i = 0; i < len; i++)
            out[i] = in.readShort();
        return out;
    }

    static double[] readDoubleArray(DataInput in, int len) throws IOException {
        if(len == -1)
            len = in.readInt();
        double[] out = new double[len];
        // Each double is stored as its 64-bit IEEE pattern, and each float below as its 32-bit
        // pattern.
        for(int i = 0; i < len; i++)
            out[i] = Double.longBitsToDouble(in.readLong());
        return out;
    }

    static float[] readFloatArray(DataInput in, int len) throws IOException {
        if(len == -1)
            len = in.readInt();
        float[] out = new float[len];
        for(int i = 0; i < len; i++)
            out[i] = Float.intBitsToFloat(in.readInt());
        return out;
    }

    /**
     * Estimator whose margin is the intercept plus a dot product with the coefficients; the loss
     * code picks the inverse link in predict and the bounds in apply_capping.
     */
    class GLM extends BaseEstimator {
        private static final long serialVersionUID = 6882110024L;

        private short loss;
        private double intercept;
        private DoubleArray coefficients;
        private double tweedie_p;
        /**
         * Smallest output allowed for the log-link loss codes 2 and 3.
         */
        private double DBL_EPSILON = 2.2204e-16;
        /**
         * Equals e^25, the largest value exp can give once predict caps the margin at
         * MAX_LOG_PRED; it is used as the upper bound for the tweedie case.
         */
        private double MAX_PRED = 7.20048993374E10;
        private double MAX_LOG_PRED = 25.0;

        public GLM() {
            super();
        }

        /**
         * Reads loss, tweedie power, intercept, then a count and that many coefficients, in that
         * order. Zero coefficients are not set, so those entries stay as the new array holds them.
         */
        public void readParameters(DRDataInputStream dis) throws Exception {
            validatedSerialVersionUID(serialVersionUID, dis);
            loss = dis.readShort();
            tweedie_p = Double.longBitsToDouble(dis.readLong());
            intercept = Double.longBitsToDouble(dis.readLong());
            int num_coeffs = dis.readInt();
            coefficients = new DenseDoubleArray(num_coeffs);
            for(int i = 0; i < num_coeffs; i++) {
                double v = Double.longBitsToDouble(dis.readLong());
                if (v != 0) {
                    coefficients.set(i, v);
                }
            }
        }

        /**
         * Bounds by loss code: logistic outputs are held to [0.001, 0.999], e.g. 0.9995 becomes
         * 0.999. Log outputs are kept at or above DBL_EPSILON and tweedie outputs at or below
         * MAX_PRED, while identity and unknown codes pass through.
         */
        private double apply_capping(double s) {
            switch(loss) {
                case 0:
                    break;
                case 1:
                    if (s < 0.001) {
                        return 0.001;
                    }
                    if (s > 0.999) {
                        return 0.999;
                    }
                    break;
                case 2:
                case 3:
                    if (s < DBL_EPSILON) {
                        return DBL_EPSILON;
                    }
                    break;
                case 4:
                    if (s > MAX_PRED) {
                        return MAX_PRED;
                    }
                    break;
                default:
                    break;
            }
            return s;
        }

        public double predict_margin(BaseDataStructure in) throws Exception {
            // The offset is left out here and added only in predict.
            return this.intercept + in.d.dot(coefficients);
        }

        public double predict(BaseDataStructure in) throws Exception {
            // Margin plus offset, e.g. intercept 0.2, dot product 0.3 and offset 0.1 give 0.6,
            // which the logistic case maps to about 0.646.
            double s = predict_margin(in) + in.offset;
            switch(this.loss) {
                case 0: // identity
                    break;
                case 1: // logistic
                    s = BaseVertex.logistic(s);
                    break;
                case 2: // logarithmic
                case 3: // logarithmicb
                    // Capping before exp keeps the result finite, at most about 7.2e10.
                    if(s > MAX_LOG_PRED)
                        s = MAX_LOG_PRED;
                    s = Math.exp(s);
                    break;
                case 4: // tweedie
                    // Raises s to 1/(1-p); e.g. p = 1.5 gives s^-2, so s = 0.5 yields 4.
                    s = Math.pow(s, 1.0 / (1.0 - tweedie_p));
                    break;
                default:
                    break;
            }
            return apply_capping(s);
        }
    }

    public static float logistic(float x) {
        return 1.0f / (1.0f + (float)Math.exp(-x));
    }

    /**
     * Uses the identity 1/(1+e^-x) = 0.5 + 0.5·tanh(x/2), so no exp can overflow for large |x|;
     * logistic(0) = 0.5.
     */
    public static double logistic(double x){
        return 0.5 + 0.5 * Math.tanh( 0.5 * x );
    }

    /**
     * If either side is single precision, each value is rounded through float before storing, e.g.
     * 0.1 becomes 0.10000000149011612; otherwise values are copied as doubles.
     */
    static void vec_copy(DoubleArray src, int src_start, DoubleArray dest, int dest_start, int len, boolean src_uses_single_precision, boolean dest_uses_single_precision) {
        if(!src_uses_single_precision && !dest_uses_single_precision) {
            for (int i = 0; i < len; i++)
                dest.set(dest_start + i, src.get(src_start + i));
        } else {
            for (int i = 0; i < len; i++)
                dest.set(dest_start + i, (float)src.get(src_start + i));
        }
    }

    static void vec_copy(DoubleArray src, int src_start, DoubleArray dest, int dest_start, int len) {
        vec_copy(src, src_start, dest, dest_start, len, false, false);
    }

    /**
     * Rewrites the array's backing data in place. NaN becomes nan_value, and each infinity becomes
     * the largest finite value of the chosen precision with the same sign. For a sparse array only
     * the data returned by getData is visited.
     */
    public static void nan_to_num(DoubleArray x, double nan_value, boolean single_precision) {
        double maxf;
        double minf;
        if(single_precision) {
            maxf = 3.4028235E+38;
            minf = -3.4028235E+38;
        } else {
            maxf = Double.MAX_VALUE;
            minf = -Double.MAX_VALUE;
        }
        double[] data = null;
        if (x instanceof SparseDoubleArray) {
            data = ((SparseDoubleArray) x).getData();
        } else {
            data = ((DenseDoubleArray) x).getData();
        }
        for (int i = 0; i < data.length; i++) {
            if (Double.isNaN(data[i]))
                data[i] = nan_value;
            else if (Double.isInfinite(data[i]))
                data[i] = (data[i] > 0) ? maxf : minf;

        }
    }

    class StrIntHashMap extends HashMap<String, Integer> {}

    /**
     * Gives replacement when the key is absent or maps to null.
     */
    static public int lookUpStrIntHashMap(StrIntHashMap map, String key, int replacement) {
        Integer value = (Integer)map.get(key);
        if (value == null)
            value = replacement;
        return value;
    }

    /**
     * Builds "/<package path>/<simple class name>/<name>", dropping the first 25 characters of the
     * package name and turning dots into slashes.
     */
    static public String getResourcePath(Object instance, String name){
        Class clazz = instance.getClass();

        String pkgName = clazz.getPackage().getName().substring(25);
        pkgName = pkgName.replace(".", "/");

        StringBuilder stringBuilder = new StringBuilder();
        for(String s: new String[]{pkgName, clazz.getSimpleName(), name})
            stringBuilder.append("/").append(s);
        return stringBuilder.toString();
    }

    public BaseVertex() throws Exception {
    }
}
