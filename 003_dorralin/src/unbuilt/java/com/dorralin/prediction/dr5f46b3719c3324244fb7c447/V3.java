/*
 * Vertex that loads PTM2 parameters when it is built and transforms in into out. It then narrows
 * the output values to float and applies VertexHelper.nan_to_num with 0.0. Unlike V1 and V2, this
 * vertex flags its output as sparse, which agrees with the sparse array that V3_O allocates.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.transformers.PTM2;

class V3 extends BaseVertex {

    boolean sparse_in = false;
    boolean sparse_out = true;

    private final PTM2 transformer = new PTM2();

    public V3() throws Exception {
        transformer.readParameters(VertexHelper.getResourcePath(this, "PTM2"));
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
