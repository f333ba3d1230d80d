/*
 * Builds a three-step pipeline and runs it once per row. The constructor reads the numeric
 * predictor names, then the string predictor names, from codegen_input_predictors, each list as an
 * int count followed by that many length-prefixed UTF-8 strings. execute passes the row to dp,
 * hands dp's first output string to v1, copies v1's sparse values into v2's input, and lets v2
 * write the caller's output.
 */
package com.dorralin.prediction.dr5a207fa7eeb38c357a326896;

class BP extends BaseVertex {
boolean sparse_in = false;
boolean sparse_out = false;
final String[] double_predictors;
final String[] string_predictors;

public String[] get_double_predictors() {
    return double_predictors;
}
public String[] get_string_predictors() {
    return string_predictors;
}
DP dp = new DP();
V1 v1 = new V1();
V2 v2 = new V2();
public BP() throws Exception {
	DRDataInputStream stream = new DRDataInputStream(this.getClass().getResourceAsStream(getResourcePath(this, "codegen_input_predictors")));
    double_predictors = new String[stream.readInt()];
	for(int i=0; i<double_predictors.length; i++) {
		double_predictors[i] = stream.readString();
	}
	string_predictors = new String[stream.readInt()];
	for(int i=0; i<string_predictors.length; i++) {
		string_predictors[i] = stream.readString();
	}
	stream.close();
	subtasks = new BaseVertex[3];
	subtasks[0] = dp;
	subtasks[1] = v1;
	subtasks[2] = v2;
}
@Override
protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
    DP_O dpOut = new DP_O();
    dp.run(in, dpOut);
    
    V1_O v1Out = new V1_O();
    V1_I v1In = new V1_I();
    // v1's input has one string slot, so exactly one string is copied; dp's output must hold at
    // least one.
    System.arraycopy(dpOut.s, 0, v1In.s, 0, 1);
    v1.run(v1In, v1Out);
    
    V2_I v2In = new V2_I();
    // Copies 74729 values from index 0 of v1's output into v2's input from index 0, passing both
    // precision flags.
    vec_copy(v1Out.d, 0, v2In.d, 0, 74729, v1Out.uses_single_precision, v2In.uses_single_precision);
    v2.run(v2In, out);
}
}
