/*
 * Wraps an AutoTunedNGramModeler whose parameters are read from a resource at construction.
 * execute writes its predictions from in into out, applies VertexHelper.nan_to_num to out.d when
 * present, and restores the input's original array references.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.estimators.AutoTunedNGramModeler;

/**
 * Wrapper for the vertex AutoTunedNGramModeler
 */
class V4 extends BaseVertex {
    boolean sparse_in = false;
    boolean sparse_out = false;
    private final AutoTunedNGramModeler modeler = new AutoTunedNGramModeler();

    public V4() throws Exception {
        modeler.readParameters(VertexHelper.getResourcePath(this, "AutoTunedNGramModeler"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {

        // Saved so that any reassignment of in.d or in.s made by predict is undone before
        // returning.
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
