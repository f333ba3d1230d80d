/*
 * Runs a BaseModeler, whose parameters are loaded from the BaseModeler resource at construction,
 * on a sparse input and writes its prediction to the output. It then hands the output values to
 * nan_to_num with 0.0 and puts back the input's original array references.
 */
package com.dorralin.prediction.dr5a207fa7eeb38c357a326895;

import com.dorralin.drmatrix.DoubleArray;

class V2 extends BaseVertex {
	boolean sparse_in = true;
	boolean sparse_out = false;

	private final BaseModeler modeler = new BaseModeler();

	public V2() throws Exception {
		this.modeler.readParameters(getResourcePath(this, "BaseModeler"));
	}
	
	@Override
	protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
		DoubleArray original_in_d = in.d;
		String[] original_in_s = in.s;
		modeler.predict(in, out);
		if (out.d != null) nan_to_num(out.d, 0.0, out.uses_single_precision); 
		in.d = original_in_d;
		in.s = original_in_s;
}
}
