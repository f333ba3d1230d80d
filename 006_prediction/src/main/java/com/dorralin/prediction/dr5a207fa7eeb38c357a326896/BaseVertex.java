/*
 * Shared machinery for a model-scoring pipeline whose steps are inner classes rebuilt from a
 * binary parameter stream. Each step's readParameters first checks a serial id, then reads its own
 * fields in a fixed order. BaseModeler creates its estimator by a class name read from the stream
 * and hands that same stream on, so the estimator's bytes must come right after the modeler's. At
 * scoring time the modeler copies the input, applies exposure, offset clipping and column
 * selection, asks the estimator for a value and caps the result into the output. PTM2 runs its
 * TextVectorizers in turn over one zeroed sparse output, and hashed tokens go through the
 * MurmurHash3 function here.
 */
package com.dorralin.prediction.dr5a207fa7eeb38c357a326896;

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

class BaseVertex implements Serializable {

    private static final long serialVersionUID = 6882110001L;


    ///////////
    // Utils //
    ///////////
    public static String getResourcePath(Object resource, String filename) {


        // The result has the form "/<package path>/<simple class name>/<filename>"; a package name
        // shorter than the stripped prefix makes substring throw.
        Class c = resource.getClass();
        // strip the fixed-length package prefix
        String packageName =
                c.getPackage().getName().substring(25);
        packageName = packageName.replace(".", "/");
        String className = c.getSimpleName();
        String[] pathComponents = {packageName, className, filename};
        StringBuilder sb = new StringBuilder();
        for (String component : pathComponents) {
            sb.append("/");
            sb.append(component);
        }
        return sb.toString();
    }

