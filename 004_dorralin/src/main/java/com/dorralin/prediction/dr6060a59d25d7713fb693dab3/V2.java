/*
 * Wraps a PNIA3 transformer whose parameters are read from a resource at construction. execute
 * transforms in into out, applies VertexHelper.nan_to_num to out.d when it exists, and restores
 * the input's original d and s references.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.transformers.PNIA3;

/**
 * Wrapper for the vertex PNIA3
 */
class V2 extends BaseVertex {
    boolean sparse_in = false;
    boolean sparse_out = false;
    private final PNIA3 transformer = new PNIA3();

    public V2() throws Exception {
        transformer.readParameters(VertexHelper.getResourcePath(this, "PNIA3"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {

        // Saved so that any reassignment of in.d or in.s made by transform is undone at the end.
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
