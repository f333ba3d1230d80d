package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b83;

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
 * Base class for other Vertices
 * Contains common utility functions and base model classes
 */
class BaseVertex implements Serializable {
    /**
     * Checked when Java serialization restores a BaseVertex, so changing it makes previously
     * serialized instances unreadable.
     */
    private static final long serialVersionUID = 6882110001L;

    BaseVertex[] subtasks = null;
    Object[] submodels = null;

    /**
     * Does nothing here; run delegates to it, so subclasses put their work in this method.
     */
    protected void execute(BaseDataStructure in, BaseDataStructure out ) throws Exception {
    }

    public void run(BaseDataStructure in, BaseDataStructure out )throws Exception {
        execute(in,out);
    }

    /**
     * this class is extended by all the estimators
     */
    abstract class BaseEstimator extends AbstractDRTask implements Estimator {
        public abstract double predict( BaseDataStructure in ) throws Exception;

        public double predict_margin(BaseDataStructure in) throws Exception{
            return predict(in);
        }

        public double predict_proba(BaseDataStructure in) throws Exception{
            return predict(in);
        }

        /**
         * Returns a single-element array whatever n_classes is, so callers reading more than index
         * 0 need an estimator that overrides this.
         */
        public double[] predict_multi(BaseDataStructure in, int n_classes) throws Exception{
            double[] scores = new double[1];
            scores[0] = predict(in);
            return scores;
        }
    }

    /**
     * This class implements the Modeler interface
     * It can be extended by any other modelers
     */
    class BaseModeler extends AbstractDRTask implements Modeler {
        private static final long serialVersionUID = 6882110062L;
        /**
         * number of output dimensions
         * negative when no estimator is attached
         */
        int scores_dims;
        /**
         * indicates modeler type (classification or regression)
         */
        boolean classification;
        /**
         * indicates whether to take log of the exposure column
         */
        boolean add_exposure;
        /**
         * indicates whether to put limits on the offset to stop exps from exploding
         */
        boolean clip_offset;
        boolean predictions_to_boost;
        /**
         * Selected columns to use for the model,
         * an empty array means all columns
         */
        int[] use_cols;
        /**
         * Columns selected by the feature selection process
         */
        int[] feature_selection_cols;
        /**
         * upper bound of the target variable
         */
        double right_cens;
        /**
         * lower bound of the target variable
         */
        double left_cens;
        Estimator estimator;

        public BaseModeler(){
        }

        /**
         * Fields are read in a fixed order that must match the writer exactly; reordering any read
         * shifts every later value.
         */
        public void readParameters(DRDataInputStream dis) throws Exception {
            validatedSerialVersionUID(serialVersionUID,dis);
            add_exposure = dis.readBoolean();
            clip_offset = dis.readBoolean();
            use_cols = readIntArray(dis,-1);
            left_cens = dis.readDouble();
            right_cens = dis.readDouble();
            predictions_to_boost = dis.readBoolean();
            feature_selection_cols = readIntArray(dis, -1);
            // A negative value means no estimator follows in the stream, and classification stays
            // false.
            scores_dims = dis.readInt();

            if(scores_dims>=0) {
                classification = dis.readBoolean();

                /** get the class name of the parent, which is assumed to always be BaseVertex */
                Class<?> parent_cls = Class.forName(getClass().getPackage().getName()+".BaseVertex");
                // The estimator is a non-static inner class, so a BaseVertex instance is needed as
                // the outer object for its constructor.
                Object parent_instance = parent_cls.newInstance();
                String estClassname = dis.readString();
                /** get the class name of the estimator, which is always inner class of BaseVertex */
                Class<?> cls = Class.forName(this.getClass().getPackage().getName()+".BaseVertex$" + estClassname);
                /** get the estimator constructor and instantiate this inner class */
                estimator = (Estimator) cls.getDeclaredConstructor(parent_cls).newInstance(parent_instance);

                /** recursively call readParameters on the estimator */
                ((AbstractDRTask)estimator).readParameters(dis);
            } else {
                // Replaces the already read use_cols, so a model without an estimator never
                // selects columns in initialize_input.
                use_cols = new int[0];
            }
        }

