/*
 * Adapts the pipeline in BP to the Predictor interface. Each score call copies a Row into a fresh
 * BP_I, runs the shared BP task and returns the single value left in BP_O. The predictor name
 * lists come straight from BP, which reads them when it is built. The version and metadata are
 * fixed constants.
 */
package com.dorralin.prediction.dr5a207fa7eeb38c357a326895;

import com.dorralin.prediction.Predictor;
import com.dorralin.prediction.Row;

import java.io.Serializable;

public class DRModel implements Predictor, Serializable {
	private final int version = 1;
	private final String metadata = 
	"{\"lid\": \"5a207fa7eeb38c357a326895\", " + 
	"\"blueprint\": {\"1\": [[\"TXT\"], [\"PTM3 a=word;b=0;d1=2;d2=0.5;dtype=float32;id=0;lc=1;maxnr=2;minnr=1;mxf=200000;n=l2;spf=CSC;sw=None\"], \"T\"], " + 
	"\"2\": [[\"1\"], [\"ENETCD a=0;cs_l=0;t_n=5;t_a=2;t_m=RMSE\"], \"P\"]}, " + 
	"\"pid\": \"59bed7a5c80891167bf378fc\"}";
	
	/**
	 * Building BP loads every resource the pipeline reads, so a DRModel cannot be created if any
	 * of them is missing.
	 */
	BP task = new BP();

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
		if (r.d.length > 0) {
			for (int i=0; i < in.d.size(); i++) {
				in.d.set(i, r.d[i]);
			}
		}

		if (r.s.length > 0) {
			// BP_I has room for only one string, so a row carrying more than one string makes this
			// copy throw IndexOutOfBoundsException.
			System.arraycopy(r.s, 0, in.s, 0, r.s.length);
		}
		task.run(in, out);
		// BP_O holds exactly one value, so index 0 is the whole score.
		return out.d.get(0);
	}
	
	/**
	 * Return model version
	 */
	public int getVersion() {
		return version;
	}
	
	/**
	 * Return model metadata
	 */
	public String getMetadata() {
		return metadata;
	}

	public DRModel() throws Exception {
	}
}
