/*
 * First pipeline step: a transformer, with parameters loaded at construction, maps the input
 * strings to a sparse double vector, rounded to single precision.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b81;

import com.dorralin.drmatrix.DoubleArray;

class V1 extends BaseVertex {
	boolean	sparse_in  = false;
	boolean	sparse_out = true;
	
	private BaseVertex.PTM2	transformer;
	
	public V1() throws Exception {
		transformer = new BaseVertex.PTM2();
		transformer.readParameters(getResourcePath(this, "PTM2"));
	}
	
	@Override
	protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
		// Saves the input arrays so they can be put back after transforming, in case the
		// transformer replaces them.
		DoubleArray original_in_d = in.d;
		String[] original_in_s = in.s;
		transformer.transform(in, out);
		// round outputs to single precision
		for (int i = 0; i < out.d.size(); i++)
			out.d.set(i, (float)out.d.get(i));
		if (out.d != null)
			nan_to_num(out.d, 0.0, out.uses_single_precision);
		in.d = original_in_d;
		in.s = original_in_s;
	}

}