        /**
         * Mutates its argument; callers pass the copy from prep_apply so the caller's input stays
         * untouched.
         */
        void initialize_input(BaseDataStructure in) {
            if(add_exposure) {
                // Runs before clipping, so the clip also bounds the exposure term; an exposure of
                // 0 gives a log of negative infinity, which the clip turns into -19.
                in.offset += Math.log(in.exposure);
            }

            if(clip_offset) {
                // Keeps the offset in [-19, 19] so a later exp stays finite, e.g. an offset of 25
                // becomes 19.
                in.offset = Math.max(Math.min(in.offset, 19.0), -19.0);
            }

            // An empty use_cols leaves in.d unchanged, meaning all columns are used.
            if (use_cols.length>0) {
                /** keep the input's storage kind for the selected columns */
                DoubleArray selected_input;
                if (in.d instanceof SparseDoubleArray){
                        selected_input = new SparseDoubleArray(use_cols.length);
                } else {
                    selected_input = new DenseDoubleArray(use_cols.length);
                }
                for (int i=0; i < use_cols.length; i++ )
                    selected_input.set(i, in.d.get(use_cols[i]));
                in.d = selected_input;
            }
        }

        /**
         * The input's class must have an accessible no-argument constructor or this throws.
         */
        BaseDataStructure prep_apply(BaseDataStructure in) throws Exception {
            /** avoid modifying input */
            BaseDataStructure copy = (BaseDataStructure) in.getClass().newInstance();
            copy.copy(in);
            return copy;
        }

        /**
         * A NaN bound means that side is unbounded; the right bound is applied first, so with left
         * above right the left bound wins.
         */
        private double cap_prediction(double value){
            if (!Double.isNaN(right_cens))
                value = Math.min(right_cens, value);
            if (!Double.isNaN(left_cens))
                value = Math.max(left_cens, value);
            return value;
        }

        @Override
        public void predict(BaseDataStructure in, BaseDataStructure out) throws Exception{
            in = prep_apply(in);
            initialize_input(in);

            // In boost mode the result goes to out.predictions_to_boost and out.d is not written.
            if (predictions_to_boost) {
                if (classification)
                    out.predictions_to_boost = cap_prediction(estimator.predict_proba(in));
                else
                    out.predictions_to_boost = cap_prediction(estimator.predict(in));
            } else {
                // Classification is checked first, so a classifier always writes one probability
                // even when scores_dims is above 2.
                if (classification)
                    out.d.set(0, cap_prediction(estimator.predict_proba(in)));
                else if (scores_dims > 2) {
                    double[] scores = estimator.predict_multi(in, scores_dims);
                    // Loops over out.d.size(), so scores must hold at least that many values and
                    // out.d must be sized to match.
                    for (int i = 0; i < out.d.size(); ++i)
                        out.d.set(i, cap_prediction(scores[i]));
                } else
                    out.d.set(0, cap_prediction(estimator.predict(in)));
            }
        }

        @Override
        public void predict_margin(BaseDataStructure in, BaseDataStructure out) throws Exception{
            in = prep_apply(in);
            initialize_input(in);

            // Margins are not capped by cap_prediction, unlike the values written by predict.
            if (predictions_to_boost){
                // Zeroes the main output so only predictions_to_boost carries the margin.
                out.d.set(0,0.0);
                out.predictions_to_boost = estimator.predict_margin(in);
            } else {
                out.d.set(0, estimator.predict_margin(in));
            }
        }

        @Override
        public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {
            // Writes nothing when no feature selection happened, even if use_cols is set.
            if (feature_selection_cols.length == 0)
                return; // nothing to write

            // use_cols takes priority over feature_selection_cols whenever it is non-empty.
            int[] selected_features = (use_cols.length>0) ? use_cols : feature_selection_cols;
            for (int i=0; i < selected_features.length; i++)
                out.d.set(i, in.d.get(selected_features[i]));
        }
    }

    /**
     * implementation of the Linear estimator
     */
    class Linear extends BaseEstimator {
        private static final long serialVersionUID = 6882110027L;

        /**
         * Selects the link applied in predict; any code other than 1, 2, 4 or 5 leaves the linear
         * score unchanged.
         */
        private short loss;
        private double intercept;
        private double intercept_scaling;
        private DoubleArray coefficients;
        private double tweedie_p;

        public Linear(){
        }


