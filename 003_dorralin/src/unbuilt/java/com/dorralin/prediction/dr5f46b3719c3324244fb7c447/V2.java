/*
 * Vertex that reads PNI2 parameters from a resource in its constructor and transforms in into out.
 * It rounds every output value to float precision and applies VertexHelper.nan_to_num with 0.0.
 * The saved d and s references are put back on the input, so the caller's buffer stays as it was.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.transformers.PNI2;

class V2 extends BaseVertex {

    boolean sparse_in = false;
    boolean sparse_out = false;

    private final PNI2 transformer = new PNI2();

    public V2() throws Exception {
        transformer.readParameters(VertexHelper.getResourcePath(this, "PNI2"));
    }

    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;

        transformer.transform(in, out);

        for (int i = 0; i < out.d.size(); i++) {
            out.d.set(i, (float) out.d.get(i));
        }

        if (out.d != null) {
            VertexHelper.nan_to_num(out.d, 0.0, out.uses_single_precision);
        }

        in.d = original_in_d;
        in.s = original_in_s;
    }
}
