/*
 * Runs a sequence of text vectorizers against one row. Each vectorizer reads its own parameters
 * from the same stream in turn, so their order must match the stored data. transform zeroes the
 * shared output once, then every vectorizer adds its features into it.
 */
package com.dorralin.transformers;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.BaseTransformer;
import com.dorralin.common.DRDataInputStream;

public class PTM2 extends BaseTransformer {

	private static final long serialVersionUID = 1L;
	private TextVectorizer[] vectorizers;	
	
	public void readParameters(DRDataInputStream dis) throws Exception {
		validatedSerialVersionUID(serialVersionUID, dis);
		int len = dis.readInt();
		vectorizers = new TextVectorizer[len];
		
		for (int i = 0; i < len; i++) {
			vectorizers[i] = new TextVectorizer();
			vectorizers[i].readParameters(dis);
		}
	}

	public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {
		out.d.zero();
		
		for (int i = 0; i < vectorizers.length; i++)
			vectorizers[i].transform(in, out);
	}
}