        public void readParameters(DRDataInputStream dis) throws Exception {
            validatedSerialVersionUID(serialVersionUID,dis);
            loss = dis.readShort();
            // The double fields are read as raw IEEE 754 bits, matching readDoubleArray.
            tweedie_p = Double.longBitsToDouble(dis.readLong());
            intercept = Double.longBitsToDouble(dis.readLong());
            int num_coeffs = dis.readInt();

            //Let the loaded coefficients array be dense; only non-zero values are set.
            coefficients = new DenseDoubleArray(num_coeffs);
            for (int i = 0; i < num_coeffs; i++) {
                double v = Double.longBitsToDouble(dis.readLong());
                if (v != 0.0) coefficients.set(i,v);
            }
            intercept_scaling = Double.longBitsToDouble(dis.readLong());
        }

        public int get_input_size() {
            return coefficients.size();
        }

        /**
         * Unlike predict, the margin leaves out in.offset and applies no link.
         */
        public double predict_margin(BaseDataStructure in) throws Exception {
            return this.intercept*this.intercept_scaling + in.d.dot(this.coefficients);
        }

        @Override
        public double predict(BaseDataStructure in) throws Exception {
            double s = this.intercept*this.intercept_scaling + in.d.dot(this.coefficients);
            s += in.offset;

            switch ((int) loss) {
                case 1: // logistic link
                    s = logistic(s);
                    break;
                // With loss 2, for example, a score of 0.4 gives (1 + 0.4) / 2 = 0.7, and 3.0 is
                // clipped to 1 and gives 1.0.
                case 2: // clip to [-1, 1] and rescale to [0, 1]
                    s = (1.0 + Math.min(1.0, Math.max(-1.0, s)))/2.0;
                    break;
                case 4:
                case 5: // log link
                    // exp(700) is near 1e304, just below the double maximum; larger arguments
                    // overflow to infinity.
                    if (s > 700.0) {
                        // handle possible exp overflow
                        s = 700.0;
                    }

                    s = Math.exp(s);
                    break;
            }
            return s;
        }

    }

    /** static helpers */
    static int[] readIntArray(DataInput in, int len) throws IOException {
        if(len==-1)
            len = in.readInt();
        int[] out = new int[len];
        for(int i=0;i<len;i++)
            out[i] = in.readInt();
        return out;
    }

    static short[] readShortArray(DataInput in, int len) throws IOException {
        if(len==-1)
            len = in.readInt();
        short[] out = new short[len];
        for(int i=0;i<len;i++)
            out[i] = in.readShort();
        return out;
    }

    static double[] readDoubleArray(DataInput in, int len) throws IOException {
        if(len==-1)
            len = in.readInt();
        double[] out = new double[len];
        for(int i=0;i<len;i++)
            out[i] = Double.longBitsToDouble(in.readLong());
        return out;
    }

    static float[] readFloatArray(DataInput in, int len) throws IOException {
        if(len==-1)
            len = in.readInt();
        float[] out = new float[len];
        for(int i=0;i<len;i++)
            out[i] = Float.intBitsToFloat(in.readInt());
        return out;
    }


    class StrIntHashMap extends HashMap<String, Integer> {
    }

    /**
     * Returns replacement when the key is absent or maps to null.
     */
    public static int lookUpStrIntHashMap(StrIntHashMap map, String key, int replacement) {
        Integer value;
        value = map.get(key);
        if (value == null) value = replacement;
        return value;
    }

    /**
     * Generate Tf-Idf term matrix based on the term frequency
     */
    class TextVectorizer extends AbstractDRTask implements Transformer {
        /**
         * Word tokens are runs of two or more letters, digits or underscores, so single-character
         * words are never produced.
         */
        final Pattern WORD_TOKENIZER_PATTERN = Pattern.compile("[\\pL\\pN\\_]{2,}");
        final Pattern CHAR_PREPROCESSING_PATTERN = Pattern.compile("[^a-zA-Z0-9]");
        /**
         * Matches runs of two or more whitespace characters; analyze_chars collapses each to a
         * single space.
         */
        final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s\\s+");
        private static final long serialVersionUID = 6882110053L;

