/*
 * Turns one text column into weighted n-gram features written into a sparse output starting at
 * out_idx. readParameters loads the settings, the optional idf, delta and BNS weight arrays, a
 * vocabulary and a stopword set; set_handlers then uses reflection to pick a word or character
 * analyzer and a token handler that either hashes tokens or looks them up in the vocabulary.
 * transform preprocesses the text and lets the analyzer feed tokens to the handler, which adds
 * counts into out.d; it then reweights, normalizes and may round to float only the columns at or
 * above out_idx.
 */
package com.dorralin.transformers;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.BaseTransformer;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.StrIntHashMap;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.drmatrix.SparseDoubleArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextVectorizer extends BaseTransformer {
	/**
	 * Word tokens are runs of two or more letters, digits or underscores, so single characters are
	 * never emitted.
	 */
	final Pattern WORD_TOKENIZER_PATTERN = Pattern.compile("[\\p{L}\\p{N}\\_]{2,}");
	/**
	 * When use_cpp is set for the char analyzer, every character outside ASCII letters and digits
	 * becomes a space.
	 */
	final Pattern CHAR_PREPROCESSING_PATTERN = Pattern.compile("[^a-zA-Z0-9]");
	/**
	 * Matches runs of two or more whitespace characters, which analyze_chars collapses to one
	 * space.
	 */
	final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s\\s+");

	/**
	 * Paired by index with special_cases_to; toLowerCase applies these replacements before the
	 * default lowercasing.
	 */
	final String[] special_cases_from = new String[] {new String(Character.toChars(304)), new String(Character.toChars(931))};
	final String[] special_cases_to = new String[] {"i", new String(Character.toChars(963))};
	
	private static final long serialVersionUID = 1L;
	private boolean single_precision;
	/**
	 * in_idx selects the text column in the input row; out_idx is the first output column written,
	 * so the weight arrays are indexed by column minus out_idx.
	 */
	private int in_idx, out_idx;
	private boolean lowercase, binary;
	private int[] ngram_range;
	private short norm;
	private boolean sublinear_tf, non_negative;
	private int n_features;
	private short analyzer;
	private boolean use_hashing, use_delta, use_bns, use_idf, use_cpp;
	private double[] idf, delta_tfidf, bns;
    private StrIntHashMap vocab, stopwords;
    /**
     * These reflective handles are transient, so they are rebuilt by readParameters and by
     * readObject after Java deserialization.
     */
    private transient Method token_handler;
    private transient Method analyzer_handler;

	/**
	 * Fields are read in a fixed order that must match the serialized layout; each of the three
	 * weight arrays is present in the stream only when its flag is true.
	 */
	public void readParameters(DRDataInputStream dis) throws Exception {
		validatedSerialVersionUID(serialVersionUID, dis);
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
		if (use_idf)
			idf = VertexHelper.readDoubleArray(dis, -1);
		else
			idf = null;
		use_delta = dis.readBoolean();
		if (use_delta)
			delta_tfidf = VertexHelper.readDoubleArray(dis, -1);
		else
			delta_tfidf = null;
		use_bns = dis.readBoolean();
		if (use_bns)
			bns = VertexHelper.readDoubleArray(dis, -1);
		else
			bns = null;
		vocab = new StrIntHashMap();
		int vocab_size = dis.readInt();
		for (int i = 0; i < vocab_size; i++) {
			String key = dis.readString();
			vocab.put(key, dis.readInt());			
		}

		this.stopwords = new StrIntHashMap();
		int stopwords_size = dis.readInt();
		for (int i = 0; i < stopwords_size; i++) {
			this.stopwords.put(dis.readString(), 1);
		}
		this.set_handlers();
	}
		
    /**
     * Restores the transient method handles after default deserialization; a lookup failure is
     * rethrown as an IOException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	in.defaultReadObject();
		try {
			this.set_handlers();
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
    }

	/**
	 * Stopword filtering applies only with hashing, since vocab_lookup never checks stopwords.
	 * Analyzer 1 selects characters; 0 or any other value selects words.
	 */
	private void set_handlers() throws Exception {
		// token handler updates sparse direct hashmap
		if (use_hashing) {
			if (this.stopwords.size() > 0)
				token_handler = this.getClass().getDeclaredMethod("hash_transform_with_stopwords", new Class[] { String.class, DoubleArray.class });
			else
				token_handler = this.getClass().getDeclaredMethod("hash_transform", new Class[] { String.class, DoubleArray.class });						
		}
		else
			token_handler = this.getClass().getDeclaredMethod("vocab_lookup", new Class[] { String.class, DoubleArray.class });		
		switch (analyzer) {
		case 0:
			analyzer_handler = this.getClass().getDeclaredMethod("analyze_words", new Class[] { String.class, DoubleArray.class });
			break;

		case 1:
			analyzer_handler = this.getClass().getDeclaredMethod("analyze_chars", new Class[] { String.class, DoubleArray.class });
			break;
			
		default:
			analyzer_handler = this.getClass().getDeclaredMethod("analyze_words", new Class[] { String.class, DoubleArray.class });
			break;
		}
	}
	
	/**
	 * Hashes the token with seed 0 and adds plus or minus 1.0 by the sign of the hash. For
	 * example, with n_features 1000 and out_idx 50, a hash of -1234 adds -1.0 at column 50 + 234 =
	 * 284. Repeated tokens accumulate, and colliding tokens may cancel.
	 */
	private void hash_transform(String token, DoubleArray d) throws Exception {
        int h = murmurhash3_x86_32(token, 0, token.length(), 0);
        d.add(out_idx + Math.abs(h) % n_features, h >= 0 ? 1.0 : -1.0);
	}

	private void hash_transform_with_stopwords(String token, DoubleArray d) throws Exception {
		if (this.stopwords.containsKey(token))
			return;
		hash_transform(token, d);
	}
	
	/**
	 * Tokens absent from the vocabulary are dropped; each present one adds 1.0 at out_idx plus its
	 * vocabulary index.
	 */
	private void vocab_lookup(String token, DoubleArray d) {
		if (vocab.containsKey(token))
			d.add(out_idx + vocab.get(token), 1.0);
	}
	
	/**
	 * Each token starts n-grams of lengths ngram_range[0] through ngram_range[1], joined by single
	 * spaces, and the inner bound stops them at the end of the token list. For example, with range
	 * [1, 2], "big red dog" emits big, big red, red, red dog and dog.
	 */
	private void analyze_words(String text, DoubleArray d) throws Exception {
	    Matcher m = WORD_TOKENIZER_PATTERN.matcher(text);
	    List<String> tokens = new ArrayList<String>();
	    while (m.find()) {
	    	tokens.add(m.group());
	    }
	    for (int i = 0; i < tokens.size(); i++) {
	    	String token = tokens.get(i);
	    	for (int j = 0; j < Math.min(ngram_range[1], tokens.size() - i); j++) {
	    		if (j > 0)
	    			token += " " + tokens.get(i+j);
	    		if (j >= ngram_range[0] - 1)
	    			token_handler.invoke(this, token, d);
	    	}
	    }	    	    
	}

	/**
	 * Emits every substring of length ngram_range[0] to ngram_range[1], spaces included. For
	 * example, range [2, 3] on "abcd" emits ab, abc, bc, bcd and cd.
	 */
	private void analyze_chars(String text, DoubleArray d) throws Exception {
		text = WHITESPACE_PATTERN.matcher(text).replaceAll(" ");
		
		for (int i = 0; i < text.length(); i++) {
			for (int j = ngram_range[0]; j <= Math.min(ngram_range[1], text.length() - i); j++) 
				token_handler.invoke(this, text.substring(i, i + j), d);
		}

	}
	
	private String toLowerCase(String s) {
		for (int i = 0; i < this.special_cases_from.length; i++)
			s = s.replace(this.special_cases_from[i], this.special_cases_to[i]);
		return s.toLowerCase();
	}
	
	public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {
		String text = in.s[in_idx];
		// An empty text is analyzed as the literal "nan", with no lowercasing or preprocessing.
		if (text.isEmpty())
			text = "nan";
		else {
			// For the char analyzer, use_cpp preprocessing takes precedence, so lowercase is not
			// applied when it is set; the word analyzer honours only lowercase.
			if (analyzer == 1) {
				if (use_cpp)
					text = CHAR_PREPROCESSING_PATTERN.matcher(text).replaceAll(" ");
				else if (lowercase)
					text = toLowerCase(text);
			}
			else if (lowercase) 
				text = toLowerCase(text);
		}
			
		analyzer_handler.invoke(this, text, out.d);
		SparseDoubleArray d = (SparseDoubleArray) out.d;
		int[] colIdx = d.getColIndices();
		// Sorting lets one linear scan skip every column below out_idx.
		Arrays.sort(colIdx);
		// startIdx defaults to the array length, so when no column is at or above out_idx every
		// later loop runs zero times.
		int i, idx, startIdx = colIdx.length;
		double v, norm;
		
		// find the starting index in the sorted column index array that is >= out_idx so we only consider 
		// the given vectorizer data and don't have to iterate over the entire output array
		for (i = 0; i < colIdx.length; i++) {
			if (colIdx[i] >= out_idx) {
				startIdx = i;
				break;
			}
		}

		// Weights are applied in this order: absolute value, binary clamp, sublinear tf, then the
		// idf, delta and BNS multipliers. For example, a count of 3 with sublinear_tf becomes 1 +
		// ln 3 ≈ 2.10 before the idf factor.
		for (i = startIdx; i < colIdx.length; i++) {
			idx = colIdx[i] - out_idx;
			v = out.d.get(colIdx[i]);
			if (non_negative && v < 0)
				v = -v;

			if (this.binary && v != 0.0)
				v = 1.;

			if (sublinear_tf && v > 0.) {
				v = 1 + Math.log(v);
			}
			if (use_idf)
				v = v * idf[idx];
			if (use_delta)
				v = v * delta_tfidf[idx];
			if (use_bns)
				v = v * bns[idx];
			
			out.d.set(colIdx[i], v);
		}
		
		// A norm of 1 divides by the sum of absolute values; any other positive value divides by
		// the Euclidean length, so values 3 and 4 become 0.6 and 0.8. An all-zero block is left
		// unchanged.
		if (this.norm > 0) {
			norm = 0.;
			if (this.norm == 1) {
				for (i = startIdx; i < colIdx.length; i++)
					norm += Math.abs(out.d.get(colIdx[i]));				
			} else {
				for (i = startIdx; i < colIdx.length; i++)
					norm += Math.pow(out.d.get(colIdx[i]), 2);								
				norm = Math.sqrt(norm);	
			}
			if (norm > 0.)
				for (i = startIdx; i < colIdx.length; i++)
					out.d.set(colIdx[i], out.d.get(colIdx[i]) / norm);
		}

		// Rounding to float comes last, after normalization.
		if (this.single_precision) {
			for (i = startIdx; i < colIdx.length; i++)
				out.d.set(colIdx[i], (float)out.d.get(colIdx[i]));
		}
	}

	// popular implementation of murmurhash3_32() for CharSequence
	public static int murmurhash3_x86_32(CharSequence data, int offset, int len, int seed) {
		
		// Block-mixing constants of MurmurHash3 x86_32.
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

		// Each char is encoded as its UTF-8 bytes, packed little-endian into k2 with bits set to
		// their width, so the hash runs over the text's UTF-8 bytes rather than its chars. A high
		// surrogate at the end of the input is encoded alone as three bytes.
		while (pos < end) {
			int code = data.charAt(pos++);
			if (code < 0x80) {
				k2 = code;				
				bits = 8;
			} else if (code < 0x800) {
				k2 = (0xC0 | (code >> 6))	| ((0x80 | (code & 0x3F)) << 8);
				bits = 16;
			} else if (code < 0xD800 || code > 0xDFFF || pos >= end) {
				// we no longer have a surrogate pair, so encode
				// current character and continue
				k2 = (0xE0 | (code >> 12)) | ((0x80 | ((code >> 6) & 0x3F)) << 8) | ((0x80 | (code & 0x3F)) << 16);
				bits = 24;
			} else {
				// we have a surrogate pair. peel off the next
				// word and create a 4 byte value
				int utf32 = data.charAt(pos++);
				// for now we'll not error check that utf32 is actually
				// a valid low surrogate
				
				// first, we construct the full 21 bit unicode value
				// and add the offset to start of first extended char. block.
				utf32 = ((code - 0xD7C0) << 10) + (utf32 & 0x3FF);
				
				// then we build the 4 dependent bytes
				k2 = 	(0xF0 | (utf32 >> 18))	|
						((0x80 | ((utf32 >> 12) & 0x3F)) << 8)	|
						((0x80 | ((utf32 >> 6) & 0x3F)) << 16)	|
						((0x80 | (utf32 & 0x3F)) << 24);
				
				// Java uses UTF-16, so we have added 3 extra bytes onto our word
	            bits = 32;
			}

			// Murmur hash code

			k1 |= k2 << shift;

            // int is filled up
            shift += bits;
            // Once 32 bits are gathered, the full block is mixed into h1.
            if (shift >= 32) {
                // mix after we sketch
                k1 *= c1;
                k1 = (k1 << 15) | (k1 >>> 17); // ROTL32(k1,15);
                k1 *= c2;

                h1 ^= k1;
                h1 = (h1 << 13) | (h1 >>> 19); // ROTL32(h1,13);
                h1 = h1 * 5 + 0xe6546b64;

                shift -= 32;
                // unfortunately, java won't let you shift 32 bits off, so have
                // to check...
                if (shift != 0) {
                    // The bytes of k2 that did not fit into the finished block carry over as the
                    // start of the next one.
                    k1 = k2 >>> (bits-shift); // bits used == bitsPerChar
                } else {
                    k1 = 0;
                }
                // bytes are implicitly modulo 32 in C, so answers will differ
                nBytes += 4;
            }			
		}

        // The remaining one to three bytes form a tail block, mixed into h1 without the
        // rotate-and-add step.
        if (shift > 0) {
          nBytes += shift >> 3;
          k1 *= c1;
          k1 = (k1 << 15) | (k1 >>> 17);  // ROTL32(k1,15);
          k1 *= c2;
          h1 ^= k1;
        }

        // Apply the length (length in bytes)!!!!
        // note this is different to the C version, as
        // that is based on chars; we do our sketches
        // in bytes
        h1 ^= nBytes;

        /* fmix */
        h1 ^= h1 >>> 16;
        // The final mix spreads small input changes across all output bits.
        h1 *= 0x85ebca6b;
        h1 ^= h1 >>> 13;
        h1 *= 0xc2b2ae35;
        h1 ^= h1 >>> 16;

        return h1;		
	}

}
