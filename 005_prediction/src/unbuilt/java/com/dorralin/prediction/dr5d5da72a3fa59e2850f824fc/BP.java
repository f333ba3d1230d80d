/*
 * Runs a fixed graph of fifteen vertices for one row. The constructor reads the predictor names
 * from a bundled resource and registers the vertices in the inherited subtasks array. execute runs
 * DP on the input first, then hands slices of DP's string and numeric output to V1, V2, V4, V6,
 * V8, V10 and V13. Outputs of V2, V4, V6, V8 and V10 feed V3, V5, V7, V9 and V11, and four single
 * values are gathered into V12. A 39-value input is then assembled for V14, which writes into the
 * caller's output. The vertex objects are fields, so the same instances serve every call.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

@SuppressWarnings("unused")
class BP extends BaseVertex {

    @Override
    public String[] get_double_predictors() {
        return double_predictors;
    }

    @Override
    public String[] get_string_predictors() {
        return string_predictors;
    }

    final String[] double_predictors;
    final String[] string_predictors;

    boolean sparse_in = false;
    boolean sparse_out = false;

    /**
     * Field initializers run before the constructor body, so every vertex already exists, and DP
     * has already read its resources, when the constructor stores them in subtasks.
     */
    DP dp = new DP();
    V1 v1 = new V1();
    V2 v2 = new V2();
    V3 v3 = new V3();
    V4 v4 = new V4();
    V5 v5 = new V5();
    V6 v6 = new V6();
    V7 v7 = new V7();
    V8 v8 = new V8();
    V9 v9 = new V9();
    V10 v10 = new V10();
    V11 v11 = new V11();
    V12 v12 = new V12();
    V13 v13 = new V13();
    V14 v14 = new V14();

    public BP() throws Exception {
        // The resource holds an int count followed by that many length-prefixed UTF-8 strings for
        // the numeric predictors, then the same layout for the string predictors; the reads must
        // follow that order.
        DRDataInputStream dis = new DRDataInputStream(getClass().getResourceAsStream(getResourcePath(this, "codegen_input_predictors")));
        double_predictors = new String[dis.readInt()];
        for (int i = 0; i < double_predictors.length; ++i)
            double_predictors[i] = dis.readString();
        string_predictors = new String[dis.readInt()];
        for (int i = 0; i < string_predictors.length; ++i)
            string_predictors[i] = dis.readString();
        dis.close();
        // Slot 0 is DP and slots 1 to 14 are V1 to V14, in field order.
        subtasks = new BaseVertex[15];
        subtasks[0] = dp;
        subtasks[1] = v1;
        subtasks[2] = v2;
        subtasks[3] = v3;
        subtasks[4] = v4;
        subtasks[5] = v5;
        subtasks[6] = v6;
        subtasks[7] = v7;
        subtasks[8] = v8;
        subtasks[9] = v9;
        subtasks[10] = v10;
        subtasks[11] = v11;
        subtasks[12] = v12;
        subtasks[13] = v13;
        subtasks[14] = v14;
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        // DP runs first because every later input is built from dp_out.
        DP_O dp_out = new DP_O();
        dp.run(in, dp_out);
        V1_O v1_out = new V1_O();
        V1_I v1_in = new V1_I();
        // These four copies give V1 fourteen strings: dp_out.s indexes 0-2, 4-7, 10 and 12-17 land
        // at positions 0-2, 3-6, 7 and 8-13, leaving out indexes 3, 8, 9 and 11.
        System.arraycopy(dp_out.s, 0, v1_in.s, 0, 3);
        System.arraycopy(dp_out.s, 4, v1_in.s, 3, 4);
        System.arraycopy(dp_out.s, 10, v1_in.s, 7, 1);
        System.arraycopy(dp_out.s, 12, v1_in.s, 8, 6);
        v1.run(v1_in, v1_out);
        V2_O v2_out = new V2_O();
        V2_I v2_in = new V2_I();
        // The four strings V1 skips, dp_out.s indexes 3, 8, 9 and 11, go to positions 0-3; V4, V6,
        // V8 and V10 receive the same four below.
        System.arraycopy(dp_out.s, 3, v2_in.s, 0, 1);
        System.arraycopy(dp_out.s, 8, v2_in.s, 1, 2);
        System.arraycopy(dp_out.s, 11, v2_in.s, 3, 1);
        v2.run(v2_in, v2_out);
        V3_O v3_out = new V3_O();
        V3_I v3_in = new V3_I();
        // V3 reads 17127 numeric values from V2's output, with both sides' single-precision flags
        // passed to vec_copy, so V2 must have run first.
        vec_copy(v2_out.d, 0, v3_in.d, 0, 17127, v2_out.uses_single_precision, v3_in.uses_single_precision);
        v3.run(v3_in, v3_out);
        V4_O v4_out = new V4_O();
        V4_I v4_in = new V4_I();
        System.arraycopy(dp_out.s, 3, v4_in.s, 0, 1);
        System.arraycopy(dp_out.s, 8, v4_in.s, 1, 2);
        System.arraycopy(dp_out.s, 11, v4_in.s, 3, 1);
        v4.run(v4_in, v4_out);
        V5_O v5_out = new V5_O();
        // V4's output object is passed straight in as V5's input with no copy; V7, V9 and V11 take
        // V6, V8 and V10 output the same way.
        v5.run(v4_out, v5_out);
        V6_O v6_out = new V6_O();
        V6_I v6_in = new V6_I();
        System.arraycopy(dp_out.s, 3, v6_in.s, 0, 1);
        System.arraycopy(dp_out.s, 8, v6_in.s, 1, 2);
        System.arraycopy(dp_out.s, 11, v6_in.s, 3, 1);
        v6.run(v6_in, v6_out);
        V7_O v7_out = new V7_O();
        v7.run(v6_out, v7_out);
        V8_O v8_out = new V8_O();
        V8_I v8_in = new V8_I();
        System.arraycopy(dp_out.s, 3, v8_in.s, 0, 1);
        System.arraycopy(dp_out.s, 8, v8_in.s, 1, 2);
        System.arraycopy(dp_out.s, 11, v8_in.s, 3, 1);
        v8.run(v8_in, v8_out);
        V9_O v9_out = new V9_O();
        v9.run(v8_out, v9_out);
        V10_O v10_out = new V10_O();
        V10_I v10_in = new V10_I();
        System.arraycopy(dp_out.s, 3, v10_in.s, 0, 1);
        System.arraycopy(dp_out.s, 8, v10_in.s, 1, 2);
        System.arraycopy(dp_out.s, 11, v10_in.s, 3, 1);
        v10.run(v10_in, v10_out);
        V11_O v11_out = new V11_O();
        v11.run(v10_out, v11_out);
        V12_O v12_out = new V12_O();
        V12_I v12_in = new V12_I();
        // V12's four inputs are the first value of V5, V7, V9 and V11 output at positions 0-3, so
        // those pairs must finish before this point.
        vec_copy(v5_out.d, 0, v12_in.d, 0, 1, v5_out.uses_single_precision, v12_in.uses_single_precision);
        vec_copy(v7_out.d, 0, v12_in.d, 1, 1, v7_out.uses_single_precision, v12_in.uses_single_precision);
        vec_copy(v9_out.d, 0, v12_in.d, 2, 1, v9_out.uses_single_precision, v12_in.uses_single_precision);
        vec_copy(v11_out.d, 0, v12_in.d, 3, 1, v11_out.uses_single_precision, v12_in.uses_single_precision);
        v12.run(v12_in, v12_out);
        V13_O v13_out = new V13_O();
        V13_I v13_in = new V13_I();
        // V13 works on all 18 numeric values DP produced.
        vec_copy(dp_out.d, 0, v13_in.d, 0, 18, dp_out.uses_single_precision, v13_in.uses_single_precision);
        v13.run(v13_in, v13_out);
        V14_I v14_in = new V14_I();
        // V14's input is filled to 39 positions: 14 from V1 at 0-13, one from V3 at 14, four from
        // V12 at 15-18 and twenty from V13 at 19-38; V14 then writes into the caller's out.
        vec_copy(v1_out.d, 0, v14_in.d, 0, 14, v1_out.uses_single_precision, v14_in.uses_single_precision);
        vec_copy(v3_out.d, 0, v14_in.d, 14, 1, v3_out.uses_single_precision, v14_in.uses_single_precision);
        vec_copy(v12_out.d, 0, v14_in.d, 15, 4, v12_out.uses_single_precision, v14_in.uses_single_precision);
        vec_copy(v13_out.d, 0, v14_in.d, 19, 20, v13_out.uses_single_precision, v14_in.uses_single_precision);
        v14.run(v14_in, out);
    }
}