    /**
     * A length of -1 means the element count is read first as an int prefix; any other negative
     * length makes the array allocation throw. DataInput reads big-endian values.
     */
    static int[] readIntArray(DataInput input, int length) throws IOException {
        if (length == -1) {
            length = input.readInt();
        }
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            result[i] = input.readInt();
        }
        return result;
    }

    static short[] readShortArray(DataInput input, int length) throws IOException {
        if (length == -1) {
            length = input.readInt();
        }
        short[] result = new short[length];
        for (int i = 0; i < length; i++) {
            result[i] = input.readShort();
        }
        return result;
    }

    /**
     * Each double is read as its raw 64-bit IEEE pattern and converted back with longBitsToDouble.
     */
    static double[] readDoubleArray(DataInput input, int length) throws IOException {
        if (length == -1) {
            length = input.readInt();
        }
        double[] result = new double[length];
        for (int i = 0; i < length; i++) {
            result[i] = Double.longBitsToDouble(input.readLong());
        }
        return result;
    }

    /**
     * Each float is read as its raw 32-bit IEEE pattern and converted back with intBitsToFloat.
     */
    static float[] readFloatArray(DataInput input, int length) throws IOException {
        if (length == -1) {
            length = input.readInt();
        }
        float[] result = new float[length];
        for (int i = 0; i < length; i++) {
            result[i] = Float.intBitsToFloat(input.readInt());
        }
        return result;
    }

    public static double logistic(double x) {
        // This equals 1/(1+e^-x), but tanh saturates instead of overflowing for large negative x;
        // logistic(0) = 0.5.
        return 0.5 + 0.5 * Math.tanh(0.5 * x);
    }

    class StrIntHashMap extends HashMap<String, Integer> {
    }

    /**
     * Returns def when s is absent, and also when s is mapped to null.
     */
    public static int lookUpStrIntHashMap(StrIntHashMap m, String s, int def) {
        Integer v = m.get(s);
        if (v == null) {
            v = def;
        }
        return v;
    }

    // FIXME: float may be a problem
    public static float logistic(float x) {
        return 1.0f / (1.0f + (float) Math.exp(-x));
    }

    /**
     * If either flag is set, each copied value is first rounded to float precision. The
     * five-argument overload copies at full double precision.
     */
    static void vec_copy(DoubleArray x, int x_start, DoubleArray y, int y_start, int length, boolean x_float, boolean y_float) {
        if (x_float || y_float) {
            for (int i = 0; i < length; i++) {
                y.set(y_start + i, (float) x.get(x_start + i));
            }
        } else {
            for (int i = 0; i < length; i++) {
                y.set(y_start + i, x.get(x_start + i));
            }
        }
    }

    static void vec_copy(DoubleArray x, int x_start, DoubleArray y, int y_start, int length) {
        vec_copy(x, x_start, y, y_start, length, false, false);
    }

    // MurmurHash3 (x86, 32 bit) over the UTF-8 encoding of the characters
    public static int murmurhash3_x86_32(CharSequence input, int offset, int length,
                                         int seed) {
        // Running state: h1 is the hash, step counts the UTF-8 bytes consumed, and unprocessed
        // buffers up to 32 bits of not-yet-mixed bytes, filled from the low end. unprocessedBits
        // tracks how many of those bits are valid.
        int h1 = seed;
        int step = 0;
        int unprocessed = 0;
        int pos = offset;
        int limit = pos + length;
        int unprocessedBits = 0;

        for (int i = pos; i < limit; ++i) {
            char c = input.charAt(i);
            int code;
            int numBits;
            // Each char is encoded as UTF-8 with the first byte in the lowest bits. For example
            // 'é' (U+00E9) becomes the bytes C3 A9, packed as code 0xA9C3 with numBits 16.
            if (c < 128) {
                code = c;
                numBits = 8;
            } else if (c < 2048) {
                code = 192 | c >> 6 | (128 | c & 63) << 8;
                numBits = 16;
            } else if (c >= '\ud800' && c <= '\udfff' && i + 1 < limit) {
                char low = input.charAt(i + 1);
                int codePoint = (c - 55232 << 10) + (low & 1023);
                code = 255 & (240 | codePoint >> 18) | (128 | codePoint >> 12 & 63)
                        << 8 | (128 | codePoint >> 6 & 63) << 16 | (128 | codePoint & 63)
                        << 24;
                numBits = 32;
                ++i;
            } else {
                code = 224 | c >> 12 | (128 | c >> 6 & 63) << 8 | (128 | c & 63) << 16;
                numBits = 24;
            }

            // Bits of code that do not fit above unprocessedBits are lost from this shift; they
            // are recovered further down once a 32-bit block has been mixed.
            unprocessed |= code << unprocessedBits;
            unprocessedBits += numBits;
            if (unprocessedBits >= 32) {
                // A full four-byte block is mixed into h1 with the MurmurHash3 block constants and
                // rotations.
                unprocessed *= 0xcc9e2d51;
                unprocessed = Integer.rotateLeft(unprocessed, 15);
                unprocessed *= 0x1b873593;
                h1 ^= unprocessed;
                h1 = Integer.rotateLeft(h1, 13);
                h1 = h1 * 5 + 0xe6546b64;
                unprocessedBits -= 32;
                if (unprocessedBits != 0) {
                    // This keeps the high bits of code that overflowed the block. Example: with 24
                    // bits buffered and a 16-bit code, 8 bits remain, and code >>> 8 gives the
                    // second byte.
                    unprocessed = code >>> numBits - unprocessedBits;
                } else {
                    unprocessed = 0;
                }
                step += 4;
            }
        }
        // The tail of one to three bytes is mixed without the rotate-and-add on h1, and its byte
        // count is added to step.
        if (unprocessedBits > 0) {
            step += unprocessedBits >> 3;
            unprocessed *= 0xcc9e2d51;
            unprocessed = Integer.rotateLeft(unprocessed, 15);
            unprocessed *= 0x1b873593;
            h1 ^= unprocessed;
        }

        // The total byte length is folded in, followed by the MurmurHash3 finalization mix. For
        // "a" the tail holds 0x61, step is 1, and only these final steps follow.
        h1 ^= step;
        h1 ^= h1 >>> 16;
        h1 *= 0x85ebca6b;
        h1 ^= h1 >>> 13;
        h1 *= 0xc2b2ae35;
        h1 ^= h1 >>> 16;

        return h1;
    }

    /**
     * Changes the values in place in the array's backing storage: NaN becomes nan, and positive or
     * negative infinity becomes the largest finite float or double with the same sign. For a
     * sparse array only the stored entries are visited. Any other DoubleArray subclass makes the
     * cast throw.
     */
    public static void nan_to_num(DoubleArray v, double nan, boolean float_) {
        double neginf;
        double inf;

        if (float_) {
            inf = Float.MAX_VALUE;
            neginf = -Float.MAX_VALUE;
        } else {
            inf = Double.MAX_VALUE;
            neginf = -Double.MAX_VALUE;
        }
        double[] vals;
        if (v instanceof SparseDoubleArray) {
            vals = ((SparseDoubleArray) v).getData();
        } else {
            vals = ((DenseDoubleArray) v).getData();
        }
        for (int i = 0; i < vals.length; i++) {
            if (Double.isNaN(vals[i]))
                vals[i] = nan;
            else if (Double.isInfinite(vals[i])) {
                vals[i] = (vals[i] > 0) ? inf : neginf;
            }
        }
    }

    // Child classes override
    protected void execute(BaseDataStructure input, BaseDataStructure output) throws Exception {
    }

    /**
     * Delegates to execute, which does nothing in this base class.
     */
    public void run(BaseDataStructure input, BaseDataStructure output) throws Exception {
        execute(input, output);
    }

    BaseVertex[] subtasks = null;
    Object[] submodels = null;

    public BaseVertex() throws Exception {
    }

    /////////////////////////
    // Modeler and Parents //
    /////////////////////////
    interface Transformer {
        public void transform(BaseDataStructure input, BaseDataStructure output) throws Exception;
    }

    /**
     * Estimators return one score per call, or an array from predict_multi.
     */
    interface Estimator {
        public double predict(BaseDataStructure input) throws Exception;

        public double predict_proba(BaseDataStructure input) throws Exception;

        public double predict_margin(BaseDataStructure input) throws Exception;

        public double[] predict_multi(BaseDataStructure input, int dim) throws Exception;
    }

    interface Modeler {
        public void transform(BaseDataStructure input, BaseDataStructure output) throws Exception;

        public void predict_margin(BaseDataStructure input, BaseDataStructure output) throws Exception;

        public void predict(BaseDataStructure input, BaseDataStructure output) throws Exception;
    }

    abstract class BaseEstimator extends AbstractDRTask implements Estimator {

        /**
         * By default probability, margin and multi-output all fall back to predict. predict_multi
         * ignores dim and returns a one-element array.
         */
        public double predict_proba(BaseDataStructure input) throws Exception {
            return predict(input);
        }

        public abstract double predict(BaseDataStructure input) throws Exception;

        public double predict_margin(BaseDataStructure input) throws Exception {
            return predict(input);
        }

        public double[] predict_multi(BaseDataStructure input, int dim) throws Exception {
            double[] pred = new double[1];
            pred[0] = predict(input);
            return pred;
        }

    }

    /**
     * Wraps an estimator with input preparation (exposure, offset clipping, column selection) and
     * output capping, and writes its result either into output.d or into
     * output.predictions_to_boost.
     */
    class BaseModeler extends AbstractDRTask implements Modeler {

        private static final long serialVersionUID = 6882110062L;


        // input parameters:
        boolean add_exposure;
        boolean clip_offset;
        int[] use_cols;
        double left_cens;
        double right_cens;
        boolean predictions_to_boost;
        int[] feature_selection_cols;

        // models and sub-tasks:
        Estimator estimator;
        int scores_dims;
        boolean classification;


        public BaseModeler() {
        }

        /**
         * The read order must match the stream exactly. A negative scores_dims means no estimator
         * follows, and use_cols is then reset to empty.
         */
        public void readParameters(DRDataInputStream dr) throws Exception {
            validatedSerialVersionUID(serialVersionUID, dr);
            add_exposure = dr.readBoolean();
            clip_offset = dr.readBoolean();
            use_cols = readIntArray(dr, -1);
            left_cens = dr.readDouble();
            right_cens = dr.readDouble();
            predictions_to_boost = dr.readBoolean();
            feature_selection_cols = readIntArray(dr, -1);
            scores_dims = dr.readInt();
            if (scores_dims >= 0) {
                classification = dr.readBoolean();
                Class anyclass = this.getClass();
                // The estimator is a non-static inner class, so its constructor takes an enclosing
                // BaseVertex; a fresh one is created for it, and the concrete class name is read
                // from the stream.
                Class parent = Class.forName(anyclass.getPackage().getName() + ".BaseVertex");
                Object instance = parent.newInstance();
                String classname = dr.readString();
                estimator = (Estimator) Class.forName(anyclass.getPackage().getName() + ".BaseVertex$" + classname).getDeclaredConstructor(parent).newInstance(instance);
                ((AbstractDRTask) estimator).readParameters(dr);
            } else {
                use_cols = new int[0];
            }
        }

        /**
         * Exposure enters additively as log(exposure) on the offset scale. Clipping then bounds
         * the offset to [-19, 19], so an offset of 25 becomes 19. Column selection builds a new
         * array of the same kind in which entry i is input column use_cols[i]; use_cols {3, 0}
         * gives [d[3], d[0]].
         */
        void initialize_input(BaseDataStructure input) {
            if (add_exposure) {
                input.offset += Math.log(input.exposure);
            }
            if (clip_offset) {
                input.offset = Math.max(Math.min(input.offset, 19), -19);
            }
            if (use_cols.length > 0) {
                DoubleArray v;
                if (input.d instanceof SparseDoubleArray) {
                    v = new SparseDoubleArray(use_cols.length);
                } else {
                    v = new DenseDoubleArray(use_cols.length);
                }
                for (int i = 0; i < use_cols.length; i++) {
                    v.set(i, input.d.get(use_cols[i]));
                }
                input.d = v;
            }
        }

        /**
         * Builds a new object of the input's runtime class through its no-argument constructor and
         * copies x into it. The field reassignments in initialize_input therefore land on the new
         * object and not on the caller's.
         */
        BaseDataStructure prep_apply(BaseDataStructure x) throws Exception {
            BaseDataStructure dps;
            dps = x.getClass().newInstance();
            dps.copy(x);
            return dps;
        }

        /**
         * A NaN bound is ignored. With left_cens 0 and right_cens 1, 1.3 becomes 1 and -0.2
         * becomes 0.
         */
        private double cap_prediction(double y) {
            if (!Double.isNaN(right_cens)) {
                y = Math.min(right_cens, y);
            }
            if (!Double.isNaN(left_cens)) {
                y = Math.max(left_cens, y);
            }
            return y;
        }

        // estimators are callable here, transformers must be called as a vertex
        public void predict(BaseDataStructure input, BaseDataStructure output) throws Exception {
            BaseDataStructure input_copy = prep_apply(input);
            initialize_input(input_copy);

            if (predictions_to_boost) {
                if (classification) {
                    output.predictions_to_boost = cap_prediction(estimator.predict_proba(input_copy));
                } else {
                    output.predictions_to_boost = cap_prediction(estimator.predict(input_copy));
                }
            } else {
                if (classification) {
                    output.d.set(0, cap_prediction(estimator.predict_proba(input_copy)));
                } else {
                    // Only regression with more than two score dimensions uses predict_multi, and
                    // the returned array must be at least as long as output.d.
                    if (scores_dims > 2) {
                        double[] arr = estimator.predict_multi(input_copy, scores_dims);
                        for (int i = 0; i < output.d.size(); i++ ) {
                            output.d.set(i, cap_prediction(arr[i]));
                        }
                    } else {
                        output.d.set(0, cap_prediction(estimator.predict(input_copy)));
                    }
                }
            }
        }

        /**
         * Margins are neither capped nor passed through a link function. In boost mode d[0] is
         * zeroed so that only predictions_to_boost carries the value.
         */
        public void predict_margin(BaseDataStructure input, BaseDataStructure output) throws Exception {
            BaseDataStructure input_copy = prep_apply(input);
            initialize_input(input_copy);

            if (predictions_to_boost) {
                output.d.set(0, 0);
                output.predictions_to_boost = estimator.predict_margin(input_copy);
            } else {
                output.d.set(0, estimator.predict_margin(input_copy));
            }
        }

        public void transform(BaseDataStructure input, BaseDataStructure output) throws
                Exception {
            // When use_cols is non-empty it takes precedence over feature_selection_cols, and
            // output entry i is taken from input column use_cols[i].
            if( feature_selection_cols.length == 0) return; // No information to transform.
            if( use_cols.length > 0 ) {
                for( int i = 0; i < use_cols.length; i++) {
                    output.d.set(i, input.d.get(use_cols[i]));
                }
            }
            else {
                for( int i = 0; i < feature_selection_cols.length; i++) {
                    output.d.set(i, input.d.get(feature_selection_cols[i]));
                }
            }
        }
    }

    /**
     * Copies numeric and string values between positions given by paired index arrays. Each out
     * array must have at least as many entries as its in array.
     */
    class FeatureHandler extends AbstractDRTask {

        private static final long serialVersionUID = 6882110019L;


        // input parameters:
        private int[] in_double_idx;
        private int[] out_double_idx;
        private int[] in_string_idx;
        private int[] out_string_idx;

        public FeatureHandler() {
        }

        public void readParameters(DRDataInputStream dr) throws Exception {
            validatedSerialVersionUID(serialVersionUID, dr);
            in_double_idx = readIntArray(dr, -1);
            out_double_idx = readIntArray(dr, -1);
            in_string_idx = readIntArray(dr, -1);
            out_string_idx = readIntArray(dr, -1);
            // The stream is closed here, so these parameters must be the last thing read from it.
            dr.close();
        }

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
     * Turns one text column into term weights added to a sparse output, starting at column
     * out_idx. Columns come either from hashing or from a vocabulary, then are reweighted and
     * optionally normalised.
     */
    class TextVectorizer extends AbstractDRTask implements Transformer {


        private static final long serialVersionUID = 6882110053L;


        // tokenizer
        final Pattern WORD_TOKENIZER_PATTERN = Pattern.compile("[\\pL\\pN\\_]{2,}");
        final Pattern CHAR_PREPROCESSING_PATTERN = Pattern.compile("[^a-zA-Z0-9]");
        final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s\\s+");

        // input parameters:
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
        private short analyzer;
        private boolean use_hashing;
        private boolean use_delta;
        private boolean use_bns;
        private boolean use_idf;
        private boolean use_cpp;

        private double[] idf;
        private double[] delta_tfidf;
        private double[] bns;
        /**
         * vocab maps a token to its column offset from out_idx; stopwords is used as a set, and
         * every value stored in it is 1.
         */
        private StrIntHashMap vocab;
        private StrIntHashMap stopwords;

        private transient Method token_handler;
        private transient Method analyzer_handler;


        public TextVectorizer() {
        }

        /**
         * Each optional weight array is preceded by a flag, and a null array means the flag was
         * false. The vocab and stopword counts come before their entries.
         */
        public void readParameters(DRDataInputStream dr) throws Exception {

            validatedSerialVersionUID(serialVersionUID, dr);
            single_precision = dr.readBoolean();
            in_idx = dr.readInt();
            out_idx = dr.readInt();
            lowercase = dr.readBoolean();
            binary = dr.readBoolean();
            ngram_range = new int[2];
            ngram_range[0] = dr.readInt();
            ngram_range[1] = dr.readInt();
            norm = dr.readShort();
            sublinear_tf = dr.readBoolean();
            non_negative = dr.readBoolean();
            n_features = dr.readInt();
            analyzer = dr.readShort();
            use_hashing = dr.readBoolean();
            use_cpp = dr.readBoolean();

            use_idf = dr.readBoolean();
            if (use_idf) {
                idf = readDoubleArray(dr, -1);
            } else {
                idf = null;
            }

            use_delta = dr.readBoolean();
            if (use_delta) {
                delta_tfidf = readDoubleArray(dr, -1);
            } else {
                delta_tfidf = null;
            }

            use_bns = dr.readBoolean();
            if (use_bns) {
                bns = readDoubleArray(dr, -1);
            } else {
                bns = null;
            }

            String key;
            int n; // vocab and stopwords length

            vocab = new StrIntHashMap();
            n = dr.readInt();
            for (int i = 0; i < n; i++) {
                key = dr.readString();
                vocab.put(key, dr.readInt());
            }

            stopwords = new StrIntHashMap();
            n = dr.readInt();
            for (int i = 0; i < n; i++) {
                key = dr.readString();
                stopwords.put(key, 1);
            }

            set_handlers();
        }

        /**
         * The Method fields are transient, so after Java deserialization they must be rebuilt, or
         * transform would fail on a null handler.
         */
        private void readObject(ObjectInputStream in)
                throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            try {
                set_handlers();
            } catch (Exception excp) {
                throw new IOException(excp.toString());
            }
        }

        /**
         * Chooses the handlers by method name. Hashing uses the stopword variant only when there
         * are stopwords; otherwise tokens are looked up in vocab. Analyzer code 1 means character
         * n-grams, and any other value means word n-grams.
         */
        private void set_handlers() throws Exception {

            if (use_hashing) {
                if (stopwords.size() > 0) {
                    token_handler = this.getClass().getDeclaredMethod(
                            "hash_transform_with_stopwords", String.class, DoubleArray.class);
                } else {
                    token_handler = this.getClass().getDeclaredMethod(
                            "hash_transform", String.class, DoubleArray.class);
                }
            } else {
                token_handler = this.getClass().getDeclaredMethod(
                        "vocab_lookup", String.class, DoubleArray.class);
            }

            switch (analyzer) {
                case 1:
                    analyzer_handler = this.getClass().getDeclaredMethod(
                            "analyze_chars", String.class, DoubleArray.class);
                    break;
                default:
                    analyzer_handler = this.getClass().getDeclaredMethod(
                            "analyze_words", String.class, DoubleArray.class);
                    break;
            }
        }

        /**
         * Example: mmh = -7 with n_features 10 adds -1.0 to column out_idx + 7, so colliding
         * tokens with opposite signs tend to cancel.
         */
        private void hash_transform(String token, DoubleArray v) throws Exception {
            int mmh = murmurhash3_x86_32(token, 0, token.length(), 0);
            // the sign of the hash gives the sign of the increment
            v.add(out_idx + Math.abs(mmh) % n_features, ((mmh >= 0) ? 1.0 : -1.0));
        }

        private void hash_transform_with_stopwords(String token, DoubleArray v) throws Exception {
            if (stopwords.containsKey(token)) return;
            hash_transform(token, v);
        }

        /**
         * Tokens missing from vocab are skipped, and repeated tokens add up to raw counts.
         */
        private void vocab_lookup(String token, DoubleArray v) {
            if (vocab.containsKey(token)) {
                v.add(out_idx + vocab.get(token), 1.0);
            }
        }

        private void analyze_words(String x, DoubleArray v) throws Exception {
            Matcher m = WORD_TOKENIZER_PATTERN.matcher(x);
            List<String> tokens = new ArrayList<String>();
            while (m.find()) {
                tokens.add(m.group());
            }

            for (int i = 0; i < tokens.size(); i++) {
                String ngram = tokens.get(i);
                // Each n-gram grows one token at a time and is emitted only once it has at least
                // ngram_range[0] tokens. For "red big cat" with range (1, 2) the emitted n-grams
                // are "red", "red big", "big", "big cat" and "cat".
                for (int j = 0; j < Math.min(ngram_range[1], tokens.size() - i); j++) {
                    if (j > 0) ngram = ngram + ' ' + tokens.get(i + j);
                    if (j < ngram_range[0] - 1) continue;
                    token_handler.invoke(this, ngram, v);
                }
            }
        }

        /**
         * Emits every substring with a length from ngram_range[0] to ngram_range[1]. For "abc"
         * with range (2, 3) these are "ab", "abc" and "bc".
         */
        private void analyze_chars(String x, DoubleArray v) throws Exception {
            Matcher m = WHITESPACE_PATTERN.matcher(x);
            x = m.replaceAll(" ");
            for (int i = 0; i < x.length(); i++) {
                for (int j = ngram_range[0]; j <= Math.min(ngram_range[1], x.length() - i); j++) {
                    token_handler.invoke(this, x.substring(i, i + j), v);
                }
            }
        }

        public void transform(BaseDataStructure input, BaseDataStructure output) throws
                Exception {
            int start_pos = 0;
            String I_with_dot_above = new String(Character.toChars(304));
            String x = input.s[in_idx];
            // An empty text is replaced by the literal token "nan" and is not lowercased or
            // preprocessed.
            if (x.isEmpty()) {
                x = "nan";
            } else if (analyzer == 1) { // char analyzer
                if (use_cpp) {
                    Matcher m = CHAR_PREPROCESSING_PATTERN.matcher(x);
                    x = m.replaceAll(" ");
                } else if (lowercase) {
                    x = x.replace(I_with_dot_above, "i");
                    x = x.toLowerCase();

                }
            } else if (lowercase) {
                x = x.replace(I_with_dot_above, "i");
                x = x.toLowerCase();

            }

            analyzer_handler.invoke(this, x, output.d);
            // output.d must be sparse here, or this cast throws. The stored column indices are
            // sorted so that this vectorizer's entries can be found by position.
            int[] ids = ((SparseDoubleArray) output.d).getColIndices();
            Arrays.sort(ids);

            // Find start pos: first id belonging to this vectorizer's output
            start_pos = ids.length;
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] >= out_idx) {
                     start_pos = i;
                     break;
                }
            }

            // The steps run in a fixed order: sign removal, binary, sublinear tf, then the idf,
            // delta and bns factors. A count of 3 with sublinear_tf and idf 2 gives (ln 3 + 1) * 2
            // ≈ 4.197.
            for (int i = start_pos; i < ids.length; i++) {
                int custom_id = ids[i] - out_idx;
                double val = output.d.get(ids[i]);
                if (non_negative && val<0.0) val = -val;
                if (binary && (val != 0.0)) val = 1.0;
                if (sublinear_tf && (val > 0)) val = Math.log(val) + 1;
                if (use_idf) val *= idf[custom_id];
                if (use_delta) val *= delta_tfidf[custom_id];
                if (use_bns) val *= bns[custom_id];
                output.d.set(ids[i], val);
            }

            // A norm of 1 divides by the sum of absolute values, and any other positive norm
            // divides by the Euclidean length. Values 3 and 4 become 0.6 and 0.8 under L2. A zero
            // magnitude is left alone to avoid dividing by zero.
            if (norm > 0) {
                double magnitude = 0.0;
                if (norm == 1) {
                    for (int i = start_pos; i < ids.length; i++) {
                        magnitude += Math.abs(output.d.get(ids[i]));
                    }
                } else {
                    for (int i = start_pos; i < ids.length; i++) {
                        magnitude += Math.pow(output.d.get(ids[i]), 2);
                    }
                    magnitude = Math.sqrt(magnitude);
                }

                if (magnitude > 0.0) {
                    for (int i = start_pos; i < ids.length; i++) {
                        output.d.set(ids[i], output.d.get(ids[i]) / magnitude);
                    }
                }
            }

            // Each weight is rounded to float precision while still stored as a double.
            if (single_precision) {

                for (int i = start_pos; i < ids.length; i++) {
                    output.d.set(ids[i], (float) output.d.get(ids[i]));
                }
            }
            return;
        }
    }

    class Linear extends BaseEstimator {

        private static final long serialVersionUID = 6882110027L;


        private short loss;
        private double tweedie_p;
        private double intercept;
        private double intercept_scaling;
        private DoubleArray coefficients;


        public Linear() {
        }

        /**
         * The intercept_scaling value comes last, after the count-prefixed coefficients. Zero
         * coefficients are not written into the dense array.
         */
        public void readParameters(DRDataInputStream dr) throws Exception {
            validatedSerialVersionUID(serialVersionUID, dr);
            loss = dr.readShort();

            tweedie_p = Double.longBitsToDouble(dr.readLong());
            intercept = Double.longBitsToDouble(dr.readLong());

            int size = dr.readInt();
            coefficients = new DenseDoubleArray(size);
            double value;
            for (int i = 0; i < size; i++) {
                value = Double.longBitsToDouble(dr.readLong());
                if (value != 0.0) {
                    coefficients.set(i, value);
                }
            }

            intercept_scaling = Double.longBitsToDouble(dr.readLong());
        }

        public int get_input_size() {
            return coefficients.size();
        }

        /**
         * The margin leaves out input.offset and the link function, which predict applies.
         */
        public double predict_margin(BaseDataStructure input) throws Exception {
            return (intercept * intercept_scaling + input.d.dot(coefficients));
        }

        public double predict(BaseDataStructure input) throws Exception {
            double ret = intercept * intercept_scaling + input.d.dot(coefficients) + input.offset;
            switch (loss) {
                // Loss 1 applies the logistic link. Loss 2 clips to [-1, 1] and maps the result to
                // [0, 1], so 0.4 gives 0.7. Losses 4 and 5 exponentiate after capping at 700,
                // which keeps exp below double overflow.
                case 1: ret = logistic(ret);
                    break;
                case 2: ret = 0.5*(Math.min(1.0, Math.max(-1.0, ret))+1.0);
                    break;
                case 4:
                case 5:
                    if (ret > 700.0) ret = 700.0;
                    ret = Math.exp(ret);
                    break;
                default: // no transformation
            }
            return ret;
        }
    }

    class PTM2 extends AbstractDRTask implements Transformer {

        private static final long serialVersionUID = 6882110042L;

        private TextVectorizer[] vectorizers;

        public PTM2() {
        }

        /**
         * The vectorizer count comes first, then each vectorizer's parameters read back to back
         * from the same stream.
         */
        public void readParameters(DRDataInputStream ps) throws Exception {
            validatedSerialVersionUID(serialVersionUID, ps);
            int tsize = ps.readInt();

            vectorizers = new TextVectorizer[tsize];
            for (int i = 0; i < tsize; i++) {
                vectorizers[i] = new TextVectorizer();
                vectorizers[i].readParameters(ps);
            }
        }

        public void transform(BaseDataStructure input, BaseDataStructure output)
                throws Exception {
            // The output is cleared once, before any vectorizer runs, so the vectorizers add to
            // one shared vector, each starting at its own out_idx.
            output.d.zero();
            for (int i = 0; i < vectorizers.length; i++) {
                vectorizers[i].transform(input, output);
            }
        }
    }

}