        private boolean single_precision;
        /// <summary>
        /// the index of the input string column
        /// </summary>
        private int in_idx;
        /// <summary>
        /// the starting column index to be written to in the output dataframe
        /// </summary>
        private int out_idx;
        /// <summary>
        /// convert all characters to lowercase before tokenizing
        /// </summary>
        private boolean lowercase;
        /// <summary>
        /// if True, all non zero counts are set to 1
        /// </summary>
        private boolean binary;
        /// <summary>
        /// 2-tuple containing the inclusive (lower, upper) bounds of the word n-values
        /// to be extracted. For example, (1, 3) means unigrams, bigrams, and trigrams.
        /// </summary>
        private int[] ngram_range;
        /// <summary>
        /// normalization technique performed on the term-frequency vector of the tokens
        /// in a document. Is one of {none,L1,L2}.
        /// </summary>
        private short norm; // 0 = None, 1 = L1, 2 = L2
        /// <summary>
        /// applies 1+ln(f(t,d)) to non-zero term frequency f(t,d)
        /// </summary>
        private boolean sublinear_tf;
        /// <summary>
        /// forces absolute value on negative term frequencies in the tf-idf matrix.
        /// This may be required if weighting is used which can produce negative numbers.
        /// </summary> 
        private boolean non_negative;     
        /// <summary>
        /// Number of features to use in the hashing vectorizer.
        /// </summary>
        private int n_features;
        /// <summary>
        /// Values are 0 = word-level analysis, 1 = char-level analysis
        /// </summary>
        private short analyzer;
        /// <summary>
        /// The text transformations to use (hashing vs vocab lookup)
        /// </summary>
        private boolean use_hashing;
        /// <summary>
        /// Whether to replace non-alphanumeric characters by a single space
        /// </summary>          
        private boolean use_cpp;
        /// <summary>
        /// Whether to normalize tf by smoothed idf
        /// </summary>
        private boolean use_idf;
        /// <summary>
        /// Smoothed inverse document frequency vector
        /// </summary>
        private double[] idf;                   
        /// <summary>
        /// Whether to normalize tf by the delta tfidf vector
        /// </summary>
        private boolean use_delta; 
        /// <summary>
        /// Delta tfidf vector corresponding to the binary class labels
        /// </summary> 
        private double [] delta_tfidf;               
        /// <summary>
        /// Whether to normalize tf by the bns vector
        /// </summary>
        private boolean use_bns;
        /// <summary>
        /// bns vector corresponding to the binary class labels
        /// 
        /// The BNS score `Z` for a feature is computed as:
        /// `Z = norm.ppf(tpr) - norm.ppf(fpr)`
        /// where tpr denotes the true positive rate for that feature, and fpr is false postive rate.
        /// Intuitively, the BNS score assigns high weights to features found wither exclusively
        /// in the positive or negative class, but low weights to features having equal probability
        /// of belonging to either class.
        /// </summary> 
        private double[] bns;   
        /// <summary>
        /// Lookup scheme from token strings to token indices for vocab-based
        /// tokenization
        /// </summary>
        private StrIntHashMap vocab;
        /// <summary>
        /// Optional set of stopwords which should be excluded in hashing
        /// vectorizer
        /// </summary>
        private StrIntHashMap stopwords;

        /// <summary>
        // Handlers resolved once after the parameters are loaded, so the
        // per-token control flow does not need to branch again.
        /// </summary>
        private transient Method token_handler;
        /**
         * Both handlers are transient and must be rebuilt after readParameters or Java
         * deserialization, or transform fails.
         */
        private transient Method analyzer_handler;

        public TextVectorizer() {

        }

