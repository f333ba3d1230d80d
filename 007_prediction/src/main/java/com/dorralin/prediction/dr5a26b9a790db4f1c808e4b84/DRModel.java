/*
 * Exposes the BP pipeline as a Predictor. score packs a Row into a fresh BP_I, runs the task once
 * into a fresh BP_O, and returns that output's first value. The predictor name lists also come
 * from this BP instance, which loads them when the model is constructed.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b84;

import com.dorralin.prediction.Predictor;
import com.dorralin.prediction.Row;

import java.io.Serializable;

public class DRModel implements Predictor, Serializable {
    private final int version = 1;
    private final String metadata = "{\"lid\": \"5a26b9a790db4f1c808e4b84\", \"blueprint\": {\"1\": [[\"TXT\"], [\"PTM3 a=word;b=0;bns=1;d1=5;d2=0.5;dtype=float32;lc=1;maxnr=2;minnr=1;mxf=200000;n=l2;spf=CSC;sw=None\"], \"T\"], \"2\": [[\"1\"], [\"LENETCD a=0;t_n=5;t_a=2;t_m=LogLoss\"], \"P\"]}, \"pid\": \"59c97edbc808912257f68885\"}";

    /**
     * Built once per model. Its constructor reads the predictor lists and builds the subtasks, so
     * a missing resource makes DRModel construction fail.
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
    public double score(Row row) throws Exception {
        BP_I in = new BP_I();
        BP_O out = new BP_O();
        if (row.d.length > 0) {
            for (int i = 0; i < in.d.size(); i++) {
                in.d.set(i, row.d[i]);
            }
        }
        if (row.s.length > 0) {
            // Only as many strings as the Row supplies are copied, and BP_I has room for one.
            System.arraycopy(row.s, 0, in.s, 0, row.s.length);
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
    }
}
