/*
 * Runs an input structure through a fixed graph of six sub-vertices and fills the caller's output.
 * The constructor reads a binary resource holding predictor names, model info, offset and exposure
 * indices, and target and series-id settings, then builds dp and v1 to v5. In execute, dp's
 * strings are split between v1 and v3 and its doubles go to v2. The outputs of v1 and v2 are
 * joined into v4's input. v5 receives v3's doubles plus the summed predictions_to_boost of v3 and
 * v4.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.VertexHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class BP extends BaseVertex {
boolean sparse_in = false;
boolean sparse_out = false;
final static String OFFSET = "Offset";
final static String EXPOSURE = "Exposure";
final static String TARGET = "Target-Name";
final static String FDW = "Feature-Derivation-Window";
final static String FW = "Forecast-Window";
final static String DATE_FORMAT = "Date-Format";
final static String TIME_STEP = "Time-Step";
final static String DATE_INDEX_FIELD = "Date-Index-Field";
final String[] double_predictors;
public String[] get_double_predictors() { return double_predictors; }

final String[] string_predictors;
public String[] get_string_predictors() { return string_predictors; }

final Map<String, String> modelInfo;
public Map<String, String> get_model_info() { return modelInfo; }

final int[] offsets;
final int exposureIndex;
final int targetIndex;
final int seriesIdIndex;
final boolean isSeriesIdNumeric;

public int getTargetIndex() { return targetIndex; }
public int[] getOffsets() { return offsets; }
public int getExposureIndex() { return exposureIndex; }
public int getSeriesIdIndex() { return seriesIdIndex; }
public boolean isSeriesIdNumeric() { return isSeriesIdNumeric; }

/**
 * Copies offset only when the resource listed at least one offset index, and exposure only when
 * exposureIndex is non-negative; every sub-vertex input takes these from the original input, not
 * from dp's output.
 */
private void transferSpecialFields(BaseDataStructure from, BaseDataStructure to) {
if (offsets.length > 0) {
to.offset = from.offset;
}
if (exposureIndex >= 0) {
to.exposure = from.exposure;
}
}
final DP dp;
final V1 v1;
final V2 v2;
final V3 v3;
final V4 v4;
final V5 v5;

public BP() throws Exception {
dp = new DP();
v1 = new V1();
v2 = new V2();
v3 = new V3();
v4 = new V4();
v5 = new V5();
// The resource is read in this exact order: count and double predictor names, count and string
// predictor names, count and key/value pairs, count and offset ints, then the exposure, target and
// series-id indices and a boolean; reordering these reads misparses the stream.
DRDataInputStream dis = new DRDataInputStream(getClass().getResourceAsStream(VertexHelper.getResourcePath(this, "codegen_input_predictors")));
int size = dis.readInt();
double_predictors = new String[size];
for (int i = 0; i < double_predictors.length; ++i) { double_predictors[i] = dis.readString(); }
size = dis.readInt();
string_predictors = new String[size];
for (int i = 0; i < string_predictors.length; ++i) { string_predictors[i] = dis.readString(); }
Map<String, String> modelInfo = new HashMap<>();
size = dis.readInt();
for (int i = 0; i < size; ++i) {
String key = dis.readString();
String value = dis.readString();
modelInfo.put(key, value);
}
// get_model_info hands out a read-only view, so put through it throws
// UnsupportedOperationException.
this.modelInfo = Collections.unmodifiableMap(modelInfo);
size = dis.readInt();
offsets = new int[size];
for (int i = 0; i < size; ++i) { offsets[i] = dis.readInt(); }
exposureIndex = dis.readInt();
targetIndex = dis.readInt();
seriesIdIndex = dis.readInt();
isSeriesIdNumeric = dis.readBoolean();
dis.close();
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
DP_O dp_out = new DP_O();
dp.run(in, dp_out);
V1_O v1_out = new V1_O();
V1_I v1_in = new V1_I();
// dp_out.s has 11 slots: indices 0-2, 4, 6 and 8-10 become v1's eight strings at 0-7, while 3, 5
// and 7 go to v3 below.
System.arraycopy(dp_out.s, 0, v1_in.s, 0, 3);
System.arraycopy(dp_out.s, 4, v1_in.s, 3, 1);
System.arraycopy(dp_out.s, 6, v1_in.s, 4, 1);
System.arraycopy(dp_out.s, 8, v1_in.s, 5, 3);
transferSpecialFields(in, v1_in);
v1.run(v1_in, v1_out);
V2_O v2_out = new V2_O();
V2_I v2_in = new V2_I();
VertexHelper.vec_copy(dp_out.d, 0, v2_in.d, 0, 9, dp_out.uses_single_precision, v2_in.uses_single_precision);
transferSpecialFields(in, v2_in);
v2.run(v2_in, v2_out);
V3_O v3_out = new V3_O();
V3_I v3_in = new V3_I();
System.arraycopy(dp_out.s, 3, v3_in.s, 0, 1);
System.arraycopy(dp_out.s, 5, v3_in.s, 1, 1);
System.arraycopy(dp_out.s, 7, v3_in.s, 2, 1);
transferSpecialFields(in, v3_in);
v3.run(v3_in, v3_out);
V4_O v4_out = new V4_O();
V4_I v4_in = new V4_I();
// v4's input is v1's 8 doubles at 0-7 followed by v2's 11 at 8-18, so v4 must run after both.
VertexHelper.vec_copy(v1_out.d, 0, v4_in.d, 0, 8, v1_out.uses_single_precision, v4_in.uses_single_precision);
VertexHelper.vec_copy(v2_out.d, 0, v4_in.d, 8, 11, v2_out.uses_single_precision, v4_in.uses_single_precision);
transferSpecialFields(in, v4_in);
v4.run(v4_in, v4_out);
V5_I v5_in = new V5_I();
// v5 consumes outputs of both v3 and v4, so it must run last.
VertexHelper.vec_copy(v3_out.d, 0, v5_in.d, 0, 28403, v3_out.uses_single_precision, v5_in.uses_single_precision);
// boosted predictions are summed at single precision when either side uses it
if (v3_out.uses_single_precision || v5_in.uses_single_precision) {
v5_in.predictions_to_boost += (float)v3_out.predictions_to_boost;
}
else {
v5_in.predictions_to_boost += v3_out.predictions_to_boost;
}
if (v4_out.uses_single_precision || v5_in.uses_single_precision) {
v5_in.predictions_to_boost += (float)v4_out.predictions_to_boost;
}
else {
v5_in.predictions_to_boost += v4_out.predictions_to_boost;
}
transferSpecialFields(in, v5_in);
// v5 writes straight into the caller's out rather than a fresh structure.
v5.run(v5_in, out);
}
}
