/*
 * Second pipeline step: a modeler, with parameters read from a resource at construction, predicts
 * from the sparse vector into the caller's output.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b81;

import com.dorralin.drmatrix.DoubleArray;

class V2 extends BaseVertex {
	boolean	sparse_in  = true;
	boolean	sparse_out = false;
	
	private BaseVertex.BaseModeler	modeler;
	
	public V2() throws Exception {
		modeler = new BaseVertex.BaseModeler();
		modeler.readParameters(getResourcePath(this, "BaseModeler"));
	}
	
	@Override
	protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
		// Saves the input arrays and restores them after prediction, so the caller keeps its
		// original arrays.
		DoubleArray original_in_d = in.d;
		String[] original_in_s = in.s;
		modeler.predict(in, out);
		if (out.d != null)
			nan_to_num(out.d, 0.0, out.uses_single_precision);
		in.d = original_in_d;
		in.s = original_in_s;
	}

}
