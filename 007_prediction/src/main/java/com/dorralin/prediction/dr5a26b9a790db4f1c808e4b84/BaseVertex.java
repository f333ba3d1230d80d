/*
 * Scores one record by loading each task's parameters from a DRDataInputStream and then running it
 * on BaseDataStructure objects, which carry numeric features in d, strings in s, an offset, an
 * exposure and a separate predictions_to_boost slot. A modeler prepares a copy of the input and
 * writes capped estimator results, a linear estimator applies a link to a dot product, text
 * vectorizers turn one string column into weighted sparse features, and a mapper moves features to
 * new positions. Each readParameters reads fields in a fixed stream order and must run before any
 * predict or transform call. Estimators and vectorizers are inner classes, so reflection builds
 * them with an enclosing BaseVertex instance, and vectorizers dispatch through Method handles
 * chosen once loading ends.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b84;

import com.dorralin.drmatrix.DenseDoubleArray;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.drmatrix.SparseDoubleArray;

import java.io.DataInput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for all pipeline components.
 */
class BaseVertex implements Serializable {
    private static final long serialVersionUID = 6882110001L;
    BaseVertex[] subtasks = null;
    Object[] submodels = null;

    /**
     * Empty by default; run only delegates here.
     */
    protected void execute(BaseDataStructure input, BaseDataStructure output) throws Exception {}

    public void run(BaseDataStructure input, BaseDataStructure output) throws Exception {
        execute(input, output);
    }

    /**
     * Model that wraps an estimator and writes its (capped) predictions to the output.
     */
    class BaseModeler extends AbstractDRTask implements Modeler {
        private static final long serialVersionUID = 6882110062L;

        /**
         * Negative means no estimator was stored; above 2 it makes predict ask the estimator for
         * that many scores.
         */
        int scores_dims;
        boolean classification;
        boolean add_exposure;
        boolean clip_offset;
        boolean predictions_to_boost;
        /**
         * Input columns to keep, in this order; empty keeps the whole vector.
         */
        int[] use_cols;
        int[] feature_selection_cols;
        /**
         * NaN in either bound disables that side of cap_prediction.
         */
        double right_cens;
        double left_cens;
        Estimator estimator;

        public BaseModeler() {}

        /**
         * Fields must be read in exactly this order, because the stream has no field tags and one
         * misread shifts every later value.
         */
        @Override
        public void readParameters(DRDataInputStream dis) throws Exception {
            validatedSerialVersionUID(serialVersionUID, dis);
            this.add_exposure = dis.readBoolean();
            this.clip_offset = dis.readBoolean();
            this.use_cols = readIntArray(dis, -1);
            this.left_cens = dis.readDouble();
            this.right_cens = dis.readDouble();
            this.predictions_to_boost = dis.readBoolean();
            this.feature_selection_cols = readIntArray(dis, -1);
            this.scores_dims = dis.readInt();
            // Only a non-negative scores_dims is followed by the estimator class name and
            // parameters; otherwise use_cols is emptied and no estimator is set.
            if (this.scores_dims >= 0) {
                this.classification = dis.readBoolean();
                // The estimator is a non-static inner class, so its constructor takes an enclosing
                // BaseVertex, built here as a fresh instance through reflection.
                Class parent_cls = Class.forName(getClass().getPackage().getName() + ".BaseVertex");
                Object parent_instance = parent_cls.newInstance();
                String estClassname = dis.readString();
                // The stream gives only the simple name; the class resolves as the nested
                // BaseVertex$Name in this package and must extend AbstractDRTask.
                Class<?> cls = Class.forName(
                        getClass().getPackage().getName() + ".BaseVertex$" + estClassname);
                this.estimator = (Estimator) cls
                        .getDeclaredConstructor(parent_cls)
                        .newInstance(parent_instance);
                ((AbstractDRTask) this.estimator).readParameters(dis);
            } else {
                this.use_cols = new int[0];
            }
        }

