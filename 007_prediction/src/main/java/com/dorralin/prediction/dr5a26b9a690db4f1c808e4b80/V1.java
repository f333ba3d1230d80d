/*
 * Applies the PTM2 transformer, whose parameters load from its resource, to the input. It rounds
 * each output value to float precision, passes the result through nan_to_num with 0. and the
 * output's precision flag, and restores the input's fields afterwards.
 */
package com.dorralin.prediction.dr5a26b9a690db4f1c808e4b80;

import com.dorralin.drmatrix.DoubleArray;

class V1 extends BaseVertex
{
    boolean sparse_in = false;
    boolean sparse_out = true;

    private final BaseVertex.PTM2 transformer = new BaseVertex.PTM2();

    public V1() throws Exception {
        transformer.readParameters(getResourcePath(this, "PTM2"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception
    {
    	// These are saved so the caller's input keeps its own references even if the transformer
    	// replaces in.d or in.s.
    	DoubleArray original_in_d = in.d;
    	String[] original_in_s = in.s;
    	

    	transformer.transform(in, out);
    	
    	/* Round the values to single precision. */
    	for (int i = 0; i < out.d.size(); i++) out.d.set(i, (float) out.d.get(i));
    	
    	if (out.d != null)
    		nan_to_num(out.d, 0., out.uses_single_precision);   	    	
    	

    	in.d = original_in_d;
    	in.s = original_in_s;
    }
}
