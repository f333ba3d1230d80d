/*
 * Binary classifier that copies a Row's numeric and text values into a BP_I, calls task.run with a
 * BP_O, and treats the first value of that output's dense array as the probability of
 * classLabels[0]. score returns that value directly. classificationScore adds its complement and
 * orders the two labels by probability. task is built once in the constructor and reused on every
 * call.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.MulticlassPredictor;
import com.dorralin.prediction.Row;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class DRModel implements MulticlassPredictor, Serializable {
    private final int version = 1;
    /**
     * JSON text returned unchanged by getMetadata; nothing in this class parses it.
     */
    private final String metadata = "{\"lid\": \"5d5da72a3fa59e2850f824fc\", \"blueprint\": {\"11\": [[\"10\"], [\"WNGEC2 a=0;num=[1, 2];lc=1;sw=0;nrm=2;midf=2;madf=0.8;uidf=0;bi=1;t_n=1;t_f=0.15;t_a=2;pp_wc=1;ma=LogLoss;t_m=LogLoss;dtype=float32;wa_l=en;wa_fp=5d5da535b55ccd55f46b3a42\"], \"S\"], \"10\": [[\"TXT\"], [\"SCTXT4 cn=7469746c65\"], \"T\"], \"13\": [[\"NUM\"], [\"PNIA4 dtype=float32;mono_down=no;mono_up=no;s=1\"], \"T\"], \"12\": [[\"5\", \"7\", \"9\", \"11\"], [\"BIND\"], \"T\"], \"14\": [[\"1\", \"3\", \"12\", \"13\"], [\"ESXGBC2 cbt=0.3;lr=0.05;md=[1, 3, 5];mono_down=no;mono_up=no;mv=-9999.0;n=2500;pp_sf=5;rs=1234;t_m=LogLoss;t_n=5;wa_fp=5d5da535b55ccd55f46b3a4c\"], \"P\"], \"1\": [[\"CAT\"], [\"ORDCAT2 dtype=float32;m=freq\"], \"T\"], \"3\": [[\"2\"], [\"PCS dtype=float32\"], \"T\"], \"2\": [[\"TXT\"], [\"PTM3 a=word;d1=2;d2=0.5;dtype=float32;mxf=200000;spf=CSR\"], \"T\"], \"5\": [[\"4\"], [\"WNGEC2 a=0;num=[1, 2];lc=1;sw=0;nrm=2;midf=2;madf=0.8;uidf=0;bi=1;t_n=1;t_f=0.15;t_a=2;pp_wc=1;ma=LogLoss;t_m=LogLoss;dtype=float32;wa_l=en;wa_fp=5d5da535b55ccd55f46b3a43\"], \"S\"], \"4\": [[\"TXT\"], [\"SCTXT4 cn=656d705f7469746c65\"], \"T\"], \"7\": [[\"6\"], [\"WNGEC2 a=0;num=[1, 2];lc=1;sw=0;nrm=2;midf=2;madf=0.8;uidf=0;bi=1;t_n=1;t_f=0.15;t_a=2;pp_wc=1;ma=LogLoss;t_m=LogLoss;dtype=float32;wa_l=mg;wa_fp=5d5da535b55ccd55f46b3a44\"], \"S\"], \"6\": [[\"TXT\"], [\"SCTXT4 cn=75726c\"], \"T\"], \"9\": [[\"8\"], [\"WNGEC2 a=0;num=[1, 2];lc=1;sw=0;nrm=2;midf=2;madf=0.8;uidf=0;bi=1;t_n=1;t_f=0.15;t_a=2;pp_wc=1;ma=LogLoss;t_m=LogLoss;dtype=float32;wa_l=en;wa_fp=5d5da535b55ccd55f46b3a45\"], \"S\"], \"8\": [[\"TXT\"], [\"SCTXT4 cn=64657363\"], \"T\"]}, \"pid\": \"5d5da3d7b4f09904eb0c82b3\"}";

    BP task;
    /**
     * Index 0 is the label whose probability score returns, and index 1 receives the complement.
     */
    private String[] classLabels = {"1", "0"};

    /**
     * The order of these names fixes the Row.d positions that PredictorBase.extractFeatures fills.
     */
    public String[] get_double_predictors() {
        return task.get_double_predictors();
    }

    public String[] get_string_predictors() {
        return task.get_string_predictors();
    }

    public double score(Row r) throws Exception {
        // Only the first output value is used, as the probability of classLabels[0].
        return score_multi(r)[0];
    }

    private double[] score_multi(Row r) throws Exception {
        BP_I in = new BP_I();
        BP_O out = new BP_O();
        // The number of values copied is set by the size of the double array in BP_I, taken from
        // r.d by position; the copy is skipped when the row has no numeric values.
        if (r.d.length > 0) {
            for (int i = 0; i < in.d.size(); i++) {
                in.d.set(i, r.d[i]);
            }
        }
        if (r.s.length > 0) {
            // Text values are copied by position into the string array that BP_I allocates.
            System.arraycopy(r.s, 0, in.s, 0, r.s.length);
        }
        task.run(in, out);
        // The cast requires task.run to leave a DenseDoubleArray in out.d.
        return((DenseDoubleArray) out.d).getData();
    }

    @Override
    public Map<String, Double> classificationScore(Row r) throws Exception {
        Map<String, Double> scores = new LinkedHashMap<>();
        double positiveProb = score(r);
        double negativeProb = 1 - positiveProb;
        // Ties put classLabels[0] first. For example, 0.5 gives {"1"=0.5, "0"=0.5}, while 0.3
        // gives {"0"=0.7, "1"=0.3}. The LinkedHashMap keeps this insertion order, so the first
        // entry is always the more likely label.
        if (positiveProb>=negativeProb) {
            scores.put(classLabels[0], positiveProb);
            scores.put(classLabels[1], negativeProb);
        } else{
            scores.put(classLabels[1], negativeProb);
            scores.put(classLabels[0], positiveProb);
        }
        return scores;
    }

    public int getVersion() {
        return version;
    }

    public String getMetadata() {
        return metadata;
    }

    public DRModel() throws Exception {
        // task.run is only possible after this assignment, and any exception from building BP
        // escapes the constructor.
        task = new BP();
    }
}