        /**
         * Mutates the given structure, so callers pass the copy from prep_apply.
         */
        void initialize_input(BaseDataStructure input) {
            if (add_exposure) {
                // Adds log(exposure) to the offset; an exposure of 0 gives an offset of negative
                // infinity, which clipping then raises to -19.
                input.offset += Math.log(input.exposure);
            }
            if (clip_offset) {
                // Clamps the offset to [-19, 19], e.g. 25.3 becomes 19.0.
                input.offset = Math.max(Math.min(input.offset, 19.0), -19.0);
            }
            // Builds a new vector of the same sparse or dense kind holding only the listed
            // columns, e.g. use_cols [4, 1] gives [d[4], d[1]].
            if (use_cols.length > 0) {
                DoubleArray selected_input;
                if (input.d instanceof SparseDoubleArray) {
                    selected_input = new SparseDoubleArray(use_cols.length);
                } else {
                    selected_input = new DenseDoubleArray(use_cols.length);
                }

                for (int i = 0; i < use_cols.length; ++i) {
                    selected_input.set(i, input.d.get(use_cols[i]));
                }
                input.d = selected_input;
            }
        }

        /**
         * Builds a new instance of the input's own class, so that class needs a no-argument
         * constructor, and copies into it so the caller's input is not changed.
         */
        BaseDataStructure prep_apply(BaseDataStructure input) throws Exception {
            BaseDataStructure copy = (BaseDataStructure) input.getClass().newInstance();
            copy.copy(input);
            return copy;
        }

        /**
         * Right bound first, then left, so the left bound wins if the two cross; with right 1.0
         * and left 0.0, 1.3 gives 1.0 and -0.2 gives 0.0.
         */
        private double cap_prediction(double value) {
            if (!Double.isNaN(right_cens)) {
                value = Math.min(right_cens, value);
            }
            if (!Double.isNaN(left_cens)) {
                value = Math.max(left_cens, value);
            }

            return value;
        }

        /**
         * When predictions_to_boost is set, the capped result goes to the output's
         * predictions_to_boost field and output.d is left alone; otherwise it goes into output.d.
         */
        @Override
        public void predict(BaseDataStructure input, BaseDataStructure output) throws Exception {
            input = prep_apply(input);

            initialize_input(input);

            if (this.predictions_to_boost) {
                if (classification) {
                    output.predictions_to_boost = cap_prediction(estimator.predict_proba(input));
                } else {
                    output.predictions_to_boost = cap_prediction(estimator.predict(input));
                }
            } else {
                if (classification) {
                    output.d.set(0, cap_prediction(estimator.predict_proba(input)));
                } else {
                    // The loop runs over output.d's size, so the returned scores array must have
                    // at least that many entries.
                    if (scores_dims > 2) {
                        double[] scores = estimator.predict_multi(input, scores_dims);
                        for (int i = 0; i < output.d.size(); i++) {
                            output.d.set(i, cap_prediction(scores[i]));
                        }
                    } else {
                        output.d.set(0, cap_prediction(estimator.predict(input)));
                    }
                }
            }
        }

        /**
         * Returns the raw margin with no capping; in boost mode d[0] is set to 0 and the margin
         * goes to predictions_to_boost.
         */
        @Override
        public void predict_margin(BaseDataStructure input, BaseDataStructure output) throws Exception {
            input = prep_apply(input);
            initialize_input(input);
            if (this.predictions_to_boost) {
                output.d.set(0, 0.0);
                output.predictions_to_boost = estimator.predict_margin(input);
            } else {
                output.d.set(0, estimator.predict_margin(input));
            }
        }

        /**
         * Copies selected input columns into output positions 0, 1, 2 and so on; when use_cols is
         * non-empty it takes precedence over feature_selection_cols.
         */
        @Override
        public void transform(BaseDataStructure input, BaseDataStructure output) throws Exception {
            // An empty feature_selection_cols makes this a no-op even if use_cols is set.
            if (this.feature_selection_cols.length == 0) {
                return;
            }

            int[] selected_features;
            if (this.use_cols.length > 0) {
                selected_features = this.use_cols;
            } else {
                selected_features = this.feature_selection_cols;
            }

            for (int i = 0; i < selected_features.length; i++) {
                output.d.set(i, input.d.get(selected_features[i]));
            }
        }
    }

    /**
     * Model that can consume dense or sparse feature vectors and output predictions.
     */
    abstract class BaseEstimator extends AbstractDRTask implements Estimator {
        /**
         * The other predictions fall back to this unless a subclass overrides them.
         */
        public abstract double predict(BaseDataStructure input) throws Exception;

