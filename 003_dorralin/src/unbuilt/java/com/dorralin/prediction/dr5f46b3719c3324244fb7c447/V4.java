/*
 * Vertex that loads BaseModeler parameters at construction and writes predict_margin results from
 * in into out. It does no float rounding step. It applies VertexHelper.nan_to_num with 0.0 when
 * out.d is present, then restores the input's d and s references.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.estimators.BaseModeler;

class V4 extends BaseVertex {

    boolean sparse_in = false;
    boolean sparse_out = false;

    private final BaseModeler modeler = new BaseModeler();

    public V4() throws Exception {
        modeler.readParameters(VertexHelper.getResourcePath(this, "BaseModeler"));
    }

    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;

        modeler.predict_margin(in, out);

        if (out.d != null) {
            VertexHelper.nan_to_num(out.d, 0.0, out.uses_single_precision);
        }

        in.d = original_in_d;
        in.s = original_in_s;
    }
}
