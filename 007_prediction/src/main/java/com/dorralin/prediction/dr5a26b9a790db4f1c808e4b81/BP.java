/*
 * Chains three stages into one prediction. DP processes the raw input, V1 turns DP's first output
 * string into a sparse vector, and V2 maps that vector into the caller's output. The constructor
 * loads predictor names from a resource and registers the three stages as subtasks in that order.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b81;

class BP extends BaseVertex
{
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
        // get input predictors
        DRDataInputStream dis = new DRDataInputStream(getClass().getResourceAsStream(getResourcePath(this, "codegen_input_predictors")));

        // The resource holds a count followed by that many length-prefixed names for numeric
        // predictors, then the same layout for string predictors. Reading these out of order would
        // assign the names to the wrong group.
        int len = dis.readInt();
        double_predictors = new String[len];
        for (int i = 0; i < double_predictors.length; i++) {
            double_predictors[i] = dis.readString();
        }
        len = dis.readInt();
        string_predictors = new String[len];
        for (int i = 0; i < string_predictors.length; i++) {
            string_predictors[i] = dis.readString();
        }
        dis.close();

        this.subtasks = new BaseVertex[3];
        this.subtasks[0] = dp;
        this.subtasks[1] = v1;
        this.subtasks[2] = v2;
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception
    {
        DP_O dp_out = new DP_O();
        dp.run(in, dp_out);
        V1_O v1_out = new V1_O();
        V1_I v1_in = new V1_I();
        // Only the first string of DP's output reaches V1, because v1_in.s has exactly one slot.
        System.arraycopy(dp_out.s, 0, v1_in.s, 0, 1);
        v1.run(v1_in, v1_out);
        V2_I v2_in = new V2_I();
        // Copies the first 119332 entries of V1's output into V2's input, and passes both sides'
        // single-precision flags along.
        vec_copy(v1_out.d, 0, v2_in.d, 0, 119332, v1_out.uses_single_precision, v2_in.uses_single_precision);
        v2.run(v2_in, out);
    }
}
