/*
 * Turns the single input string into sparse single-precision features with a PTM2 transformer,
 * whose parameters are loaded from the PTM2 resource at construction. It then hands the result to
 * nan_to_num with 0.0.
 */
package com.dorralin.prediction.dr5a207fa7eeb38c357a326895;

import com.dorralin.drmatrix.DoubleArray;

class V1 extends BaseVertex {
	boolean sparse_in = false;
	boolean sparse_out = true;

	private final PTM2 transformer = new PTM2();

	public V1() throws Exception {
		this.transformer.readParameters(getResourcePath(this, "PTM2"));
	}
	
	@Override
	protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
		DoubleArray original_in_d = in.d;
		String[] original_in_s = in.s;
// keep the original input references; they are restored after the transform
		transformer.transform(in, out);
		// Casting to float and back rounds every output value to single precision, matching the
		// output's uses_single_precision flag.
		for (int i=0; i<out.d.size(); ++i) {
			out.d.set(i, (float)out.d.get(i));
		}
		if (out.d != null) nan_to_num(out.d, 0.0, out.uses_single_precision);
		in.d = original_in_d;
		in.s = original_in_s;
}
}
