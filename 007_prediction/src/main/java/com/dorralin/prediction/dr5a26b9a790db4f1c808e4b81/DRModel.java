/*
 * Adapts a row to the predictor pipeline: it copies the row's doubles and strings into a fresh
 * input holder, runs the task built in the constructor, and returns the first output value as the
 * score.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b81;

import com.dorralin.prediction.Predictor;
import com.dorralin.prediction.Row;

import java.io.Serializable;

public class DRModel implements Predictor, Serializable {
	private final int version = 1;
	private final String metadata = "{\"lid\": \"5a26b9a790db4f1c808e4b81\", \"blueprint\": {\"1\": [[\"TXT\"], [\"PTM3 a=word;b=1;d1=5;d2=0.5;dtype=float32;id=1;lc=1;maxnr=2;minnr=1;mxf=200000;n=l2;spf=CSC;sw=None\"], \"T\"], \"2\": [[\"1\"], [\"LENETCD a=0;t_n=5;t_a=2;t_m=LogLoss\"], \"P\"]}, \"pid\": \"59c97edbc808912257f68885\"}";
	BP task;

	@Override
	public String[] get_double_predictors() {
		return task.get_double_predictors();
	}

	@Override
	public String[] get_string_predictors() {
		return task.get_string_predictors();
	}

	@Override
	public double score(Row r) throws Exception {
		BP_I in = new BP_I();
		BP_O out = new BP_O();
		// Copies exactly in.d.size() doubles, so any extra entries in r.d are ignored.
		if (r.d.length > 0) {
			// A non-empty r.d shorter than in.d.size() throws an index exception.
			for (int i = 0; i < in.d.size(); i++) {
				in.d.set(i, r.d[i]);
			}
		}
		if (r.s.length > 0) {
			// A row with more strings than in.s has slots makes arraycopy throw.
			System.arraycopy(r.s, 0, in.s, 0, r.s.length);
		}

		task.run(in, out);
		return out.d.get(0);
	}
	
	
	public int getVersion() {
		return version;
	}
	
	public String getMetadata() {
		return metadata;
	}
	
		
	public DRModel() throws Exception {
		task = new BP();
	}

}
