/*
 * Wraps a BaseModeler whose parameters are read from a resource at construction. execute predicts
 * from in into out, passes a non-null out.d through VertexHelper.nan_to_num, and restores in's
 * original d and s.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.estimators.BaseModeler;

/**
 * Wrapper for the vertex BaseModeler
 */
class V5 extends BaseVertex {
    boolean sparse_in = false;
    boolean sparse_out = false;
    private final BaseModeler modeler = new BaseModeler();

    public V5() throws Exception {
        modeler.readParameters(VertexHelper.getResourcePath(this, "BaseModeler"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {

        // Kept so that in refers to the same arrays after prediction as before it.
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;


        modeler.predict(in, out);

        if (out.d != null) {
            VertexHelper.nan_to_num(out.d, 0,
                    out.uses_single_precision);
        }

        in.d = original_in_d;
        in.s = original_in_s;

    }

}
