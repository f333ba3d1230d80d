/*
 * Has the modeler, loaded from the BaseModeler resource, predict from in into out. The output then
 * passes through nan_to_num. The input's fields are restored afterward, so any reassignment made
 * during predict does not reach the caller.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b85;

import com.dorralin.drmatrix.DoubleArray;

class V2 extends BaseVertex {
	boolean sparse_in = true;
	boolean sparse_out = false;
	private final BaseModeler modeler = new BaseModeler();

	public V2() throws Exception {

		modeler.readParameters(getResourcePath(this, "BaseModeler"));
	}

	@Override
	protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
		DoubleArray original_in_d = in.d;
		String[] original_in_s = in.s;

		modeler.predict(in, out);

		if (out.d != null) {
			nan_to_num(out.d, 0, out.uses_single_precision);
		}
		// Put in back the way it was before execute
		in.d = original_in_d;
		in.s = original_in_s;

	}
}