        public double predict_margin(BaseDataStructure input) throws Exception {
            return predict(input);
        }

        public double predict_proba(BaseDataStructure input) throws Exception {
            return predict(input);
        }

        /**
         * n_classes is ignored here and a single score is returned.
         */
        public double[] predict_multi(BaseDataStructure input, int n_classes) throws Exception {
            double[] scores = new double[1];
            scores[0] = predict(input);
            return scores;
        }
    }

    /**
     * Linear model over the feature vector; the input offset is added before the link function
     * selected by the loss is applied.
     */
    class Linear extends BaseEstimator {
        private static final long serialVersionUID = 6882110027L;

        /**
         * Selects the link applied in predict; unknown codes leave the sum unchanged.
         */
        private short loss;
        private double intercept;
        private double intercept_scaling;
        private DoubleArray coefficients;
        private double tweedie_p;

        public Linear() {
            super();
        }

        /**
         * Doubles are stored as raw 64-bit patterns, and intercept_scaling comes after the
         * coefficients.
         */
        @Override
        public void readParameters(DRDataInputStream dis) throws Exception {
            validatedSerialVersionUID(serialVersionUID, dis);
            this.loss = dis.readShort();
            this.tweedie_p = Double.longBitsToDouble(dis.readLong());
            this.intercept = Double.longBitsToDouble(dis.readLong());
            int num_coeffs = dis.readInt();
            this.coefficients = new DenseDoubleArray(num_coeffs);
            for (int i = 0; i < num_coeffs; i++) {
                double v = Double.longBitsToDouble(dis.readLong());
                // Only non-zero coefficients are set; zeros leave the freshly created slot
                // untouched.
                if (v != 0) {
                    this.coefficients.set(i, v);
                }
            }
            this.intercept_scaling = Double.longBitsToDouble(dis.readLong());
        }

        public int get_input_size() {
            return this.coefficients.size();
        }

        /**
         * Unlike predict, the input offset is left out and no link is applied.
         */
        @Override
        public double predict_margin(BaseDataStructure input) throws Exception {
            return this.intercept * this.intercept_scaling + input.d.dot(this.coefficients);
        }

        @Override
        public double predict(BaseDataStructure input) throws Exception {
            double s = 0.0;
            s = this.intercept * this.intercept_scaling + input.d.dot(this.coefficients);
            // The offset is added before the link, so for the exp branch it scales the result by
            // e^offset.
            s += input.offset;
            switch (this.loss) {
                case 1:
                    // Sigmoid: a sum of 0 gives 0.5.
                    s = logistic(s);
                    break;
                case 2:
                    // Clamps to [-1, 1] and maps to [0, 1]: 0.4 gives 0.7, and 3 is clamped to 1
                    // and gives 1.0.
                    s = (Math.min(1.0, Math.max(-1.0, s)) + 1.0) / 2.0;
                    break;
                case 3:
                    break;
                case 4:
                case 5:
                    // exp(700) is about 1e304, still finite, while exp of a little over 709
                    // overflows a double.
                    if (s > 700.0) {
                        s = 700.0; // Prevent Infs from exp.
                    }
                    s = Math.exp(s);
                    break;
                default:
                    break;
            }
            return s;
        }
    }

    /**
     * A len of -1 means the length comes from the stream first as an int, e.g. 2, 7, 9 reads as
     * {7, 9}.
     */
    static int[] readIntArray(DataInput in, int len) throws IOException {
        if (len == -1) {
            len = in.readInt();
        }

        int[] out = new int[len];
        for (int i = 0; i < len; i++) {
            out[i] = in.readInt();
        }
        return out;
    }

    static short[] readShortArray(DataInput in, int len) throws IOException {
        if (len == -1) {
            len = in.readInt();
        }

        short[] out = new short[len];
        for (int i = 0; i < len; i++) {
            out[i] = in.readShort();
        }
        return out;
    }

    static double[] readDoubleArray(DataInput in, int len) throws IOException {
        if (len == -1) {
            len = in.readInt();
        }

        double[] out = new double[len];
        for (int i = 0; i < len; i++) {
            out[i] = Double.longBitsToDouble(in.readLong());
        }
        return out;
    }

