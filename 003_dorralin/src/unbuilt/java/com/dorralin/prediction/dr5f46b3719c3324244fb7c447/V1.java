/*
 * Vertex that loads ORDCAT2 parameters from a resource at construction, applies the transformer
 * from in to out, and narrows each output value to float precision. It then passes out.d to
 * VertexHelper.nan_to_num with 0.0, and afterwards restores the original d and s references on the
 * input.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.transformers.ORDCAT2;

class V1 extends BaseVertex {

    boolean sparse_in = false;
    boolean sparse_out = false;

    private final ORDCAT2 transformer = new ORDCAT2();

    public V1() throws Exception {
        transformer.readParameters(VertexHelper.getResourcePath(this, "ORDCAT2"));
    }

    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;

        transformer.transform(in, out);

        // Casting to float and storing the result back narrows each value to single precision; for
        // example, 0.1 becomes 0.10000000149011612.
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
