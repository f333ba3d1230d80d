/*
 * Runs the transformer, loaded from the PTM2 resource, over the input. Each output value is then
 * rounded through float, and NaN entries are replaced through nan_to_num. Finally in's fields are
 * restored, so any reassignment made during transform does not reach the caller.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b85;

import com.dorralin.drmatrix.DoubleArray;

class V1 extends BaseVertex {
	boolean sparse_in = false;
	boolean sparse_out = true;
	private final PTM2 transformer = new PTM2();

	public V1() throws Exception {

		transformer.readParameters(getResourcePath(this, "PTM2"));
	}

	@Override
	protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
		DoubleArray original_in_d = in.d;
		String[] original_in_s = in.s;

		transformer.transform(in, out);
		for (int i = 0; i < out.d.size(); ++i) {
			out.d.set(i, (float) out.d.get(i));
		}

		if (out.d != null) {
			nan_to_num(out.d, 0, out.uses_single_precision);
		}
		// Put in back the way it was before execute
		in.d = original_in_d;
		in.s = original_in_s;

	}
}
