/*
 * Chains three vertices. DP's string output feeds V1, V1's 119332 values are copied into V2's
 * input, and V2 writes into the caller's output. The constructor reads the predictor names from a
 * resource and registers the three vertices as subtasks.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b86;

class BP extends BaseVertex {
	boolean sparse_in = false;
	boolean sparse_out = false;
	final String[] double_predictors;
	final String[] string_predictors;
	public String[] get_double_predictors() { return double_predictors; }
	public String[] get_string_predictors() { return string_predictors; }

		DP dp = new DP();
		V1 v1 = new V1();
		V2 v2 = new V2();

	public BP() throws Exception {
		// The resource holds a count followed by that many strings for the numeric names, then the
		// same for the string names, so the order of these reads matters.
		DRDataInputStream dis = new DRDataInputStream(this.getClass().getResourceAsStream(getResourcePath(this, "codegen_input_predictors")));
		double_predictors = new String[dis.readInt()];
		for (int i = 0; i < double_predictors.length; ++i) {
			double_predictors[i] = dis.readString();
		}
		string_predictors = new String[dis.readInt()];
		for (int i = 0; i < string_predictors.length; ++i) {
			string_predictors[i] = dis.readString();
		}
		dis.close();
		subtasks = new BaseVertex[3];
		subtasks[0] = dp;
		subtasks[1] = v1;
		subtasks[2] = v2;
	}

	@Override
	protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
		DP_O dp_out = new DP_O();
		dp.run(in, dp_out);

		V1_O v1_out = new V1_O();
		V1_I v1_in = new V1_I();
		// Only the first string of DP's output reaches V1.
		System.arraycopy(dp_out.s, 0, v1_in.s, 0, 1);
		v1.run(v1_in, v1_out);

		V2_I v2_in = new V2_I();
		vec_copy(v1_out.d, 0, v2_in.d, 0, 119332, v1_out.uses_single_precision, v2_in.uses_single_precision);
		v2.run(v2_in, out);

	}
}
