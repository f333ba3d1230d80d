/*
 * Scores records with inner-class parts that are rebuilt from a binary parameter stream. Each
 * part's readParameters first runs the serial version id step and then reads its fields in a fixed
 * order, so writer and reader must agree field for field. BaseModeler reads its options, then
 * loads an estimator such as Linear by class name and lets it read the rest of the stream. At
 * scoring time, predict copies the input, applies exposure, offset clipping and column selection,
 * asks the estimator for a value and writes the capped result to the output. TextVectorizer and
 * PTM2 turn a text column into weighted sparse counts, FeatureHandler copies chosen cells, and
 * static helpers read length-prefixed arrays, hash strings and replace non-finite values.
 */
package com.dorralin.prediction.dr5a26b9a690db4f1c808e4b80;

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
	

	BaseVertex[] subtasks = null;
	Object[] submodels = null;


	protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {}

	
	/**
	 * Delegates to execute, which does nothing here unless a subclass overrides it.
	 */
	public void run(BaseDataStructure in, BaseDataStructure out) throws Exception {

		execute(in, out);
	}

	
	/**
	 * Subclasses supply predict; the margin, probability and multi-score forms fall back to it,
	 * the last as a one-element array that ignores n_classes.
	 */
	abstract class BaseEstimator extends AbstractDRTask implements Estimator {

		@Override
		public abstract double predict(BaseDataStructure in) throws Exception;

		
		public double predict_margin(BaseDataStructure in) throws Exception {
			return predict(in);
		}

		
		public double predict_proba(BaseDataStructure in) throws Exception {
			return predict(in);
		}
		
		
		public double[] predict_multi(BaseDataStructure in, int n_classes) throws Exception {
			
			double[] scores = new double[1];
			scores[0] = predict(in);
			return scores;
		}
	}
	
	
	class BaseModeler extends AbstractDRTask implements Modeler {

		private static final long serialVersionUID = 6882110062L;
		
		/**
		 * Negative means no estimator follows in the stream; values above 2 select the multi-score
		 * path in predict.
		 */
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

		
		public void readParameters(DRDataInputStream dis) throws Exception {

			// Runs before any field is read; the reads that follow must match the writer's order
			// exactly.
			validatedSerialVersionUID(serialVersionUID, dis);

			// deserialize
			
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
				// The estimator classes are non-static inner classes, so their constructor takes
				// an enclosing BaseVertex, created here by reflection.
				Class parent_cls = Class.forName(getClass().getPackage().getName()+".BaseVertex");
				Object parent_instance = parent_cls.newInstance();
		        String estClassname = dis.readString();
		        // The class name comes from the stream and is resolved as a nested class of
		        // BaseVertex in this package, e.g. Linear becomes BaseVertex$Linear.
		        Class<?> cls = Class.forName(getClass().getPackage().getName()+".BaseVertex$"+estClassname);
		        estimator = (Estimator)cls.getDeclaredConstructor(parent_cls).newInstance(parent_instance);
		        ((AbstractDRTask)estimator).readParameters(dis);
			} else {
				// Without an estimator, column selection is dropped, so transform falls back to
				// feature_selection_cols.
				use_cols = new int[0];
			}
		}

		
		/**
		 * Changes the record in place, so callers pass the copy from prep_apply.
		 */
		void initialize_input(BaseDataStructure in) {

			// Exposure enters as a log term, e.g. offset 0 and exposure 2 give offset 0.693.
			if (add_exposure) in.offset += Math.log(in.exposure);
			// Keeps the offset within [-19, 19], e.g. 25 becomes 19.
			if (clip_offset) in.offset = Math.max(Math.min(in.offset, 19.0), -19.0);
			
			// Builds a narrower array of the same sparse or dense kind, e.g. use_cols {4, 1} gives
			// new slot 0 = old column 4 and new slot 1 = old column 1; an empty use_cols keeps
			// every column.
			if (use_cols.length > 0) {
				DoubleArray selected_input;
				if (in.d instanceof SparseDoubleArray) {
					selected_input = new SparseDoubleArray(use_cols.length);
				} else {
					selected_input = new DenseDoubleArray(use_cols.length);
				}
				
				for (int i=0; i < use_cols.length; i++) {
					selected_input.set(i, in.d.get(use_cols[i]));
				}
				in.d = selected_input;
			}

		}

		
		/**
		 * Returns a fresh instance of the input's own class filled by copy, so offset and column
		 * changes do not reach the caller's object; that class needs a no-argument constructor.
		 */
		BaseDataStructure prep_apply(BaseDataStructure in) throws Exception {

		    BaseDataStructure copy = (BaseDataStructure) in.getClass().newInstance();
		    copy.copy(in);
			return copy;
		}


	    /**
	     * Each bound applies only when it is not NaN, e.g. left 0 and right 1 turn 1.3 into 1.0
	     * and -0.2 into 0.0.
	     */
	    private double cap_prediction(double value) {
	    	
			if (!Double.isNaN(right_cens)) value = Math.min(right_cens, value);
			if (!Double.isNaN(left_cens)) value = Math.max(left_cens, value);
	    	
	    	return value;
	    }

		
		/**
		 * Branch order matters: the boosting flag wins over classification, classification over
		 * multi-score, and plain regression is the fallback.
		 */
		public void predict(BaseDataStructure in, BaseDataStructure out) throws Exception {

			in = prep_apply(in);
			initialize_input(in);

			if (predictions_to_boost) {
				if (classification) {
					out.predictions_to_boost = cap_prediction(estimator.predict_proba(in));
				} else {
					out.predictions_to_boost = cap_prediction(estimator.predict(in));
				}
			} else if (classification) {
				out.d.set(0, cap_prediction(estimator.predict_proba(in)));
			} else if (scores_dims > 2) {
				// Writes one capped score per output slot, so the estimator must return at least
				// out.d.size() scores.
				double[] scores = estimator.predict_multi(in, scores_dims);
				for (int i=0; i < out.d.size(); i++) {
					out.d.set(i, cap_prediction(scores[i]));
				}
			} else {
				out.d.set(0, cap_prediction(estimator.predict(in)));
			}
		}

		
		/**
		 * Writes the raw margin without capping; when boosting, slot 0 is zeroed and the margin
		 * goes to predictions_to_boost instead.
		 */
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

		
		public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {

			// With no feature selection the output is left unchanged.
			if (feature_selection_cols.length == 0) return;

			// use_cols takes precedence when present; each chosen input column is written to
			// consecutive output slots from 0.
			int[] selected_features = use_cols.length > 0 ? use_cols : feature_selection_cols;
			for (int i=0; i < selected_features.length; i++) {
				out.d.set(i, in.d.get(selected_features[i]));
			}
		}
	}

	
	class Linear extends BaseEstimator {

		private static final long serialVersionUID = 6882110027L;

		private short loss;
		private double intercept;
		private double intercept_scaling;

		private DoubleArray coefficients;
		private double tweedie_p;


		public Linear() {
			super();
		}

		
		public void readParameters(DRDataInputStream dis) throws Exception {

			validatedSerialVersionUID(serialVersionUID, dis);

			// deserialize
			
			loss = dis.readShort();
			// Doubles are stored as raw 64-bit patterns and restored bit for bit.
			tweedie_p = Double.longBitsToDouble(dis.readLong());
			intercept = Double.longBitsToDouble(dis.readLong());
			int num_coeffs = dis.readInt();
			coefficients = new DenseDoubleArray(num_coeffs);
			double v;
			for (int i=0; i < num_coeffs; i++) {
				v = Double.longBitsToDouble(dis.readLong());
				// Zero coefficients are not set, leaving those slots at the array's starting
				// value.
				if (v != 0.0) coefficients.set(i, v);
			}
			intercept_scaling = Double.longBitsToDouble(dis.readLong());
		}

		
		public int get_input_size() {

			return coefficients.size();
		}

		
		/**
		 * Linear score without the offset or link function.
		 */
		public double predict_margin(BaseDataStructure in) throws Exception {
			
			return intercept*intercept_scaling + in.d.dot(coefficients);
		}

		
	    public double predict(BaseDataStructure in) throws Exception {
	    	double s = intercept*intercept_scaling + in.d.dot(coefficients);
	    	// Unlike predict_margin, predict adds the record's offset before the link.
	    	s += in.offset;
			
	    	// loss picks the link: 1 logistic, 2 a clipped linear map, 4 and 5 exponential; any
	    	// other code returns the linear score.
	    	switch (loss) {
	    	case 1: // Logistic
				s = logistic(s);
				break;
	    	case 2:
				// Clips s to [-1, 1] and maps it to [0, 1], e.g. 0.4 gives 0.7 and 3 gives 1.0.
				double upper = Math.min(1.0, s);
				double lower = Math.max(-1.0, upper);
				s = (lower + 1.0) / 2.0;
				break;
	    	case 4:
	    	case 5:
				// Capping at 700 keeps Math.exp finite, since exp of about 710 already exceeds the
				// double range.
				if (s > 700.0) s = 700.0;
				s = Math.exp(s);
				break;
	    	}
	    	
	    	return s;
	    }
	}

	
	/**
	 * A len of -1 means the length is read as an int prefix from the stream; the other array
	 * readers below follow the same rule.
	 */
	static int[] readIntArray(DataInput in, int len) throws IOException {
		
	    if (len == -1) len = in.readInt();
	    int[] out = new int[len];
	    for (int i=0; i < len; i++) {
	    	out[i] = in.readInt();
	    }
	    
	    return out;
	}
	
	
	static short[] readShortArray(DataInput in, int len) throws IOException {
		
	    if (len == -1) len = in.readInt();
	    short[] out = new short[len];
	    for (int i=0; i < len; i++) {
	    	out[i] = in.readShort();
	    }
	    
	    return out;
	}
	
	
	static double[] readDoubleArray(DataInput in, int len) throws IOException {
		
	    if (len == -1) len = in.readInt();
	    double[] out = new double[len];
	    for (int i=0; i < len; i++) {
	    	out[i] = Double.longBitsToDouble(in.readLong());
	    }
	    
	    return out;
	}
	
	
	static float[] readFloatArray(DataInput in, int len) throws IOException {
		
	    if (len == -1) len = in.readInt();
	    float[] out = new float[len];
	    for (int i=0; i < len; i++) {
	    	// Floats are stored as raw 32-bit patterns.
	    	out[i] = Float.intBitsToFloat(in.readInt());
	    }
	    
	    return out;
	}
	
	
	class StrIntHashMap extends HashMap<String, Integer> {
		
	}
	
	
	/**
	 * Returns replacement when the key is absent or mapped to null.
	 */
	public static int lookUpStrIntHashMap(StrIntHashMap map, String key, int replacement) {
	    Integer value = map.get(key);
	    if (value == null) {
	      value = replacement;
	    }
	    return value;
	  }
	
	
	/**
	 * Turns the text at in_idx into counts added to out.d from column out_idx, then reweights and
	 * normalizes only columns at or past out_idx.
	 */
	class TextVectorizer extends AbstractDRTask implements Transformer {

		/**
		 * Word tokens are runs of at least two letters, digits or underscores.
		 */
		final Pattern WORD_TOKENIZER_PATTERN = Pattern.compile("[\\pL\\pN\\_]{2,}");
		/**
		 * Matches any character outside ASCII letters and digits.
		 */
		final Pattern CHAR_PREPROCESSING_PATTERN = Pattern.compile("[^a-zA-Z0-9]");
		/**
		 * Matches runs of two or more whitespace characters.
		 */
		final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s\\s+");

		private static final long serialVersionUID = 6882110053L;
		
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
		private StrIntHashMap vocab;
		private StrIntHashMap stopwords;
		
		// nonserializable / transformed parameters
		private transient Method token_handler;
		private transient Method analyzer_handler;
		

		public TextVectorizer() {
		}

		
		public void readParameters(DRDataInputStream dis) throws Exception {

			validatedSerialVersionUID(serialVersionUID, dis);

			// deserialize
			
			single_precision = dis.readBoolean();
			in_idx = dis.readInt();
			out_idx = dis.readInt();
			lowercase = dis.readBoolean();
			binary = dis.readBoolean();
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
			// idf, delta_tfidf and bns are in the stream only when their flag is set, and
			// transform indexes them by column minus out_idx.
			if (use_idf) {
				idf = BaseVertex.readDoubleArray(dis, -1);
			} else {
				idf = null;
			}

			use_delta = dis.readBoolean();
			if (use_delta) {
				delta_tfidf = BaseVertex.readDoubleArray(dis, -1);
			} else {
				delta_tfidf = null;
			}

			use_bns = dis.readBoolean();
			if (use_bns) {
				bns = BaseVertex.readDoubleArray(dis, -1);
			} else {
				bns = null;
			}

			vocab = new StrIntHashMap();
			int vocab_size = dis.readInt();
			for (int i=0; i < vocab_size; i++) {
				String key = dis.readString();
				vocab.put(key, dis.readInt());
			}

			stopwords = new StrIntHashMap();
			int stopwords_size = dis.readInt();
			for (int i=0; i < stopwords_size; i++) {
				// containsKey is the only check made on stopwords; the stored value is never read.
				stopwords.put(dis.readString(), 1);
			}

			// Must run after every flag is read, since it chooses methods from use_hashing,
			// stopwords and analyzer.
			set_handlers();
		}

		
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			
			in.defaultReadObject();
			try {
				set_handlers();
			} catch (Exception e) {
				throw new IOException(e.toString());
			}
		    
		}

		
		/**
		 * Methods are found by name through reflection, so renaming the hash, lookup or analyze
		 * methods breaks loading. The stopword variant is used only when stopwords exist; analyzer
		 * 1 picks character n-grams and any other value picks words.
		 */
		private void set_handlers() throws Exception {

			if (use_hashing) {
				if (stopwords.size() > 0) {
					token_handler = getClass().getDeclaredMethod("hash_transform_with_stopwords", String.class, DoubleArray.class);
				} else {
					token_handler = getClass().getDeclaredMethod("hash_transform", String.class, DoubleArray.class);
				}
			} else {
				token_handler = getClass().getDeclaredMethod("vocab_lookup", String.class, DoubleArray.class);
			}
			switch (analyzer) {
				case 1: analyzer_handler = getClass().getDeclaredMethod("analyze_chars", String.class, DoubleArray.class); break;
				default: analyzer_handler = getClass().getDeclaredMethod("analyze_words", String.class, DoubleArray.class);
			}
		}
		
		
		private void hash_transform(String token, DoubleArray d) throws Exception {
			
			int h = BaseVertex.murmurhash3_x86_32(token, 0, token.length(), 0);
			// The hash picks the column and its sign picks the added value, e.g. h = -7 with
			// n_features 5 adds -1.0 at out_idx + 2; repeated tokens accumulate.
			d.add(out_idx + (Math.abs(h)%n_features), h >= 0 ? 1.0 : -1.0);
		}


		private void hash_transform_with_stopwords(String token, DoubleArray d) throws Exception {
			
			if (stopwords.containsKey(token)) {
				return;
			}
			hash_transform(token, d);
		}
		
		
		private void vocab_lookup(String token, DoubleArray d) {
			
			// Tokens missing from the vocabulary add nothing.
			if (vocab.containsKey(token)) {
				d.add(out_idx + vocab.get(token), 1.0);
		    }
		}


		private void analyze_words(String text, DoubleArray d) throws Exception {
			
			Matcher m = WORD_TOKENIZER_PATTERN.matcher(text);
			List<String> tokens = new ArrayList<>();
			while (m.find()) {
				tokens.add(m.group());
			}
			
		    // Each start position emits n-grams of ngram_range[0] to ngram_range[1] tokens joined
		    // by spaces, e.g. tokens ab, cd, ef with range (1, 2) give ab, ab cd, cd, cd ef, ef.
		    for (int i=0; i < tokens.size(); i++){
		    	String token = tokens.get(i);
		    	for (int j=0; j < Math.min(ngram_range[1], tokens.size()-i); j++) {
		    		if (j > 0) {
		    			token += " "+tokens.get(i+j);
		    		}		
		    		if (j >= ngram_range[0]-1) {
		    			token_handler.invoke(this, token, d);
		      		}
		    	}
		    }
		}

		
		private void analyze_chars(String text, DoubleArray d) throws Exception {
			
			// Whitespace runs collapse to one space, then every substring of ngram_range[0] to
			// ngram_range[1] characters is emitted, cut short at the end, e.g. abc with range (2,
			// 3) gives ab, abc, bc.
			text = WHITESPACE_PATTERN.matcher(text).replaceAll(" ");
			for (int i=0; i < text.length(); i++){
		    	for (int j=ngram_range[0]; j <= Math.min(ngram_range[1], text.length()-i); j++) {
		    		token_handler.invoke(this, text.substring(i, i+j), d);
		    	}
			}
		}

		
		public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {

			// The character with code point 304 is turned into a plain i before lowercasing.
			String turkey_i = new String(Character.toChars(304));

			String text = in.s[in_idx];
			// Empty text becomes nan so it still yields a token.
			if (text.isEmpty()) {
				text = "nan";
			} else if (analyzer == 1) {
				// For character analysis, use_cpp blanks every non-alphanumeric character and then
				// skips lowercasing.
				if (use_cpp) {
					text = CHAR_PREPROCESSING_PATTERN.matcher(text).replaceAll(" ");
				} else if (lowercase) {
					text = text.replace(turkey_i, "i").toLowerCase();
		    	}
			} else if (lowercase) {
				text = text.replace(turkey_i, "i").toLowerCase();
			}

			analyzer_handler.invoke(this, text, out.d);

		    // norm, idf, sublinear_tf, binary
			SparseDoubleArray d = (SparseDoubleArray)out.d;
			int [] colIdx = d.getColIndices();
			// Sorting lets the scan find the first column at or past out_idx; lower columns belong
			// to earlier writers, such as other vectorizers in PTM2, and are left alone.
			Arrays.sort(colIdx);
			
			int startIdx = colIdx.length;
			for (int i=0; i<colIdx.length; i++) {
				if (colIdx[i] >= out_idx) {
					startIdx = i;
					break;
				}
			}

		    // Steps run in a fixed order: sign removal, binary, sublinear, then the idf, delta and
		    // bns factors, e.g. a count of 3 with sublinear_tf becomes log 3 + 1 = 2.099.
		    for (int i=startIdx; i < colIdx.length; i++){
		    	int idx = colIdx[i] - out_idx;
		    	double v = out.d.get(colIdx[i]);
		    	if (non_negative) {
		    		if (v < 0) {
		    			v = -v;
		    		}
		    	}
		    	
		    	if (binary) {
		    		if (v != 0) {
		    			v = 1.0;
		    		}
		    	}
		    	
		    	if (sublinear_tf) {
		    		if (v > 0) {
		    			v = Math.log(v) + 1.0;
		    		}
		    	}
		    	
		    	if (use_idf) {
		    		v = v * idf[idx];
		    	}

		    	if (use_delta) {
		    		v = v * delta_tfidf[idx];
		    	}
		    	
		    	if (use_bns) {
		    		v = v * bns[idx];
		    	}
		    	
		    	out.d.set(colIdx[i], v);
		    }

		    // norm 1 divides by the sum of absolute values and any other positive code by the
		    // Euclidean length, e.g. 3 and 4 become 0.6 and 0.8; a zero total leaves values
		    // unchanged.
		    if (norm > 0) {
				double norm = 0.0;

				if (this.norm == 1) {
					for (int i=startIdx; i < colIdx.length; i++){
						norm += Math.abs(out.d.get(colIdx[i]));
					}
				} else {
					for (int i=startIdx; i < colIdx.length; i++){
						norm += Math.pow(out.d.get(colIdx[i]), 2.0);
					}
					norm = Math.sqrt(norm);	
				}

				if (norm > 0) {
					for (int i=startIdx; i < colIdx.length; i++){
						out.d.set(colIdx[i], out.d.get(colIdx[i]) / norm);
					}
				}
			}
		    
		    // Rounds each value through float.
		    if (single_precision) {
			    for (int i=startIdx; i < colIdx.length; i++){
			    	out.d.set(colIdx[i], (float)out.d.get(colIdx[i]));
			    }
		    }
		}
	}
	
	
	public static String getResourcePath(Object instance, String name) {
		
		Class clazz = instance.getClass();
		
		String pkgName = clazz.getPackage().getName().substring(25).replace(".", "/");
		StringBuilder stringBuilder = new StringBuilder();
		for(String s : new String[]{pkgName, clazz.getSimpleName(), name}) {
			stringBuilder.append("/");
			stringBuilder.append(s);
		}
		
		return stringBuilder.toString();
	}
	
	
	/**
	 * Copies len values from src_start to dest_start; if either side is single precision, every
	 * value is rounded through float.
	 */
	static void vec_copy(DoubleArray src, int src_start, DoubleArray dest, int dest_start, int len, boolean src_uses_single_precision, boolean dest_uses_single_precision) {
	
		if (!src_uses_single_precision && !dest_uses_single_precision) {
		    for (int i=0; i < len; i++){
		    	dest.set(dest_start + i, src.get(src_start + i));
		    }
		} else {
		    for (int i=0; i < len; i++){
		    	dest.set(dest_start + i, (float) src.get(src_start + i));
		    }
		}
	}

	
	static void vec_copy(DoubleArray src, int src_start, DoubleArray dest, int dest_start, int len) {
		
		vec_copy(src, src_start, dest, dest_start, len, false, false);
	}
	

	/**
	 * Copies chosen double and string cells from in to out by parallel index arrays; each out
	 * array must be at least as long as its in array.
	 */
	class FeatureHandler extends AbstractDRTask {

		private static final long serialVersionUID = 6882110019L;
		
	    private int[] in_double_idx;
		private int[] out_double_idx;
	    private int[] in_string_idx;
		private int[] out_string_idx;

		public FeatureHandler() {
		}

		
		public void readParameters(DRDataInputStream dis) throws Exception {

			validatedSerialVersionUID(serialVersionUID, dis);

			// deserialize
			
			in_double_idx = BaseVertex.readIntArray(dis, -1);
			out_double_idx = BaseVertex.readIntArray(dis, -1);
			in_string_idx = BaseVertex.readIntArray(dis, -1);
			out_string_idx = BaseVertex.readIntArray(dis, -1);
			
			dis.close();
		}


		void process(BaseDataStructure in, BaseDataStructure out) {
			
			for (int i=0; i < in_double_idx.length; i++) {
				out.d.set(out_double_idx[i], in.d.get(in_double_idx[i]));
			}
			for (int i=0; i < in_string_idx.length; i++) {
				out.s[out_string_idx[i]] = in.s[in_string_idx[i]];
			}
		}
	}
	
	
	class PTM2 extends AbstractDRTask implements Transformer {

		private static final long serialVersionUID = 6882110042L;
		
	    private TextVectorizer[] vectorizers;

		public PTM2() {
		}

		
		public void readParameters(DRDataInputStream dis) throws Exception {

			validatedSerialVersionUID(serialVersionUID, dis);

			// deserialize
			
			int len = dis.readInt();
			vectorizers = new TextVectorizer[len];
			// Vectorizers are read one after another from the same stream, each taking its own
			// fields.
			for (int i=0; i<len; i++) {
				vectorizers[i] = new TextVectorizer();
				vectorizers[i].readParameters(dis);
			}
		}
		
		
		public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {

			// Clears the output once, then every vectorizer adds its own columns to the same
			// array.
			out.d.zero();
			for (int i=0; i<vectorizers.length; i++) {
				vectorizers[i].transform(in, out);
			}
		}
	}

	
    /**
     * Uses 1/(1+e^-x) = 0.5 + 0.5 tanh(x/2), which avoids an overflowing exponential; x = 0 gives
     * 0.5.
     */
    public static double logistic(double x) {
    	
    	return 0.5 + (0.5 * Math.tanh(0.5 * x));
    }


	public static float logistic(float x) {
    	
    	return 1.f / (1.f + (float)Math.exp(-x));
    }

    
	/**
	 * 32-bit Murmur3 hash function.
	 *
	 * @param data   CharSequence to hash
	 * @param offset starting offset
	 * @param len    length to hash
	 * @param seed   initial seed value
	 * @return 32-bit hash
	 */
	public static int murmurhash3_x86_32(CharSequence data, int offset, int len, int seed) {
		final int c1 = 0xcc9e2d51;
		final int c2 = 0x1b873593;

		int h1 = seed;
		int pos = offset;
		int end = offset + len;
		int k1 = 0;
		int k2 = 0;
		int shift = 0;
		int bits = 0;
		int nBytes = 0;   // length in UTF8 bytes


		// Encodes each char as UTF-8 bytes on the fly and packs them into k1; each full 32-bit
		// word is mixed into h1 and leftover bits carry into the next word.
		while (pos < end) {
			int code = data.charAt(pos++);
			if (code < 0x80) {
				k2 = code;
				bits = 8;
			}
			else if (code < 0x800) {
				k2 = (0xC0 | (code >> 6))
				| ((0x80 | (code & 0x3F)) << 8);
				bits = 16;
			}
			else if (code < 0xD800 || code > 0xDFFF || pos >= end) {
				// we check for pos>=end to encode an unpaired surrogate as 3 bytes.
				k2 = (0xE0 | (code >> 12))
				| ((0x80 | ((code >> 6) & 0x3F)) << 8)
				| ((0x80 | (code & 0x3F)) << 16);
				bits = 24;
			} else {
				// surrogate pair
				int utf32 = (int) data.charAt(pos++);
				// A high surrogate followed by its partner is combined into one code point and
				// encoded as 4 bytes.
				utf32 = ((code - 0xD7C0) << 10) + (utf32 & 0x3FF);
				k2 = (0xff & (0xF0 | (utf32 >> 18)))
				| ((0x80 | ((utf32 >> 12) & 0x3F))) << 8
				| ((0x80 | ((utf32 >> 6) & 0x3F))) << 16
				| (0x80 | (utf32 & 0x3F)) << 24;
				bits = 32;
			}


			k1 |= k2 << shift;

			shift += bits;
			if (shift >= 32) {
				// mix after we have a complete word

				k1 *= c1;
				k1 = (k1 << 15) | (k1 >>> 17);  // ROTL32(k1,15);
				k1 *= c2;

				h1 ^= k1;
				h1 = (h1 << 13) | (h1 >>> 19);  // ROTL32(h1,13);
				h1 = h1 * 5 + 0xe6546b64;

				shift -= 32;
				// unfortunately, java won't let you shift 32 bits off, so we need to check for 0
				if (shift != 0) {
					// Keeps the bits of k2 that did not fit into the finished word.
					k1 = k2 >>> (bits - shift);   // bits used == bits - newshift
				} else {
					k1 = 0;
				}
				nBytes += 4;
			}

		}

		// handle tail
		if (shift > 0) {
			// Remaining bytes form a partial word that is mixed into h1 without the rotate-and-add
			// step.
			nBytes += shift >> 3;
			k1 *= c1;
			k1 = (k1 << 15) | (k1 >>> 17);  // ROTL32(k1,15);
			k1 *= c2;
			h1 ^= k1;
		}

		// finalization
		h1 ^= nBytes;

		// After the UTF-8 byte count is folded in, these shifts and multiplies spread the bits
		// across the result.
		h1 ^= h1 >>> 16;
		h1 *= 0x85ebca6b;
		h1 ^= h1 >>> 13;
		h1 *= 0xc2b2ae35;
		h1 ^= h1 >>> 16;

		return h1;
	}
	
	
	/**
	 * Edits the array's backing data in place: NaN becomes nan_value and infinities become the
	 * largest finite float or double of the same sign, e.g. -infinity with single_precision
	 * becomes -3.4028235E38; only values held in getData are visited.
	 */
	public static void nan_to_num(DoubleArray x, double nan_value, boolean single_precision) {

		double maxf;
		double minf;
	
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
		
		for (int i = 0; i < data.length; i++) {
			if (Double.isNaN(data[i])) {
				data[i] = nan_value;
			} else if (Double.isInfinite(data[i])) {
				data[i] = (data[i] > 0) ? maxf : minf;
			}
		}
	}

	
	public BaseVertex() throws Exception {

	}
	

	/**
	 * Full model contract used by callers: scoring, raw margin and feature selection.
	 */
	interface Modeler {

	    void predict(BaseDataStructure in, BaseDataStructure out) throws Exception;
	    void predict_margin(BaseDataStructure in, BaseDataStructure out) throws Exception;
	    void transform(BaseDataStructure in, BaseDataStructure out) throws Exception;
	}

	
	interface Transformer {

	    void transform(BaseDataStructure in, BaseDataStructure out) throws Exception;
	}

	
	/**
	 * Per-record scoring forms that BaseModeler chooses between by its flags.
	 */
	interface Estimator {

		double predict(BaseDataStructure in) throws Exception;
		double predict_proba(BaseDataStructure in) throws Exception;
		double[] predict_multi(BaseDataStructure in, int n_classes) throws Exception;
	    double predict_margin(BaseDataStructure in) throws Exception;
	}
}