        public void readParameters(DRDataInputStream dis) throws Exception {
            validatedSerialVersionUID(serialVersionUID,dis);
            single_precision = dis.readBoolean();
            in_idx = dis.readInt();

            out_idx = dis.readInt();
            lowercase = dis.readBoolean();
            binary = dis.readBoolean();
            // Both bounds of ngram_range are inclusive.
            ngram_range = new int[2];
            ngram_range[0] = dis.readInt();
            ngram_range[1] = dis.readInt();
            norm = dis.readShort();
            sublinear_tf = dis.readBoolean();
            non_negative = dis.readBoolean();
            n_features = dis.readInt();
            analyzer = dis.readShort();
            use_hashing = dis.readBoolean();
            use_cpp = dis.readBoolean();
            use_idf = dis.readBoolean();
            if (use_idf){
                idf = readDoubleArray(dis,-1);
            } else { idf = null; }

            use_delta = dis.readBoolean();
            if (use_delta){
                delta_tfidf = readDoubleArray(dis,-1);
            } else { delta_tfidf = null; }

            use_bns = dis.readBoolean();
            if (use_bns){
                bns  = readDoubleArray(dis,-1);
            } else { bns = null; }

            vocab = new StrIntHashMap();
            // Each vocab entry maps a token to its offset from out_idx, the column it counts into.
            int vocab_size = dis.readInt();
            for (int i=0;i<vocab_size;i++){
                String key = dis.readString();
                int value = dis.readInt();
                vocab.put(key,value);
            }

            stopwords = new StrIntHashMap();
            int stopwords_size = dis.readInt();
            for (int i=0;i<stopwords_size;i++) {
                String key = dis.readString();
                // Only key presence matters for stopwords, so the value is a placeholder.
                stopwords.put(key,1);
            }

            // Runs last because it depends on use_hashing, stopwords and analyzer, all of which
            // must be read first.
            set_handlers();
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            // Methods are not serializable, which is why the handlers are transient and rebuilt
            // here.
            in.defaultReadObject(); // push in the fields declared in our class which inherit serializable
            try {
                set_handlers(); // now, reset the Method objects which are the transient fields
            }
            catch (Exception e){
                // Wrapped because readObject may throw only IOException or ClassNotFoundException.
                throw new IOException(e.toString());
            }
        }

        private void set_handlers() throws Exception {
            if (use_hashing) {
                // Stopword filtering applies only with hashing; vocab lookup drops any token not
                // in vocab instead.
                if (this.stopwords.size() > 0)
                    token_handler = this.getClass().getDeclaredMethod("hash_transform_with_stopwords", String.class, DoubleArray.class);
                else
                    token_handler = this.getClass().getDeclaredMethod("hash_transform", String.class, DoubleArray.class);
            }
            else{
                token_handler = this.getClass().getDeclaredMethod("vocab_lookup", String.class, DoubleArray.class);
            }
            switch (analyzer) {
                case 1:
                    analyzer_handler = this.getClass().getDeclaredMethod("analyze_chars", String.class, DoubleArray.class);
                    break;
                case 0:
                // Any analyzer code other than 1 falls back to word analysis.
                default:
                    analyzer_handler = this.getClass().getDeclaredMethod("analyze_words", String.class, DoubleArray.class);
            }
        }

        /// <summary>
        // Deterministically hash the string using MurmurHash3 and insert at the designated column of the dataframe
        /// </summary>
        /// <param name="token"></param>
        /// <param name="d"></param>
        private void hash_transform(String token, DoubleArray d) throws Exception {
            int h = murmurhash3_x86_32(token, 0, token.length(), 0);
            // The column is out_idx plus |h| mod n_features and the sign of h gives +1 or -1, so
            // collisions can cancel; for h = Integer.MIN_VALUE, Math.abs stays negative.
            d.add(out_idx + Math.abs(h) % n_features, (h >= 0)? 1.0 : -1.0);
        }

        private void hash_transform_with_stopwords(String token, DoubleArray d) throws Exception  {
            if (stopwords.containsKey(token))
                return;
            this.hash_transform(token, d);
        }

        /**
         * Tokens not in vocab add nothing.
         */
        private void vocab_lookup(String token, DoubleArray d){
            if (this.vocab.containsKey(token)) {
                d.add(out_idx + this.vocab.get(token), 1.0);
            }
        }

        private void analyze_words(String text, DoubleArray d) throws Exception {
            Matcher m = WORD_TOKENIZER_PATTERN.matcher(text);
            List<String> tokens = new ArrayList<String>();
            while (m.find()) {
                tokens.add(m.group());
            }

            for (int i = 0; i < tokens.size(); i++) {
                String token = tokens.get(i);
                // Token i is extended one word at a time, and only lengths from ngram_range[0] to
                // ngram_range[1] are emitted; with range (1, 2) and "aa bb", this emits "aa", "aa
                // bb" and "bb".
                for (int j = 0; j < Math.min(ngram_range[1], tokens.size() - i); j++) {
                    if (j > 0)
                        token += " " + tokens.get(i + j);
                    if (j >= ngram_range[0] - 1) {
                        token_handler.invoke(this, token, d);
                    }
                }
            }
        }