    static float[] readFloatArray(DataInput in, int len) throws IOException {
        if (len == -1) {
            len = in.readInt();
        }

        float[] out = new float[len];
        for (int i = 0; i < len; i++) {
            out[i] = Float.intBitsToFloat(in.readInt());
        }
        return out;
    }


    class StrIntHashMap extends HashMap<String, Integer> {}

    /**
     * Also returns the replacement when the key maps to null.
     */
    public static int lookUpStrIntHashMap(StrIntHashMap map, String key, int replacement) {
        Integer value = map.get(key);
        if (value == null) {
            value = replacement;
        }
        return value;
    }


    /**
     * Transform one text column of the input into sparse features written from out_idx onwards.
     */
    class TextVectorizer extends AbstractDRTask implements Transformer {
        private static final long serialVersionUID = 6882110053L;

        /**
         * Rounds each finished feature value to float precision.
         */
        private boolean single_precision;
        private int in_idx;
        private int out_idx;
        private boolean lowercase;
        private boolean binary;
        private int[] ngram_range;
        private short norm;
        private boolean sublinear_tf;
        private boolean non_negative;
        private int n_features;
        private short analyzer; // 1=char, otherwise word
        private boolean use_hashing;
        private boolean use_delta;
        private boolean use_bns;
        private boolean use_idf;
        private boolean use_cpp; // character preprocessing, char analyzer only
        /**
         * Per-feature weights indexed by column minus out_idx, so each array must cover every
         * index the vectorizer can emit.
         */
        private double[] idf;
        private double[] delta_tfidf;
        private double[] bns;
        private StrIntHashMap vocab;
        private StrIntHashMap stopwords;
        /**
         * Transient, so these are chosen again by set_handlers after loading or Java
         * deserialization.
         */
        private transient Method token_handler;
        private transient Method analyzer_handler;

        public TextVectorizer() {}

        @Override
        public void readParameters(DRDataInputStream dis) throws Exception {
            validatedSerialVersionUID(serialVersionUID, dis);
            this.single_precision = dis.readBoolean();
            this.in_idx = dis.readInt();
            this.out_idx = dis.readInt();
            this.lowercase = dis.readBoolean();
            this.binary = dis.readBoolean();
            this.ngram_range = new int[2];
            this.ngram_range[0] = dis.readInt();
            this.ngram_range[1] = dis.readInt();
            this.norm = dis.readShort();
            this.sublinear_tf = dis.readBoolean();
            this.non_negative = dis.readBoolean();
            this.n_features = dis.readInt();
            this.analyzer = dis.readShort();
            this.use_hashing = dis.readBoolean();
            this.use_cpp = dis.readBoolean();

            this.use_idf = dis.readBoolean();
            if (this.use_idf) {
                this.idf = readDoubleArray(dis, -1);
            } else {
                this.idf = null;
            }

            this.use_delta = dis.readBoolean();
            if (this.use_delta) {
                this.delta_tfidf = readDoubleArray(dis, -1);
            } else {
                this.delta_tfidf = null;
            }

            this.use_bns = dis.readBoolean();
            if (this.use_bns) {
                this.bns = readDoubleArray(dis, -1);
            } else {
                this.bns = null;
            }

            // Token to column offset, used only when hashing is off.
            this.vocab = new StrIntHashMap();
            int vocab_size = dis.readInt();
            for (int i = 0; i < vocab_size; i++) {
                String key = dis.readString();
                this.vocab.put(key, dis.readInt());
            }

            // Stopwords are only checked on the hashing path; vocabulary lookup ignores them.
            this.stopwords = new StrIntHashMap();
            int stopwords_size = dis.readInt();
            for (int i = 0; i < stopwords_size; i++) {
                this.stopwords.put(dis.readString(), 1);
            }
            // Must follow the reads, since the chosen handlers depend on use_hashing, stopwords
            // and analyzer.
            set_handlers();
        }

