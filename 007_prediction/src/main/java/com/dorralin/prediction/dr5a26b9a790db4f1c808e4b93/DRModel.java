/*
 * Public Predictor entry point. score copies a row into a fresh input structure, runs the object
 * held in the task field and returns slot 0 of the output. The predictor name lists are taken from
 * that same task object. getVersion and getMetadata return fixed values, the latter a JSON string.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b93;

import com.dorralin.prediction.Predictor;
import com.dorralin.prediction.Row;

import java.io.Serializable;

public class DRModel implements Predictor, Serializable {
    private final int version = 1;
    private final String metadata = "{\"lid\": \"5a26b9a790db4f1c808e4b93\", \"blueprint\": {\"1\": [[\"f800499d703d002b291d7fe7680b04a9\"], [\"GLMB logitx;sw_b=2\"], \"P\"]}, \"pid\": \"59c97edbc808912257f68885\"}";

    public DRModel() throws Exception {

    }

    BP task = new BP();

    public String[] get_double_predictors() {
        return task.get_double_predictors();
    }

    public String[] get_string_predictors() {
        return task.get_string_predictors();
    }

    public double score(Row r) throws Exception
    {
        BP_I in = new BP_I();
        BP_O out = new BP_O();
        // When r.d is non-empty, the copy runs over in.d's size, so r.d must have at least that
        // many entries; an empty r.d leaves in.d as constructed.
        if (r.d.length > 0) {
            for (int i = 0; i < in.d.size(); ++i)
                in.d.set(i, r.d[i]);
        }

        // System.arraycopy needs in.s to be at least as long as r.s.
        if (r.s.length > 0) {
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

}