        private void analyze_chars(String text, DoubleArray d) throws Exception {
            text = WHITESPACE_PATTERN.matcher(text).replaceAll(" ");
            for (int i = 0; i < text.length(); i++) {
                // A range lower bound of 0 would emit empty substrings as tokens.
                for (int j = ngram_range[0]; j <= Math.min(ngram_range[1], text.length() - i); j++) {
                    token_handler.invoke(this, text.substring(i, i + j), d);
                }
            }
        }

        @Override
        public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {
            String turkey_i = new String(Character.toChars(304));
            String text = in.s[in_idx];
            // Empty text is analyzed as the literal token "nan".
            if (text.isEmpty())
                text = "nan";
            else if (analyzer == 1) { // character analyzer
                if (use_cpp) {
                    // replace non-alphanumeric characters by a single space in text
                    text = CHAR_PREPROCESSING_PATTERN.matcher(text).replaceAll(" ");
                } else if (lowercase) {
                    text = text.replace(turkey_i, "i").toLowerCase();
                }
            } else if (lowercase) {
                text = text.replace(turkey_i, "i").toLowerCase();
            }

            // tokenization/sum phase
            analyzer_handler.invoke(this, text, out.d);
            // The output must be sparse, or this cast throws.
            SparseDoubleArray d = (SparseDoubleArray) out.d;
            int[] colIdx = d.getColIndices();
            // Sorting lets the scan find the first column at or above out_idx; lower columns
            // belong to earlier vectorizers sharing this output.
            Arrays.sort(colIdx);

            int startIdx = colIdx.length;
            int i, idx;
            double v;
            for (i=0;i<colIdx.length;i++) {
                // Columns past this vectorizer's range are not bounded, so a later vectorizer's
                // columns are also scaled if present.
                if (colIdx[i] >= out_idx) {
                    startIdx = i;
                    break;
                }
            }

            // term frequency transformations phase
            for (i = startIdx; i < colIdx.length; i++){
                idx = colIdx[i] - out_idx;
                v = out.d.get(colIdx[i]);
                // Applied in a fixed order: abs, binary, sublinear, then idf, delta and bns
                // weights; reordering changes the results.
                if (non_negative && v < 0.0){
                    v = -v;
                }
                if (binary && v != 0.0) {
                    v = 1.0;
                }
                // With sublinear tf, for example, a count of 3 becomes ln 3 + 1 ≈ 2.10 and a count
                // of 1 stays 1.
                if (sublinear_tf && v > 0.0) {
                    v = Math.log(v) + 1;
                }
                if (use_idf) {
                    v *= this.idf[idx];
                }
                if (use_delta) {
                    v *= this.delta_tfidf[idx];
                }
                if (use_bns) {
                    v *= this.bns[idx];
                }
                out.d.set(colIdx[i],v);
            }

            // normalization phase
            if (this.norm > 0) {
                double norm = 0.0;
                if (this.norm == 1) { // L1 Norm
                    for (i = startIdx; i < colIdx.length; i++) {
                        norm += Math.abs(out.d.get(colIdx[i]));
                    }
                } else { // L2 Norm
                    for (i = startIdx; i < colIdx.length; i++) {
                        norm += Math.pow(out.d.get(colIdx[i]),2);
                    }
                    norm = Math.sqrt(norm);
                }

                // update the norm of the row
                if (norm > 0.0) {
                    for (i = startIdx; i < colIdx.length; i++) {
                        out.d.set(colIdx[i],out.d.get(colIdx[i])/norm);
                    }
                }
            }

            // Cast to float if single_precision.
            if (single_precision) {
                for (i = startIdx; i < colIdx.length; i++) {
                    out.d.set(colIdx[i],(float) out.d.get(colIdx[i]));
                }
            }
        }
    }

    /**
     * Utility method to get the resource path within the same jar file
     * @return internal path String
     */
    public static String getResourcePath(Object instance, String name) {
        Class clazz = instance.getClass();

        // strip off the package name, but package name is appended with 'com.dorralin.prediction' hence the hardcoded value
        // If using this code to extend the base vertex, please review the value here
        String pkgName = clazz.getPackage().getName().substring(25).replace(".", "/");

        StringBuilder stringBuilder = new StringBuilder();
        String[] parts = new String[]{pkgName, clazz.getSimpleName(), name};
        for (String s : parts) {
            stringBuilder.append("/");
            stringBuilder.append(s);
        }
        return stringBuilder.toString();
    }

