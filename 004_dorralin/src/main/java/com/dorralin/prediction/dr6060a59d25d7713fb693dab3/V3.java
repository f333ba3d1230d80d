/*
 * Wraps an SCTXT4 transformer whose parameters are read from a resource at construction. execute
 * transforms in into out, passes a non-null out.d through VertexHelper.nan_to_num, and restores
 * in's original references.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.transformers.SCTXT4;

/**
 * Wrapper for the vertex SCTXT4
 */
class V3 extends BaseVertex {
    boolean sparse_in = false;
    boolean sparse_out = false;
    private final SCTXT4 transformer = new SCTXT4();

    public V3() throws Exception {
        transformer.readParameters(VertexHelper.getResourcePath(this, "SCTXT4"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {

        // Kept so that in.d and in.s refer to the same arrays after the call as before it.
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;


        transformer.transform(in, out);

        if (out.d != null) {
            VertexHelper.nan_to_num(out.d, 0,
                    out.uses_single_precision);
        }

        in.d = original_in_d;
        in.s = original_in_s;

    }

}