        /**
         * Java deserialization does not restore transient fields, so the handlers are resolved
         * again here.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            try {
                set_handlers();
            } catch (Exception e) {
                throw new IOException(e.toString());
            }
        }

        private void set_handlers() throws Exception {
            if (this.use_hashing) {
                if (this.stopwords.size() > 0) {
                    this.token_handler = getClass().getDeclaredMethod(
                            "hash_transform_with_stopwords", String.class, DoubleArray.class);
                } else {
                    this.token_handler = getClass().getDeclaredMethod("hash_transform", String.class, DoubleArray.class);
                }
            } else {
                this.token_handler = getClass().getDeclaredMethod("vocab_lookup", String.class, DoubleArray.class);
            }

            switch (analyzer) {
                case 1:
                    this.analyzer_handler = getClass().getDeclaredMethod("analyze_chars", String.class, DoubleArray.class);
                    break;
                default: // word
                    this.analyzer_handler = getClass().getDeclaredMethod("analyze_words", String.class, DoubleArray.class);
                    break;
            }
        }

        /**
         * Matchers come from these precompiled patterns for each call.
         */
        final Pattern WORD_TOKENIZER_PATTERN = Pattern.compile("[\\pL\\pN\\_]{2,}");
        final Pattern CHAR_PREPROCESSING_PATTERN = Pattern.compile("[^a-zA-Z0-9]");
        final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s\\s+");

        /**
         * The column is out_idx plus |hash| mod n_features, and the added value is +1 or -1 by the
         * hash's sign, so colliding tokens with opposite signs offset each other.
         */
        private void hash_transform(String token, DoubleArray d) throws Exception {
            int h = murmurhash3_x86_32(token, 0, token.length(), 0);
            d.add(this.out_idx + Math.abs(h) % this.n_features, h >= 0 ? 1.0 : -1.0);
        }

        private void hash_transform_with_stopwords(String token, DoubleArray d) throws Exception {
            if (this.stopwords.containsKey(token)) {
                return;
            }
            hash_transform(token, d);
        }

        /**
         * Tokens absent from the vocabulary add nothing.
         */
        private void vocab_lookup(String token, DoubleArray d) {
            if (this.vocab.containsKey(token)) {
                d.add(this.out_idx + this.vocab.get(token), 1.0);
            }
        }

        private void analyze_words(String text, DoubleArray d) throws Exception {
            // tokens are runs of two or more letters, digits or underscores
            Matcher m = WORD_TOKENIZER_PATTERN.matcher(text);

            List<String> tokens = new ArrayList<String>();
            while (m.find()) {
                tokens.add(m.group());
            }

            // Builds n-grams starting at each token by appending later tokens one by one, passing
            // on only those with at least ngram_range[0] tokens; for "red big car" with range [1,
            // 2] it emits red, red big, big, big car, car.
            for (int i = 0; i < tokens.size(); i++) {
                String token = tokens.get(i);
                for (int j = 0; j < Math.min(this.ngram_range[1], tokens.size() - i); j++) {
                    if (j > 0) {
                        token += " " + tokens.get(i + j);
                    }
                    if (j >= this.ngram_range[0] - 1) {
                        this.token_handler.invoke(this, token, d);
                    }
                }
            }
        }

        /**
         * Emits every substring whose length lies within ngram_range and fits the remaining text;
         * "abc" with range [2, 3] gives ab, abc, bc.
         */
        private void analyze_chars(String text, DoubleArray d) throws Exception {
            // Collapses runs of two or more whitespace characters into one space; single
            // whitespace characters stay as they are.
            text = WHITESPACE_PATTERN.matcher(text).replaceAll(" ");
            for (int i = 0; i < text.length(); i++) {
                for (int j = this.ngram_range[0]; j <= Math.min(this.ngram_range[1], text.length() - i); j++) {
                    this.token_handler.invoke(this, text.substring(i, i + j), d);
                }
            }
        }