    /**
     * The float cast rounds every copied value to single precision when either side uses it.
     */
    static void vec_copy(DoubleArray src, int src_start, DoubleArray dest, int dest_start, int len, boolean src_uses_single_precision, boolean dest_uses_single_precision){
        // as a safeguard, if data is coming from after a single-prec op,
        // truncate after copying
        if (src_uses_single_precision || dest_uses_single_precision)
            for (int i = 0; i < len; i++)
                dest.set(dest_start + i, (float) src.get(src_start + i));
        else
            for (int i = 0; i < len; i++)
                dest.set(dest_start + i, src.get(src_start + i));
    }

    static void vec_copy(DoubleArray src, int src_start, DoubleArray dest, int dest_start, int len){
        vec_copy(src,src_start,dest,dest_start,len,false,false);
    }

    /// <summary>
    /// Transformer that splits column subsets into separate output frames.
    /// The handler is passed a vector of indices to slice into a new output
    /// frame.
    /// </summary>
    class FeatureHandler extends AbstractDRTask{
        private static final long serialVersionUID = 6882110019L;

        // Input and output column indices for the double features
        private int[] in_double_idx, out_double_idx;
        // Input and output column indices for the string features
        private int[] in_string_idx, out_string_idx;

        public FeatureHandler(){
        }

        public void readParameters(DRDataInputStream dis) throws Exception {
            validatedSerialVersionUID(serialVersionUID,dis);
            in_double_idx = readIntArray(dis,-1);
            out_double_idx = readIntArray(dis,-1);
            in_string_idx = readIntArray(dis,-1);
            out_string_idx = readIntArray(dis,-1);
            // Closes the stream, so nothing can be read after this task's parameters.
            dis.close();
        }

        void process(BaseDataStructure in, BaseDataStructure out) {
            int i;
            // Each pair of in and out index arrays is walked by the in array's length, so the out
            // array must be at least that long.
            for (i=0; i < this.in_double_idx.length; i++)
                out.d.set(this.out_double_idx[i], in.d.get(this.in_double_idx[i]));
            for (i=0; i < this.in_string_idx.length; i++)
                out.s[this.out_string_idx[i]] = in.s[this.in_string_idx[i]];
        }
    }

    /// <summary>
    /// Parallel Text Modeling Vertex. This vertex is a wrapper around an array of
    /// TextVectorizers
    /// </summary>
    class PTM2 extends AbstractDRTask implements Transformer {
        private static final long serialVersionUID = 6882110042L;

        /**
         * Text vectorizers applied in sequence
         */
        private TextVectorizer[] vectorizers;

        public PTM2() {

        }

        public void readParameters(DRDataInputStream dis) throws Exception {
            validatedSerialVersionUID(serialVersionUID,dis);
            int len = dis.readInt();
            vectorizers = new TextVectorizer[len];
            for(int i=0;i<len;i++){
                vectorizers[i] = new TextVectorizer();
                vectorizers[i].readParameters(dis);
            }
        }

        /**
         * wrapper around the array of TextVectorizers and iterate over them
         */
        public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {
            // Cleared once here, not per vectorizer, so all vectorizers accumulate into one output
            // without wiping each other's columns.
            out.d.zero();
            for (int i = 0; i < vectorizers.length; i++)
                vectorizers[i].transform(in,out);
        }
    }

    /**
     * Logistic sigmoid function
     */
    public static double logistic(double x) {
        // Same as 1 / (1 + e^-x) but written with tanh, which cannot overflow for large negative
        // x.
        return 0.5 + 0.5 * Math.tanh(0.5 * x);
    }

    /**
     * Logistic sigmoid function in single precision
     */
    public static float logistic(float x) {
        // Math.exp(-x) becomes infinity for very negative x, which still gives 0.
        return 1.0f / (1.0f + (float) Math.exp(-x));
    }

