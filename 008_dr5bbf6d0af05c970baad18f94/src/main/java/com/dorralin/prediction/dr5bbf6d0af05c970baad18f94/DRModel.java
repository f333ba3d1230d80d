/*
 * Scores one row: score copies the row's doubles and strings into fixed-size BP_I arrays, runs the
 * BP task, and returns the single double left in BP_O. The predictor name lists come from the same
 * task.
 */
package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import com.dorralin.prediction.Predictor;
import com.dorralin.prediction.Row;

import java.io.Serializable;

public class DRModel implements Predictor, Serializable {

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

        // Exactly in.d.size() values, 17 here, are copied, so a non-empty r.d must hold at least
        // that many; an empty r.d leaves the defaults.
        if( r.d.length > 0) {
            for( int i = 0; i < in.d.size(); i++) {
                in.d.set(i, r.d[i]);
            }
        }

        // r.s is copied whole into the 16-slot array, so it may be shorter than that but not
        // longer.
        if( r.s.length > 0) {
            System.arraycopy(r.s, 0, in.s, 0, r.s.length);
        }

        task.run(in, out);

        return out.d.get(0);
    }

    private final int version = 1;
    private final String metadata = "{\"lid\": \"5bbf6d0af05c970baad18f94\", \"blueprint\": {\"1\": [[\"CAT\"], [\"ORDCAT2 dtype=float32;m=lex\"], \"T\"], \"3\": [[\"1\", \"2\"], [\"RFC md=10;nt=100;e=0;t_n=5;pp_sf=5;t_a=1;t_m=LogLoss\"], \"P\"], \"2\": [[\"NUM\"], [\"PNI2 dtype=float32\"], \"T\"]}, \"pid\": \"5bbf6cb74d89760b61f4fce6\"}";

    BP task = new BP();

    private String[] classLabels = { "1",   "0", };


    public int getVersion() {
        return version;
    }

    public String getMetadata() {
        return metadata;
    }

    public DRModel() throws Exception {

    }
}