        /**
         * out.d must be a SparseDoubleArray, because the cast below finds this vectorizer's
         * columns through its stored indices.
         */
        @Override
        public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {
            // capital I with dot above (U+0130) is mapped to a plain i before lowercasing
            String turkey_i = new String(Character.toChars(0x0130));
            String text = in.s[this.in_idx];
            // Empty text becomes the literal "nan", which then goes through the analyzer like any
            // other text.
            if (text.isEmpty()) {
                text = "nan";
            } else {
                if (this.analyzer == 1) {
                    // With character preprocessing on, every non-alphanumeric ASCII character
                    // becomes a space and lowercase is skipped.
                    if (this.use_cpp) {
                        text = CHAR_PREPROCESSING_PATTERN.matcher(text).replaceAll(" ");
                    } else if (this.lowercase) {
                        text = text.replace(turkey_i, "i").toLowerCase();
                    }
                } else {
                    if (this.lowercase) {
                        text = text.replace(turkey_i, "i").toLowerCase();
                    }
                }
            }

            this.analyzer_handler.invoke(this, text, out.d);

            // need to post-process only newly added tokens
            SparseDoubleArray d = (SparseDoubleArray) out.d;
            // Sorted so the columns at or above out_idx form one tail; indices below it belong to
            // earlier features and are left unchanged.
            int[] colIdx = d.getColIndices();
            Arrays.sort(colIdx);

            // Stays at the array's length when no column reaches out_idx, so the loops below do
            // nothing.
            int startIdx = colIdx.length;
            for (int i = 0; i < colIdx.length; i++) {
                if (colIdx[i] >= this.out_idx) {
                    startIdx = i;
                    break;
                }
            }

            // Applied in order: absolute value, binary, sublinear, then the idf, delta and bns
            // weights.
            for (int i = startIdx; i < colIdx.length; i++) {
                int idx = colIdx[i] - out_idx;
                double v = out.d.get(colIdx[i]);
                if (this.non_negative && v < 0) {
                    v = -v;
                }
                if (this.binary && v != 0) {
                    v = 1;
                }
                // A count of 3 becomes ln 3 + 1, about 2.10; values of 0 or less are kept.
                if (this.sublinear_tf && v > 0) {
                    v = Math.log(v) + 1.0;
                }
                if (this.use_idf) {
                    v *= this.idf[idx];
                }
                if (this.use_delta) {
                    v *= this.delta_tfidf[idx];
                }
                if (this.use_bns) {
                    v *= this.bns[idx];
                }
                out.d.set(colIdx[i], v);
            }

            // Only this vectorizer's columns enter the norm; with l2 the values 3 and 4 give a
            // norm of 5 and become 0.6 and 0.8, and a zero norm leaves the values as they are.
            if (this.norm > 0) {
                double norm = 0.0;
                if (this.norm == 1) { // l1
                    for (int i = startIdx; i < colIdx.length; i++) {
                        norm += Math.abs(out.d.get(colIdx[i]));
                    }
                } else { // l2
                    for (int i = startIdx; i < colIdx.length; i++) {
                        norm += Math.pow(out.d.get(colIdx[i]), 2);
                    }
                    norm = Math.sqrt(norm);
                }
                if (norm > 0) {
                    for (int i = startIdx; i < colIdx.length; i++) {
                        out.d.set(colIdx[i], out.d.get(colIdx[i]) / norm);
                    }
                }
            }

            // Rounds after normalising, so the stored values are the float nearest the normalised
            // ones.
            if (this.single_precision) {
                for (int i = startIdx; i < colIdx.length; i++) {
                    out.d.set(colIdx[i], (float) out.d.get(colIdx[i]));
                }
            }
        }
    }

