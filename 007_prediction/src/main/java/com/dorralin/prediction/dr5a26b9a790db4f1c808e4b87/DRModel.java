/*
 * Wraps a generated scoring pipeline as a Predictor. The constructor builds the pipeline task
 * once. score copies a Row's doubles and strings into a fresh input holder, runs the task into a
 * fresh output holder and returns that output's first value. The class also exposes the task's
 * predictor names and a fixed version and metadata text.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b87;

import com.dorralin.prediction.Predictor;
import com.dorralin.prediction.Row;

import java.io.Serializable;

/**
 * A DorraLin model (actually a DorraLin Java Scoring Code wrapper thereof)
 */

public class DRModel implements Predictor, Serializable {
	
	 public String[] get_double_predictors(){
	    return this.task.get_double_predictors();
	  }
	  
	  public String[] get_string_predictors(){
	    return this.task.get_string_predictors();
	  }

    public double score(Row r) throws Exception {
        BP_I in = new BP_I();
        BP_O o = new BP_O();

        // The loop runs to in.d's size, not r.d's, so a non-empty r.d must be at least that long;
        // strings are copied by r.s's length, so in.s must hold that many.
        if(r.d.length>0){
            for(int i=0; i<in.d.size(); i++){
                in.d.set(i, r.d[i]);
            }
        }
        if(r.s.length>0){
            System.arraycopy( r.s, 0, in.s, 0, r.s.length );
        }

        task.run(in, o);
        return o.d.get(0);
    }

    
    //Instance variables
    private final int version = 1;
    private final String metadata = "{\"lid\": \"5a26b9a790db4f1c808e4b87\", \"blueprint\": {\"1\": [[\"TXT\"], [\"PTM3 a=word;b=1;d1=5;d2=0.5;delta=1;dtype=float32;lc=1;maxnr=2;minnr=1;mxf=200000;n=l2;spf=CSC;sw=None\"], \"T\"], \"2\": [[\"1\"], [\"LENETCD a=0;t_n=5;t_a=2;t_m=LogLoss\"], \"P\"]}, \"pid\": \"59c97edbc808912257f68885\"}";
    
    BP task;

    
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