    public static int murmurhash3_x86_32(CharSequence data, int offset, int len, int seed)
    {

        final int c1 = 0xcc9e2d51;
        final int c2 = 0x1b873593;

        int h1 = seed;

        int i, k1 = 0, k2 = 0, shift = 0, bits = 0, c = 0, nBytes = 0; // bytes
        // characters are hashed as their UTF-8 encoding
        for (i = offset, c = offset + len; i < c;) {
            k2 = data.charAt(i++);
            bits = 8;
            if (k2 < 0x80) {}
            else if (k2 < 0x800) {                              // 2-byte characters
                k2 = (0xC0 | (k2 >> 6))
                        | ((0x80 | (k2 & 0x3F)) << 8);
                bits += 8;
            }
            else if (k2 >= 0xD800 && k2 <= 0xDFFF && i < c) {   // 4-byte surrogate pairs
                int low = data.charAt(i++);
                int utf32 = ((k2 - 0xD7C0) << 10) + (low & 0x3ff);
                k2 = (0xFF & (0xF0 | (utf32 >> 18)))
                        | ((0x80 | ((utf32 >> 12) & 0x3F)) << 8)
                        | ((0x80 | ((utf32 >>  6) & 0x3F)) << 16)
                        | ((0x80 | (utf32         & 0x3F)) << 24);
                bits += 24;
            }
            else {                                              // 3-byte characters
                k2 = (0xE0 | (k2 >> 12))
                        | ((0x80 | ((k2 >>  6) & 0x3F)) << 8)
                        | ((0x80 | (k2         & 0x3F)) << 16);
                bits += 16;
            };
            k1 |= (k2 << shift);
            shift += bits;
            if (shift >= 32) {
                k1 *= c1;
                k1 = (k1 << 15) | (k1 >>> 17);
                k1 *= c2;

                h1 ^= k1;
                h1 = (h1 << 13) | (h1 >>> 19); // _rotl(h1, 13);
                h1 = (h1 * 5) + 0xe6546b64;

                shift -= 32;
                if (shift != 0) {
                    // Carries the bytes of this character that did not fit into the finished
                    // block.
                    k1 = (k2 >>> (bits - shift));
                }
                else {
                    k1 = 0;
                }
                nBytes += 4;
            };
        }
        if (shift > 0) {
            // Tail length in bytes is added before the final mix, as MurmurHash3 requires.
            nBytes += shift >> 3;
            k1 *= c1;
            k1 = (k1 << 15) | (k1 >>> 17);
            k1 *= c2;
            h1 ^= k1;
        }
        h1 ^= nBytes;

        h1 ^= h1 >>> 16;
        h1 *= 0x85ebca6b; //2246822507
        h1 ^= h1 >>> 13;
        h1 *= 0xc2b2ae35; //3266489909
        h1 ^= h1 >>> 16;

        return h1;
    }

    /**
     * Rewrites the backing array in place, so for sparse input only stored entries are touched.
     */
    public static void nan_to_num(DoubleArray x, double nan_value, boolean single_precision) {
        double maxf, minf;
        if (single_precision) {
            // Float.MAX_VALUE, so infinities become values that stay finite when cast to float.
            maxf = 3.4028235E38;
            minf = -3.4028235E38;
        } else {
            maxf = Double.MAX_VALUE;
            minf = -Double.MAX_VALUE;
        }
        double data[] = null;
        if (x instanceof SparseDoubleArray)
            data = ((SparseDoubleArray) x).getData();
        else
            data = ((DenseDoubleArray) x).getData();

        for (int i = 0; i < data.length; ++i) {
            if (Double.isNaN(data[i]))
                data[i] = nan_value;
            else if (Double.isInfinite(data[i]))
                data[i] = (data[i] > 0.0) ? maxf : minf;
        }
    }

    public BaseVertex() throws Exception {

    }

    interface Modeler {
        void predict(BaseDataStructure in, BaseDataStructure out) throws Exception;

        void predict_margin(BaseDataStructure in, BaseDataStructure out) throws Exception;

        void transform(BaseDataStructure in, BaseDataStructure out) throws Exception;
    }

    interface Transformer {
        void transform(BaseDataStructure in, BaseDataStructure out) throws Exception;
    }

    interface Estimator {
        double predict(BaseDataStructure in) throws Exception;

        double predict_proba(BaseDataStructure in) throws Exception;

        double[] predict_multi(BaseDataStructure in, int n_classes) throws Exception;

        double predict_margin(BaseDataStructure in) throws Exception;
    }

}