    /**
     * Joins with slashes the package name minus its first 25 characters, with its dots turned into
     * slashes, the class's simple name and name; a trimmed package "x.y", class Foo and name
     * "m.bin" give "/x/y/Foo/m.bin".
     */
    public static String getResourcePath(Object instance, String name) {
        Class clazz = instance.getClass();
        String pkgName = clazz.getPackage().getName();
        pkgName = pkgName.substring(25).replace(".", "/");
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : new String[] {pkgName, clazz.getSimpleName(), name}) {
            stringBuilder.append("/");
            stringBuilder.append(s);
        }
        return stringBuilder.toString();
    }

    /**
     * Copy elements from the source to the destination. If either the source or destination should
     * be truncated to single precision, the src/dest_uses_single_precision settings can be used.
     */
    static void vec_copy(DoubleArray src, int src_start, DoubleArray dest, int dest_start,
            int len, boolean src_uses_single_precision, boolean dest_uses_single_precision) {
        // Either flag rounds each value through float before storing it.
        if (src_uses_single_precision || dest_uses_single_precision) {
            for (int i = 0; i < len; i++) {
                dest.set(dest_start + i, (float) src.get(src_start + i));
            }
        } else {
            for (int i = 0; i < len; i++) {
                dest.set(dest_start + i, src.get(src_start + i));
            }
        }
    }

    /**
     * Plain copy with no rounding.
     */
    static void vec_copy(DoubleArray src, int src_start, DoubleArray dest, int dest_start, int len) {
        vec_copy(src, src_start, dest, dest_start, len, false, false);
    }


    /**
     * Map some features to new positions.
     */
    class FeatureHandler extends AbstractDRTask {
        private static final long serialVersionUID = 6882110019L;

        private int[] in_double_idx;
        private int[] out_double_idx;
        private int[] in_string_idx;
        private int[] out_string_idx;

        public FeatureHandler() {}

        /**
         * Each input index array is paired by position with its output array, so each output array
         * must be at least as long as its input array.
         */
        @Override
        public void readParameters(DRDataInputStream dis) throws Exception {
            validatedSerialVersionUID(serialVersionUID, dis);
            this.in_double_idx = readIntArray(dis, -1);
            this.out_double_idx = readIntArray(dis, -1);
            this.in_string_idx = readIntArray(dis, -1);
            this.out_string_idx = readIntArray(dis, -1);
            dis.close();
        }

        /**
         * Doubles and strings are copied separately; later pairs overwrite earlier ones that share
         * an output position.
         */
        void process(BaseDataStructure input, BaseDataStructure output) {
            for (int i = 0; i < in_double_idx.length; i++) {
                output.d.set(out_double_idx[i], input.d.get(in_double_idx[i]));
            }
            for (int i = 0; i < in_string_idx.length; i++) {
                output.s[out_string_idx[i]] = input.s[in_string_idx[i]];
            }
        }
    }


    /**
     * Pipeline of text vectorizers.
     */
    class PTM2 extends AbstractDRTask implements Transformer {
        private static final long serialVersionUID = 6882110042L;

        private TextVectorizer vectorizers[];

        public PTM2() {}

        /**
         * Each vectorizer reads its own block from the same stream in sequence, so their order
         * must match the stored order.
         */
        @Override
        public void readParameters(DRDataInputStream dis) throws Exception {
            validatedSerialVersionUID(serialVersionUID, dis);
            int len = dis.readInt();
            this.vectorizers = new TextVectorizer[len];
            for (int i = 0; i < len; i++) {
                this.vectorizers[i] = new TextVectorizer();
                this.vectorizers[i].readParameters(dis);
            }
        }

        /**
         * Zeroing first keeps values from an earlier record out of the new features.
         */
        @Override
        public void transform(BaseDataStructure input, BaseDataStructure output) throws Exception {
            // clear the output before the vectorizers add their features
            output.d.zero();
            for (int i = 0; i < this.vectorizers.length; i++) {
                this.vectorizers[i].transform(input, output);
            }
        }
    }

    /**
     * Equals 1 / (1 + e^-x) but uses tanh, so large negative x needs no exp of a large positive
     * number; logistic(0) is 0.5.
     */
    public static double logistic(double x) {
        return 0.5 + 0.5 * Math.tanh(0.5 * x);
    }

    /**
     * Computes 1 / (1 + e^-x) directly in single precision.
     */
    public static float logistic(float x) {
        return 1.0F / (1.0F + (float) Math.exp(-x));
    }

    /**
     * MurmurHash3 x86_32 over the UTF-8 encoding of the characters.
     */
    public static int murmurhash3_x86_32(CharSequence data, int offset, int len, int seed) {
        // Standard MurmurHash3 mixing constants.
        final int c1 = 0xcc9e2d51;
        final int c2 = 0x1b873593;

        int h1 = seed;
        int pos = offset;
        int end = offset + len;
        int k1 = 0;
        int k2 = 0;
        int shift = 0;
        int bits = 0;
        int nBytes = 0; // length in UTF8 bytes

        // Encodes each char to UTF-8 as it goes and packs the bytes little-endian into 32-bit
        // words, so no byte array is built.
        while (pos < end) {
            int code = data.charAt(pos++);
            // ASCII takes one byte; U+00E9 takes the two bytes 0xC3 0xA9 in the next branch.
            if (code < 0x80) {
                k2 = code;
                bits = 8;

            } else if (code < 0x800) {
                k2 = (0xC0 | (code >> 6)) | ((0x80 | (code & 0x3F)) << 8);
                bits = 16;

            } else if (code < 0xD800 || code > 0xDFFF || pos >= end) {
                // we check for pos>=end to encode an unpaired surrogate as 3 bytes.
                k2 = (0xE0 | (code >> 12)) | ((0x80 | ((code >> 6) & 0x3F)) << 8) |
                        ((0x80 | (code & 0x3F)) << 16);
                bits = 24;

            } else {
                // surrogate pair
                int utf32 = (int) data.charAt(pos++);
                // Combines a high and low surrogate into one code point, which then takes four
                // UTF-8 bytes.
                utf32 = ((code - 0xD7C0) << 10) + (utf32 & 0x3FF);
                k2 = (0xff & (0xF0 | (utf32 >> 18))) |
                        ((0x80 | ((utf32 >> 12) & 0x3F))) << 8 |
                        ((0x80 | ((utf32 >> 6) & 0x3F))) << 16 |
                        (0x80 | (utf32 & 0x3F)) << 24;
                bits = 32;
            }


            // New bytes sit above the bytes already pending in k1.
            k1 |= k2 << shift;

            shift += bits;

            // When a word fills, the bytes that did not fit become the start of the next word;
            // e.g. 3 pending bytes plus 2 new give shift 40, one word is mixed, and the last byte
            // carries over with shift 8.
            if (shift >= 32) {
                // mix after we have a complete word

                k1 *= c1;
                k1 = (k1 << 15) | (k1 >>> 17); // ROTL32(k1,15);
                k1 *= c2;

                h1 ^= k1;
                h1 = (h1 << 13) | (h1 >>> 19); // ROTL32(h1,13);
                h1 = h1 * 5 + 0xe6546b64;

                shift -= 32;
                // unfortunately, java won't let you shift 32 bits off, so we need to check for 0
                if (shift != 0) {
                    k1 = k2 >>> (bits - shift); // bits used == bits - newshift
                } else {
                    k1 = 0;
                }
                nBytes += 4;
            }

        }

        // handle tail
        if (shift > 0) {
            // Counts the 1 to 3 bytes left in a partial word, which are mixed without the h1
            // rotation, as in the reference tail step.
            nBytes += shift >> 3;
            k1 *= c1;
            k1 = (k1 << 15) | (k1 >>> 17); // ROTL32(k1,15);
            k1 *= c2;
            h1 ^= k1;
        }

        // finalization
        h1 ^= nBytes;

        // Final avalanche mixing, so similar inputs give widely differing hashes.
        h1 ^= h1 >>> 16;
        h1 *= 0x85ebca6b;
        h1 ^= h1 >>> 13;
        h1 *= 0xc2b2ae35;
        h1 ^= h1 >>> 16;

        return h1;
    }

    /**
     * Replace NaN values with a specified value and infinities with the largest finite values.
     */
    public static void nan_to_num(DoubleArray x, double nan_value, boolean single_precision) {
        double maxf;
        double minf;
        // 3.4028235E38 is the largest finite float, so single-precision results stay finite once
        // cast.
        if (single_precision) {
            maxf = 3.4028235E38;
            minf = -3.4028235E38;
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

        // Writes replacements into the array that getData returns.
        for (int i=0; i<data.length; i++) {
            if (Double.isNaN(data[i])) {
                data[i] = nan_value;
            } else if (Double.isInfinite(data[i])) {
                data[i] = data[i]>0 ? maxf : minf;
            }
        }
    }

    public BaseVertex() throws Exception {}

    /**
     * Record-level contract: results are written into output rather than returned.
     */
    interface Modeler {
        void predict(BaseDataStructure input, BaseDataStructure output) throws Exception;

        void predict_margin(BaseDataStructure input, BaseDataStructure output) throws Exception;

        void transform(BaseDataStructure input, BaseDataStructure output) throws Exception;
    }

    interface Transformer {
        void transform(BaseDataStructure input, BaseDataStructure output) throws Exception;
    }

    /**
     * Per-record scores returned to the caller, which caps them and stores them in the output.
     */
    interface Estimator {
        double predict(BaseDataStructure input) throws Exception;

        double predict_proba(BaseDataStructure input) throws Exception;

        double predict_margin(BaseDataStructure input) throws Exception;

        double[] predict_multi(BaseDataStructure input, int n_classes) throws Exception;
    }

}
