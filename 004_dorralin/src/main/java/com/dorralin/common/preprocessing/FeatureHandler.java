package com.dorralin.common.preprocessing;

import com.dorralin.common.AbstractDRTask;
import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.VertexHelper;

/**
 * Copies input columns to output columns by index lists: doubles, then strings.
 * Parameters: version 1, then four int arrays, each with its length first: input double indices,
 * output double indices, input string indices, output string indices.
 */
public class FeatureHandler extends AbstractDRTask {
    private static final long serialVersionUID = 1L;

    private int[] in_double_idx;
    private int[] out_double_idx;
    private int[] in_string_idx;
    private int[] out_string_idx;

    @Override
    public void readParameters(DRDataInputStream dis) throws Exception {
        // The version check must come first: the four arrays follow it in the stream, in this
        // order.
        validatedSerialVersionUID(serialVersionUID, dis);
        in_double_idx = VertexHelper.readIntArray(dis, -1);
        out_double_idx = VertexHelper.readIntArray(dis, -1);
        in_string_idx = VertexHelper.readIntArray(dis, -1);
        out_string_idx = VertexHelper.readIntArray(dis, -1);
    }

    public void process(BaseDataStructure in, BaseDataStructure out) {
        // The output index arrays are read in step with the input ones. out_double_idx must be at
        // least as long as in_double_idx, and out_string_idx at least as long as in_string_idx.
        for (int i = 0; i < in_double_idx.length; i++) {
            out.d.set(out_double_idx[i], in.d.get(in_double_idx[i]));
        }
        for (int i = 0; i < in_string_idx.length; i++) {
            out.s[out_string_idx[i]] = in.s[in_string_idx[i]];
        }
    }
}
