/*
 * Supplies the shared runtime for generated prediction models: length-prefixed binary array
 * readers, a text vectorizer that turns one string column into hashed or vocabulary-indexed sparse
 * features with weighting and normalization, a column copier, a modeler that prepares input and
 * calls an estimator, a linear estimator, and numeric helpers. Each task is configured through
 * readParameters, which checks a serial version id and then reads fields in a fixed order that
 * must match the writer; it must run before transform or predict. TextVectorizer resolves its
 * tokenizer and token handler by reflection after parameters are read or after Java
 * deserialization. BaseModeler creates its estimator from a class name read from the stream and
 * lets it continue reading that stream.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b86;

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

// This is the parent class for all generated models
class BaseVertex  implements Serializable{
	
	private static final long serialVersionUID = 6882110001L;

	interface Transformer {
		void transform(BaseDataStructure in, BaseDataStructure out) throws Exception;
	}
	
	interface Modeler {
		void predict(BaseDataStructure in, BaseDataStructure out) throws Exception;
		void predict_margin(BaseDataStructure in, BaseDataStructure out) throws Exception;
		void transform(BaseDataStructure in, BaseDataStructure out) throws Exception;
	}	

	interface Estimator {
		double predict(BaseDataStructure in) throws Exception;
		double predict_proba(BaseDataStructure in) throws Exception;
		double[] predict_multi(BaseDataStructure in, int n_classes) throws Exception;
		double predict_margin(BaseDataStructure in) throws Exception;
	}

	BaseVertex subtasks[] = null;
	Object submodels[] = null;

	public BaseVertex() throws Exception {
	}

	protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
	}

	/**
	 * Forwards to execute, which does nothing at this level.
	 */
	public void run(BaseDataStructure in, BaseDataStructure out) throws Exception {
		execute(in, out);
	}
	
	/**
	 * A len of -1 means the length comes from a leading int in the stream; any other value is
	 * taken as the count. For example, the stream 3,7,8,9 read with -1 yields {7,8,9}. The other
	 * three readers follow the same rule.
	 */
	static int[] readIntArray(DataInput in,int len) throws IOException {
		if (len==-1) {
			len=in.readInt();
		}
		
		int[] out=new int[len];
		for (int i=0;i<len;i++) {
			out[i]=in.readInt();
		}
		return out;
	  }
	  
    static short[] readShortArray(DataInput in,int len) throws IOException {
		if (len==-1) {
			len=in.readInt();
		}
		
		short[] out=new short[len];
		for (int i=0;i<len;i++) {
			out[i]=in.readShort();
		}
		return out;
	  }
    
    /**
     * Each double is read as its 64-bit pattern, so values round-trip bit for bit, including NaN
     * payloads.
     */
    static double[] readDoubleArray(DataInput in,int len) throws IOException {
    	if (len==-1) {
			len=in.readInt();
		}
        double[] out = new double[len];
        for(int i=0;i<len;i++) {
        	out[i] = Double.longBitsToDouble(in.readLong());
        }
        return out;
      }

      static float[] readFloatArray(DataInput in,int len) throws IOException {
		if (len==-1) {
			len=in.readInt();
		}
        float[] out = new float[len];
        for(int i=0;i<len;i++) {
        	out[i] = Float.intBitsToFloat(in.readInt());
        }
        return out;
      }    
      
      class StrIntHashMap extends HashMap<String, Integer> {}

      /**
       * Returns the replacement both when the key is absent and when it maps to null.
       */
      public static int lookUpStrIntHashMap(StrIntHashMap map, String key, int replacement) {
        Integer value = map.get(key);
        if (value == null) {
          value = replacement;
        }
        return value;
      }
	
	class TextVectorizer extends AbstractDRTask implements Transformer {
		private static final long serialVersionUID=6882110053L;
	    /**
	     * Tokens are runs of two or more letters, digits or underscores, so single-character words
	     * never become features.
	     */
	    final Pattern WORD_TOKENIZER_PATTERN = Pattern.compile("[\\pL\\pN\\_]{2,}");
	    /**
	     * Used only by the char analyzer when use_cpp is set: every character outside ASCII
	     * letters and digits becomes a space.
	     */
	    final Pattern CHAR_PREPROCESSING_PATTERN = Pattern.compile("[^a-zA-Z0-9]");
	    final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s\\s+");

	    private boolean single_precision;
	    /**
	     * in_idx selects the string in in.s; out_idx is the first column of this vectorizer's
	     * block in out.d.
	     */
	    private int in_idx;
	    private int out_idx;
	    private boolean lowercase;
	    private boolean binary;
	    /**
	     * Inclusive minimum and maximum n-gram length, counted in words or in characters depending
	     * on the analyzer.
	     */
	    private int[] ngram_range;
	    /**
	     * 0 means no normalization, 1 means L1, and any other positive value means L2.
	     */
	    private short norm;
	    private boolean sublinear_tf;
	    private boolean non_negative;
	    private int n_features;
	    /**
	     * 1 selects character n-grams; every other value selects word n-grams.
	     */
	    private short analyzer;

	    private boolean use_hashing;
	    private boolean use_delta;
	    private boolean use_bns;
	    private boolean use_idf;
	    private boolean use_cpp;
	    /**
	     * idf, delta_tfidf and bns are indexed by column minus out_idx and are null when their
	     * flag is off.
	     */
	    private double[] idf;
	    private double[] delta_tfidf;
	    private double[] bns;
	    private StrIntHashMap vocab;
	    /**
	     * Only the keys are consulted; every value is stored as 1.
	     */
	    private StrIntHashMap stopwords;

	    /**
	     * Method objects are not serialized, so readObject and readParameters both rebuild them.
	     */
	    private transient Method token_handler;
	    private transient Method analyzer_handler;
	    
	    
	    public TextVectorizer() {	    	
	    }
	    
	    @Override
	    public void readParameters(DRDataInputStream dis) throws Exception {
	    	// The read order below is the wire format. Weight arrays are present only when their
	    	// flag is true, and each vocabulary entry is a string followed by its column offset.
	    	validatedSerialVersionUID(serialVersionUID, dis);

	    	single_precision = dis.readBoolean();
	    	in_idx=dis.readInt();
	    	out_idx=dis.readInt();
	    	lowercase=dis.readBoolean();
	    	binary=dis.readBoolean();
	    	ngram_range = new int[2];
	    	ngram_range[0]=dis.readInt();
	    	ngram_range[1]=dis.readInt();
	    	norm=dis.readShort();
	    	sublinear_tf=dis.readBoolean();
	    	non_negative=dis.readBoolean();
	    	n_features= dis.readInt();
	    	analyzer=dis.readShort();
	    	use_hashing=dis.readBoolean();
	    	use_cpp=dis.readBoolean();
	    	
	    	use_idf=dis.readBoolean();
	    	if (use_idf) {
	    		idf=BaseVertex.readDoubleArray(dis,-1);
	    	}
	    	else {
	    		idf=null;
	    	}
	    	
	    	use_delta=dis.readBoolean();
	    	if (use_delta) {
	    		delta_tfidf=BaseVertex.readDoubleArray(dis,-1);	    		
	    	} else {
	    		delta_tfidf= null;
	    	}
	    	
	    	use_bns=dis.readBoolean();
	    	
	    	if (use_bns) {
	    		bns=BaseVertex.readDoubleArray(dis,-1);	    
	    	} else {
	    		bns = null;
	    	}
	    	
	    	vocab= new StrIntHashMap();
	    	int vocab_size=dis.readInt();
	    	for(int i=0;i<vocab_size;i++) {
	    		String key=dis.readString();
	    		vocab.put(key, dis.readInt());
	    	}
	    	
	    	stopwords = new StrIntHashMap();
	    	int stopwords_size=dis.readInt();
	    	for(int i=0;i<stopwords_size;i++) {
	    		String key=dis.readString();
	    		stopwords.put(key, 1);
	    	}

	    	// Must come last because handler choice depends on use_hashing, stopwords and
	    	// analyzer.
	    	set_handlers();
	    }
	    
	    /**
	     * Java serialization hook: restores fields, then re-resolves the transient handlers; a
	     * reflection failure is rethrown as IOException.
	     */
	    private void readObject(ObjectInputStream in) 
	      throws IOException, ClassNotFoundException {
	      in.defaultReadObject();
	      try {
	    	set_handlers();
	      } catch (Exception e) {
	        throw new IOException(e.toString());
	      }
	    }

	    /**
	     * Stopwords are consulted only in hashing mode; vocabulary lookup ignores them.
	     */
	    private void set_handlers() throws Exception {
	      if (use_hashing) {
	        if (stopwords.size() > 0) {
	          token_handler = getClass().getDeclaredMethod(
	            "hash_transform_with_stopwords", String.class, DoubleArray.class);
	        } else {
	          token_handler = getClass().getDeclaredMethod(
	            "hash_transform", String.class, DoubleArray.class);
	        }
	      } else {
	        token_handler = getClass().getDeclaredMethod(
	          "vocab_lookup", String.class, DoubleArray.class);
	      }

	      switch(analyzer) {
	        case 1: // Char Analyzer
	          analyzer_handler = getClass().getDeclaredMethod(
	            "analyze_chars", String.class, DoubleArray.class);
	          break;
	        default:
	          analyzer_handler = getClass().getDeclaredMethod(
	            "analyze_words", String.class, DoubleArray.class);
	          break;
	      }
	    }

	    /**
	     * The column is out_idx plus |h| mod n_features, and the sign of h chooses +1 or -1, so
	     * colliding tokens can cancel. For example, h = -7 with n_features 5 adds -1 to column
	     * out_idx+2. Because add accumulates, a repeated token builds up a count.
	     */
	    private void hash_transform(String token, DoubleArray d) throws Exception {
		  int h = BaseVertex.murmurhash3_x86_32(token, 0, token.length(), 0);
	      d.add(out_idx + Math.abs(h) % n_features, (h >= 0) ? 1.0 : -1.0);
	    }

	    private void hash_transform_with_stopwords(String token,DoubleArray d) throws Exception {
	      if(stopwords.containsKey(token)) {
	        return;
	      }
	      hash_transform(token, d);
	    }
	    
	    /**
	     * Tokens outside the vocabulary are dropped; each occurrence of a known token adds 1.
	     */
	    private void vocab_lookup(String token, DoubleArray d) {
	      if(vocab.containsKey(token)) {
	        d.add(out_idx + vocab.get(token), 1.0);
	      }
	    }

	    private void analyze_words(String text, DoubleArray d) throws Exception {

	      Matcher m = WORD_TOKENIZER_PATTERN.matcher(text);
	      List<String> tokens = new ArrayList<String> ();
	      while (m.find()) {
	        tokens.add(m.group());
	      }

	      // For tokens [the, cat, sat] and range [1,2], the loop emits "the", "the cat", "cat",
	      // "cat sat" and "sat"; the inner bound stops n-grams at the end of the list.
	      for(int i=0;i<tokens.size();i++) {
	        String token = tokens.get(i);
	        // j counts the extra words appended to the n-gram starting at i
	        for(int j=0;j<Math.min(ngram_range[1], tokens.size()-i);j++) {
	          if (j > 0) {
	            token += " " + tokens.get(i+j);
	          }
	          // Shorter prefixes are still built so that longer n-grams can extend them, but only
	          // lengths from ngram_range[0] upward are emitted.
	          if (j >= ngram_range[0]-1) {
	            token_handler.invoke(this, token, d);
	          }
	        }
	      }
	    }

	    /**
	     * For "abc" and range [2,3], this yields "ab", "abc" and "bc". Spaces are kept inside the
	     * character n-grams.
	     */
	    private void analyze_chars(String text, DoubleArray d) throws Exception {
	      text = WHITESPACE_PATTERN.matcher(text).replaceAll(" ");
	      for(int i=0;i<text.length();i++) {
	        // j is the length of the character n-gram starting at i
	        for(int j=ngram_range[0]; j<=Math.min(ngram_range[1], text.length()-i); j++) {
	          token_handler.invoke(this, text.substring(i, i+j), d);
	        }
	      }
	    }

	    @Override
	    public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {

	      // Capital I with dot above, replaced by a plain i before lowercasing
	      String turkey_i = new String(Character.toChars(0x0130));

	      // An empty string becomes the token text "nan" and skips lowercasing and preprocessing.
	      String text = in.s[in_idx];
	      if(text.isEmpty()) {
	        text = "nan";
	      } else if (analyzer == 1) { // char analyzer
	        // With use_cpp the lowercase flag is not applied in char mode; word mode lowercases
	        // whenever the flag is set.
	        if (use_cpp) {
	          text = CHAR_PREPROCESSING_PATTERN.matcher(text).replaceAll(" ");
	        } else if(lowercase){
	          text = text.replace(turkey_i, "i").toLowerCase();
	        }
	      } else if(lowercase){
	        text = text.replace(turkey_i, "i").toLowerCase();
	      }

	      // The handler accumulates raw counts into out.d; reflection wraps any handler exception
	      // in InvocationTargetException.
	      analyzer_handler.invoke(this, text, out.d);

	      /**
	       * This vectorizer's columns start at out_idx. Find the first
	       * non-zero column at or after out_idx, then process each of
	       * the values from there according to the parameters.
	       */

	      SparseDoubleArray d = (SparseDoubleArray) out.d;
	      // The cast requires out.d to be sparse. Sorting makes all columns at or above out_idx a
	      // contiguous tail that the loops below walk.
	      int[] colIdx = d.getColIndices();
	      Arrays.sort(colIdx);
	      // The default of length means no qualifying column, so every later loop does nothing.
	      int startIdx = colIdx.length;
	      int i;
	      for (i=0 ;i< colIdx.length;i++) {
	        if (colIdx[i] >= out_idx) {
	          startIdx=i;
	          break;
	        }
	      }

	      for(i = startIdx; i < colIdx.length; i++)
	      {
	        int idx = colIdx[i] - out_idx;
	        double v = out.d.get(colIdx[i]);
	        // Order matters: sign folding, then binary, then the sublinear log, then the
	        // multipliers. For example, a count of 3 with sublinear_tf and idf 1.5 becomes (ln 3 +
	        // 1) × 1.5 ≈ 3.148. The log applies only to positive values, so negative hashed counts
	        // pass through unchanged.
	        if (non_negative && v < 0)
	        {
	          // equivalent to abs
	          v = -v;
	        }
	        if (binary && v != 0)
	        {
	          v = 1;
	        }
	        if (sublinear_tf && v > 0)
	        {
	          v = Math.log(v) + 1;
	        }
	        if (use_idf)
	        {
	          v *= idf[idx];
	        }
	        if (use_delta)
	        {
	          v *= delta_tfidf[idx];
	        }
	        if (use_bns)
	        {
	          v *= bns[idx];
	        }
	        out.d.set(colIdx[i], v);
	      }

	      // For L2, the values 3 and 4 give a norm of 5 and become 0.6 and 0.8. A zero norm leaves
	      // the values untouched, which avoids division by zero.
	      if (norm > 0) {
	        // This local shadows the field, so the field is reached as this.norm.
	        double norm = 0;
	        if (this.norm == 1) { // l1
	          for(i = startIdx; i < colIdx.length; i++) {
	            norm += Math.abs(out.d.get(colIdx[i]));
	          }
	        } else {
	          for(i = startIdx; i < colIdx.length; i++) {
	            norm += Math.pow(out.d.get(colIdx[i]), 2);
	          }
	          norm = Math.sqrt(norm);
	        }

	        if (norm > 0) {
	          for(i = startIdx; i < colIdx.length; i++) {
	            out.d.set(colIdx[i], out.d.get(colIdx[i]) / norm);
	          }
	        }
	      }

	      // Rounding to float happens after normalization, so the stored values match
	      // single-precision output.
	      if (single_precision) {
	        for(i = startIdx; i < colIdx.length; i++) {
	          out.d.set(colIdx[i], (float) out.d.get(colIdx[i]));
	        }
	      }
	    }
	  } 
	
	  /**
	   * Builds "/" + package name without its first 25 characters, with dots turned into slashes,
	   * + "/" + simple class name + "/" + name. A package name shorter than 25 characters makes
	   * substring throw.
	   */
	  public static String getResourcePath(Object instance, String name) {
	    Class clazz = instance.getClass();
	    String pkgName = clazz.getPackage().getName().substring(25).replace(".", "/");
	    StringBuilder stringBuilder = new StringBuilder();
	    String[] parts = { pkgName, clazz.getSimpleName(), name };
	    for (String s : parts) {
	      stringBuilder.append("/");
	      stringBuilder.append(s);
	    }
	    return stringBuilder.toString();
	  }

	 	
	/**
	 * Copies selected double and string columns from input to output by paired index lists.
	 */
	class FeatureHandler extends AbstractDRTask {
		private static final long serialVersionUID=6882110019L;
		private int[] in_double_idx;
		private int[] out_double_idx;
		private int[] in_string_idx;
		private int[] out_string_idx;
		public FeatureHandler() {
	    	
	    }
	    
		@Override
	    public void readParameters(DRDataInputStream dis) throws Exception {
	    	validatedSerialVersionUID(serialVersionUID, dis);
	    	in_double_idx=BaseVertex.readIntArray(dis, -1);
	    	out_double_idx=BaseVertex.readIntArray(dis, -1);
	    	in_string_idx=BaseVertex.readIntArray(dis, -1);
	    	out_string_idx=BaseVertex.readIntArray(dis, -1);	    	
	    	// Closes the stream, so this must be the last reader on it.
	    	dis.close();
	    }

	    /**
	     * The loops run over the input index lengths, so each output index array must be at least
	     * as long as its input array.
	     */
	    void process(BaseDataStructure in, BaseDataStructure out) {
	      for(int i=0;i<in_double_idx.length;i++) {
	        out.d.set(out_double_idx[i],in.d.get(in_double_idx[i]));
	      }
	      for(int i=0;i<in_string_idx.length;i++) {
	        out.s[out_string_idx[i]] = in.s[in_string_idx[i]];
	      }
	    }
	  }

	  /**
	   * Reads a count and then that many vectorizer blocks back to back from the same stream.
	   * transform zeroes the output once, then runs each vectorizer in order, each adding its own
	   * column block.
	   */
	  class PTM2 extends AbstractDRTask implements Transformer {
		  private static final long serialVersionUID = 6882110042L;
		  private TextVectorizer[] vectorizers;
		  
	    public PTM2() {}
	    	
		@Override
	    public void readParameters(DRDataInputStream dis) throws Exception {
	    	validatedSerialVersionUID(serialVersionUID, dis);
	    	int len = dis.readInt();
	    	vectorizers=new TextVectorizer[len];
	    	for(int i=0;i<len;i++) {
	    		vectorizers[i]=new TextVectorizer();
	    		vectorizers[i].readParameters(dis);
	    	}
	    }
	    @Override
	    public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {
	      out.d.zero();
	      for(int i=0;i<vectorizers.length;i++) {
	        vectorizers[i].transform(in, out);
	      }
	    }
	  }

	  /**
	   * Default margin and probability are the plain predict value, and predict_multi ignores
	   * n_classes and returns a single score.
	   */
	  abstract class BaseEstimator extends AbstractDRTask implements Estimator{
			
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
		private static final long serialVersionUID=6882110062L;
	    /**
	     * A negative scores_dims means no estimator is read and use_cols is cleared.
	     */
	    int scores_dims;
	    boolean classification;
	    boolean add_exposure;
	    boolean clip_offset;
	    boolean predictions_to_boost;
	    int[] use_cols;
	    int[] feature_selection_cols;
	    /**
	     * A NaN bound disables that side of clipping in cap_prediction.
	     */
	    double right_cens;
	    double left_cens;
	    Estimator estimator;

	    public BaseModeler() {}

	    @Override
	    public void readParameters(DRDataInputStream dis) throws Exception {
	    	validatedSerialVersionUID(serialVersionUID, dis);
	    	
	    	add_exposure=dis.readBoolean();
	    	clip_offset=dis.readBoolean();
	    	use_cols=BaseVertex.readIntArray(dis, -1);
	    	left_cens=dis.readDouble();	    	
	    	right_cens=dis.readDouble();
	    	predictions_to_boost=dis.readBoolean();
	    	feature_selection_cols=BaseVertex.readIntArray(dis, -1);	    	
	    	scores_dims=dis.readInt();
	    	// The estimator is an inner class of BaseVertex named in the stream. Its constructor
	    	// takes an enclosing BaseVertex, so a new BaseVertex is created by reflection and
	    	// passed in. The estimator then reads its own parameters from the same stream, right
	    	// after the modeler's block.
	    	if (scores_dims>=0) {
	    		classification=dis.readBoolean();
	    		Class parent_cls = Class.forName(this.getClass().getPackage().getName() + ".BaseVertex");
	    		Object parent_instance = parent_cls.newInstance();
	    		String estClassname=dis.readString();
	    		Class<?> cls = Class.forName(this.getClass().getPackage().getName() + ".BaseVertex$"+ estClassname);
	    		estimator = (Estimator)cls.getDeclaredConstructor(parent_cls).newInstance(parent_instance);
	    		((AbstractDRTask)estimator).readParameters(dis);
	    	}
	    	else {
	    		// An empty use_cols makes initialize_input skip column selection.
	    		use_cols=new int[0];
	    	}
	    	
	    }

	    /**
	     * Changes its argument, which is why predict and predict_margin pass it a copy. An offset
	     * of 25 with clip_offset becomes 19. Selection keeps the sparse or dense kind; use_cols
	     * {4,1} gives new[0] = old[4] and new[1] = old[1].
	     */
	    void initialize_input(BaseDataStructure in) {
	      if (add_exposure) {
	        in.offset += Math.log(in.exposure);
	      }
	      if (clip_offset) {
	        in.offset = Math.max(Math.min(in.offset, 19.0), -19.0);
	      }
	      if (use_cols.length > 0) {
	    	DoubleArray selected_input;
	    	if (in.d instanceof SparseDoubleArray) {
	    		selected_input = new SparseDoubleArray(use_cols.length);
	    	} else {
	    		selected_input = new DenseDoubleArray(use_cols.length);
	    	}
	        for(int i=0;i<use_cols.length;i++) {
	        	selected_input.set(i,in.d.get(use_cols[i]));
	        }
	        in.d = selected_input;	        
	      }
	    }

	    /**
	     * Needs a no-argument constructor on the runtime class; offset and d are then reassigned
	     * on the copy, not on the caller's object.
	     */
	    BaseDataStructure prep_apply(BaseDataStructure in) throws Exception {
	      BaseDataStructure copy = in.getClass().newInstance();
	      copy.copy(in);
	      return copy;
	    }

	    /**
	     * With right_cens 10 and left_cens 0, a value of 12 becomes 10 and -3 becomes 0.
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

	    @Override
	    public void predict(BaseDataStructure in, BaseDataStructure out) throws Exception{
	      in = prep_apply(in);
	      initialize_input(in);
	      // Branch order decides the output: a boosting target goes to out.predictions_to_boost
	      // instead of out.d. Otherwise classification writes the probability to column 0,
	      // scores_dims above 2 writes one score per output column, and anything else writes the
	      // regression value to column 0.
	      if (predictions_to_boost) {
	        if (classification) {
	          out.predictions_to_boost = cap_prediction(estimator.predict_proba(in));
	        }
	        else {
	          out.predictions_to_boost = cap_prediction(estimator.predict(in));
	        }
	      }
	      else if (classification) {
	        out.d.set(0,cap_prediction(estimator.predict_proba(in)));
	      }
	      else if (scores_dims > 2) {
	        // The score array must hold at least out.d.size() entries.
	        double[] scores = estimator.predict_multi(in, scores_dims);
	        for(int i=0;i<out.d.size();i++) {
	        	out.d.set(i,cap_prediction(scores[i]));
	        }
	      }
	      else {
	        out.d.set(0,cap_prediction(estimator.predict(in)));
	      }
	    }

	    @Override
	    public void predict_margin(BaseDataStructure in, BaseDataStructure out) throws Exception {
	      in = prep_apply(in);
	      initialize_input(in);
	      // Margins are never clipped; in boosting mode column 0 is reset to 0 and the margin goes
	      // to predictions_to_boost.
	      if (predictions_to_boost) {
	        out.d.set(0,0.0);
	        out.predictions_to_boost = estimator.predict_margin(in);
	      }
	      else {
	          out.d.set(0, estimator.predict_margin(in));
	      }
	    }

	    @Override
	    public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {
	      // With no feature selection this leaves out untouched; otherwise the chosen input
	      // columns are written to output columns 0 to n-1.
	      if (feature_selection_cols.length == 0) {
	        return;
	      }

	      // Make sure to apply the use_cols specification
	      int[] selected_features = use_cols.length > 0 ? use_cols : feature_selection_cols;
	      for(int i=0;i<selected_features.length;i++) {
	    	out.d.set(i, in.d.get(selected_features[i]));
	      }
	    }
	  }
	  
	  class Linear extends BaseEstimator {
		  private static final long serialVersionUID=6882110027L;
		  private short loss;
		  private double intercept;
		  private double intercept_scaling;
		  private DoubleArray coefficients;	
		  private double tweedie_p;
		  public Linear() {
			  super();
		  }
		  	
	    @Override
	    public void readParameters(DRDataInputStream dis) throws Exception {
	    	validatedSerialVersionUID(serialVersionUID, dis);
	    	// Wire order is loss, tweedie_p, intercept, the coefficient count and values, then
	    	// intercept_scaling. Only non-zero coefficients are set.
	    	loss=dis.readShort();
	    	tweedie_p=Double.longBitsToDouble(dis.readLong());
	    	intercept=Double.longBitsToDouble(dis.readLong());
	    	int num_coeffs = dis.readInt();
	    	coefficients= new DenseDoubleArray(num_coeffs); 
	    	for(int i=0;i<num_coeffs;i++) {
	    		double v=Double.longBitsToDouble(dis.readLong());
	    		if (v != 0) {
	    			coefficients.set(i, v);
	    		}
	    	}
	    	intercept_scaling=Double.longBitsToDouble(dis.readLong());
	    }
	    
	    public int get_input_size() {
	      return coefficients.size();
	    }

	    @Override
	    public double predict_margin(BaseDataStructure in) throws Exception {
	      // Unlike predict, the margin excludes in.offset and applies no link.
	      return intercept * intercept_scaling + in.d.dot(coefficients);
	    }

	    @Override
	    public double predict(BaseDataStructure in) throws Exception {
	      double s = intercept * intercept_scaling + in.d.dot(coefficients); // Vector dot product
	      s += in.offset;
	      // Loss 1 applies the logistic function. Loss 2 clips to [-1,1] and maps to [0,1], so 0.4
	      // becomes 0.7. Losses 4 and 5 exponentiate with the input capped at 700 so the result
	      // stays finite. Other codes return the raw linear score.
	      switch(loss) {
	        case 1: // logit
	          s = logistic(s);
	          break;
	        case 2: // hinge
	          s = (Math.min(1.0, Math.max(-1.0, s)) + 1.0) / 2.0;
	          break;
	        case 4: // poisson
	        case 5: // tweedie
	          if (s > 700) s = 700;  // Prevent DBL_INF
	          s = Math.exp(s);
	          break;
	      }
	      return s;
	    }
	  }
	  
	  public static float logistic(float x) {
	    return 1.0f/(1.0f+ (float) Math.exp((double) -x));
	  }
	  
	  /**
	   * Same value as 1/(1+e^-x), but tanh never overflows for large |x|; x = 0 gives 0.5.
	   */
	  public static double logistic(double x) {
	    return 0.5d + 0.5d*Math.tanh(0.5d*x);
	  }
	
	  /**
	   * MurmurHash3 x86 32-bit over the UTF-8 bytes of the characters, encoded on the fly without
	   * a byte array. len counts chars, while nBytes counts encoded bytes for finalization. Bytes
	   * are packed little-endian into k1 and mixed once for every 32 bits collected.
	   */
	  public static int murmurhash3_x86_32(CharSequence data, int offset,  int len, int seed) {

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


	      while (pos < end) {
	        int code = data.charAt(pos++);
	        // ASCII takes one byte, code points below 0x800 take two, and the rest of the BMP
	        // takes three.
	        if (code < 0x80) {
	          k2 = code;
	          bits = 8;
	        }
	        else if (code < 0x800) {
	          k2 = (0xC0 | (code >> 6))
	            | ((0x80 | (code & 0x3F)) << 8);
	          bits = 16;
	        }
	        else if (code < 0xD800 || code > 0xDFFF || pos>=end) {
	          // we check for pos>=end to encode an unpaired surrogate as 3 bytes.
	          k2 = (0xE0 | (code >> 12))
	            | ((0x80 | ((code >> 6) & 0x3F)) << 8)
	            | ((0x80 | (code & 0x3F)) << 16);
	          bits = 24;
	        } else {
	          // surrogate pair
	          int utf32 = (int) data.charAt(pos++);
	          // Combines the surrogate pair into one code point, which then takes four bytes.
	          utf32 = ((code - 0xD7C0) << 10) + (utf32 & 0x3FF);
	          k2 = (0xff & (0xF0 | (utf32 >> 18)))
	            | ((0x80 | ((utf32 >> 12) & 0x3F))) << 8
	            | ((0x80 | ((utf32 >> 6) & 0x3F))) << 16
	            | (0x80 | (utf32 & 0x3F)) << 24;
	          bits = 32;
	        }


	        // Bits shifted past 32 are lost from k1 here but recovered below. For example, with
	        // shift 24 and a two-byte char, one byte completes the word, and after mixing k1 = k2
	        // >>> 8 carries the leftover byte with shift 8.
	        k1 |= k2 << shift;

	        shift += bits;
	        if (shift >= 32) {
	          // mix after we have a complete word

	          k1 *= c1;
	          k1 = (k1 << 15) | (k1 >>> 17);  // ROTL32(k1,15);
	          k1 *= c2;

	          h1 ^= k1;
	          h1 = (h1 << 13) | (h1 >>> 19);  // ROTL32(h1,13);
	          h1 = h1*5+0xe6546b64;

	          shift -= 32;
	          // unfortunately, java won't let you shift 32 bits off, so we need to check for 0
	          if (shift != 0) {
	            k1 = k2 >>> (bits-shift);   // bits used == bits - newshift
	          } else {
	            k1 = 0;
	          }
	          nBytes += 4;
	        }


	      }

	      // handle tail
	      if (shift > 0) {
	        // Leftover bytes are mixed without the h1 rotation and multiply, matching the
	        // MurmurHash3 tail step.
	        nBytes += shift >> 3; // shift is one of {0,8,16,24}
	        k1 *= c1;
	        k1 = (k1 << 15) | (k1 >>> 17);  // ROTL32(k1,15);
	        k1 *= c2;
	        h1 ^= k1;
	      }

	      // finalization
	      h1 ^= nBytes;
	      h1 ^= h1 >>> 16;
	      h1 *= 0x85ebca6b;
	      h1 ^= h1 >>> 13;
	      h1 *= 0xc2b2ae35;
	      h1 ^= h1 >>> 16;
	      return h1;
	    }
	  
	  /**
	   * Edits the array's stored values in place: NaN becomes nan_value and infinities become the
	   * largest finite value of the chosen precision with the same sign. For sparse arrays only
	   * stored entries are touched, and any type other than sparse or dense throws
	   * ClassCastException.
	   */
	  public static void nan_to_num(DoubleArray x, double nan_value, boolean single_precision) {
		    double maxf;
		    double minf;
		    if (single_precision) {
		    	maxf=Float.MAX_VALUE;
		    	minf=-Float.MAX_VALUE;
		    } else {
		    	maxf=Double.MAX_VALUE;
		    	minf=-Double.MAX_VALUE;
		    }
		    double[] data = null;
			if (x instanceof SparseDoubleArray) {
				data = ((SparseDoubleArray)x).getData();
			}			
			else {
				data = ((DenseDoubleArray)x).getData();
			}
			for (int i=0;i<data.length;i++) {
				if (Double.isNaN(data[i])) {
					data[i]=nan_value;
				} else 	{
					if (Double.isInfinite(data[i])) {
						data[i]=(data[i] > 0) ? maxf : minf;
					}
				}
			}			
		  }
	  /**
	   * If either side is single precision, each value is rounded through float, so 0.1 becomes
	   * 0.10000000149011612.
	   */
	  static void vec_copy(DoubleArray src, int src_start, DoubleArray dest, int dest_start, int len,
	      boolean src_uses_single_precision, boolean dest_uses_single_precision) {
	    if(!src_uses_single_precision && !dest_uses_single_precision) {
	    	for(int i=0;i<len;i++) {
	    		dest.set(dest_start+i,src.get(src_start+i));
	    	}
	    }
	    else {
	    	for(int i=0;i<len;i++) {
	    		dest.set(dest_start+i,(float)src.get(src_start+i));
	    	}
	    }
	  }

	  static void vec_copy(DoubleArray src, int src_start, DoubleArray dest, int dest_start, int len) {
	    vec_copy(src, src_start, dest, dest_start, len, false, false);
	  }
}
