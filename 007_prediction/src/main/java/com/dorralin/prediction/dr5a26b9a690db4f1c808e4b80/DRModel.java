/*
 * Adapts the BP pipeline to the Predictor interface. score copies a Row's numeric and string
 * values into a fresh BP_I, runs the task, and returns the first value of the BP_O output.
 * Predictor names come from BP, and getVersion and getMetadata return fixed constants.
 */
package com.dorralin.prediction.dr5a26b9a690db4f1c808e4b80;

import com.dorralin.prediction.Predictor;
import com.dorralin.prediction.Row;

import java.io.Serializable;

public class DRModel implements Predictor, Serializable
{
    private final int version = 1;

    private final String metadata = "{\"lid\": \"5a26b9a690db4f1c808e4b80\", \"blueprint\": {\"1\": [[\"TXT\"], [\"PTM3 a=word;minnr=1;maxnr=2;lc=1;sw=None;n=l2;d1=2;d2=0.5;b=1;id=0;mxf=200000;spf=CSC;dtype=float32\"], \"T\"], \"2\": [[\"1\"], [\"LENETCDWC a=0;t_a=2;t_m=LogLoss\"], \"P\"]}, \"pid\": \"59c97edbc808912257f68885\"}";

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

        if (row.d.length > 0)
            for (int i = 0; i < in.d.size(); i++) in.d.set(i, row.d[i]);
        // in.s has room for one string only, so a Row carrying more than one string makes
        // arraycopy throw.
        if (row.s.length > 0)
            System.arraycopy(row.s, 0, in.s, 0, row.s.length);

        this.task.run(in, out);
        // BP_O is created with a one-slot dense array, and that slot is read here as the score.
        return out.d.get(0);
    }

    public int getVersion() {
        return version;
    }

    public String getMetadata() {
        return metadata;
    }

    /**
     * This constructor must declare Exception because the BP field initializer can throw it.
     */
    public DRModel() throws Exception {
    }
}
