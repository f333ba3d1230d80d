/*
 * Runs one record through a fixed pipeline of six stages: DP first, then V1 to V5. The constructor
 * reads column names, model info, offsets and special column indices from a binary resource.
 * execute splits DP's output among V1, V2 and V3, feeds V3's output to V4, then joins the outputs
 * of V1, V2 and V4 into V5, which writes the caller's output. Before each stage runs, offset and
 * exposure values are copied from the original input.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.VertexHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class BP extends BaseVertex{
	boolean sparse_in = false;
	boolean sparse_out = false;
	final String [] double_predictors;
    final String [] string_predictors;
    final Map<String, String> modelInfo;
    final int[] offsets;
    /**
     * A negative value means there is no exposure column, which is why transferSpecialFields
     * checks for >= 0.
     */
    final int exposureIndex;
    final int targetIndex;
    final int seriesIdIndex;
    final boolean isSeriesIdNumeric;

    static final String OFFSET = "Offset";
    static final String EXPOSURE = "Exposure";
    static final String TARGET = "Target-Name";
    static final String FDW = "Feature-Derivation-Window";
    static final String FW = "Forecast-Window";
    static final String DATE_FORMAT = "Date-Format";
    static final String TIME_STEP = "Time-Step";
    static final String DATE_INDEX_FIELD = "Date-Index-Field";

    public String[] get_double_predictors() {
        return double_predictors;
    }

    public String[] get_string_predictors() {
        return string_predictors;
    }

    public Map<String, String> get_model_info() {
        return modelInfo;
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    public int[] getOffsets() {
        return offsets;
    }

    public int getExposureIndex() {
        return exposureIndex;
    }

    public int getSeriesIdIndex() {
        return seriesIdIndex;
    }

    public boolean isSeriesIdNumeric() {
        return isSeriesIdNumeric;
    }

    /**
     * Each stage input is a fresh record, so this must run before every stage call. Offset is
     * copied only when offsets is non-empty and exposure only when exposureIndex >= 0; otherwise
     * the target keeps its default.
     */
    private void transferSpecialFields(BaseDataStructure from, BaseDataStructure to) {
        if (offsets.length > 0) {
            to.offset = from.offset;
        }
        if (exposureIndex >= 0) {
            to.exposure = from.exposure;
        }
    }

    /**
     * The stages are built as field initializers, so they exist before the constructor body fills
     * subtasks.
     */
    DP dp = new DP();
	V1 v1 = new V1();
	V2 v2 = new V2();
	V3 v3 = new V3();
	V4 v4 = new V4();
	V5 v5 = new V5();
	
	/**
	 * The resource is read strictly in this order: a count and strings for double columns, a count
	 * and strings for string columns, a count and key/value pairs, a count and ints for offsets,
	 * then three ints and a boolean. Any change to the layout misreads every value after it.
	 */
	public BP() throws Exception {
		DRDataInputStream dis = new DRDataInputStream(getClass().getResourceAsStream(VertexHelper.getResourcePath(this, "codegen_input_predictors")));
		 double_predictors = new String[dis.readInt()];
		 for (int i = 0; i < double_predictors.length; i++) {
			 double_predictors[i] = dis.readString();
		 }

        string_predictors = new String[dis.readInt()];
        for (int i = 0; i < string_predictors.length; i++) {
            string_predictors[i] = dis.readString();
        }

        // A repeated key keeps its last value, and the map is exposed read-only.
        Map<String,String> modelInfo = new HashMap<>();
        int numberOfEntries = dis.readInt();
        for(int entryIndex = 0; entryIndex < numberOfEntries; entryIndex++) {
            String key = dis.readString();
            String value = dis.readString();
            modelInfo.put(key, value);
        }
        this.modelInfo = Collections.unmodifiableMap(modelInfo);

        int size = dis.readInt();
        offsets = new int[size];
        for (int i = 0; i < size; i++) {
            offsets[i] = dis.readInt();
        }

        exposureIndex = dis.readInt();
        targetIndex = dis.readInt();
        seriesIdIndex = dis.readInt();
        isSeriesIdNumeric = dis.readBoolean();
        dis.close();

		// Six slots, in the same order the stages run in execute.
		subtasks = new BaseVertex[6];
		subtasks[0] = dp;
		subtasks[1] = v1;
		subtasks[2] = v2;
		subtasks[3] = v3;
		subtasks[4] = v4;
		subtasks[5] = v5;
	}

	@Override
	protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {

		// DP_O has 8 doubles and 29 strings, and the steps below split them among the stages.
		DP_O dp_out = new DP_O();
		dp.run(in, dp_out);
		
		V1_O v1_out = new V1_O();
		V1_I v1_in = new V1_I();
		// Strings 0 to 27, which is 28 values, go to V1.
		System.arraycopy(dp_out.s, 0, v1_in.s, 0, 28);
		transferSpecialFields(in, v1_in);
		v1.run(v1_in, v1_out);
		
		V2_O v2_out = new V2_O();
		V2_I v2_in = new V2_I();
		// All 8 doubles go to V2. vec_copy is given the precision flag of each side.
		VertexHelper.vec_copy(dp_out.d, 0, v2_in.d, 0, 8, dp_out.uses_single_precision, v2_in.uses_single_precision);
		transferSpecialFields(in, v2_in);
		v2.run(v2_in, v2_out);
		
		V3_O v3_out = new V3_O();
		V3_I v3_in = new V3_I();
		// The last string, index 28, goes alone to V3.
		System.arraycopy(dp_out.s, 28, v3_in.s, 0, 1);
		transferSpecialFields(in, v3_in);
		v3.run(v3_in, v3_out);
		
		V4_O v4_out = new V4_O();
		// V3's output is passed directly as V4's input, so the special fields are set on it.
		transferSpecialFields(in, v3_out);
		v4.run(v3_out, v4_out);
		
		V5_I v5_in = new V5_I();
		// V5's input is 37 doubles: V1's 28 at 0 to 27, V2's 8 at 28 to 35, and V4's 1 at 36. For
		// example, V2's value 3 lands at index 31.
		VertexHelper.vec_copy(v1_out.d, 0, v5_in.d, 0, 28, v1_out.uses_single_precision, v5_in.uses_single_precision);
		VertexHelper.vec_copy(v2_out.d, 0, v5_in.d, 28, 8, v2_out.uses_single_precision, v5_in.uses_single_precision);
		VertexHelper.vec_copy(v4_out.d, 0, v5_in.d, 36, 1, v4_out.uses_single_precision, v5_in.uses_single_precision);
		transferSpecialFields(in, v5_in);
		// V5 writes straight into the caller's out, so no copy follows.
		v5.run(v5_in, out);
	}

}
