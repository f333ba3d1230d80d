/*
 * Applies the BaseModeler, whose parameters load from its resource, to the input and writes
 * predictions into out. It passes them through nan_to_num with 0. and the output's precision flag,
 * then restores the input's original fields.
 */
package com.dorralin.prediction.dr5a26b9a690db4f1c808e4b80;

import com.dorralin.drmatrix.DoubleArray;

class V2 extends BaseVertex
{
    boolean sparse_in = true;
    boolean sparse_out = false;

    private final BaseVertex.BaseModeler modeler = new BaseVertex.BaseModeler();

    public V2() throws Exception {
        modeler.readParameters(getResourcePath(this, "BaseModeler"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception
    {
    	// These are kept so that modeler.predict cannot leave the caller's input pointing at
    	// replaced data.
    	DoubleArray original_in_d = in.d;
    	String[] original_in_s = in.s;
    	
    	this.modeler.predict(in, out);
    	
    	if (out.d != null)
    		nan_to_num(out.d, 0., out.uses_single_precision);   	    	
    	

    	in.d = original_in_d;
    	in.s = original_in_s;
    }
}
