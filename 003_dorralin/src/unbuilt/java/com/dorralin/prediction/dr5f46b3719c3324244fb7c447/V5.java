/*
 * Vertex that reads XLModeler parameters from a resource and writes its predict output from in
 * into out. It does no float narrowing. It applies VertexHelper.nan_to_num with 0.0 and puts the
 * input's original d and s back. It flags its input as sparse.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.estimators.XLModeler;

class V5 extends BaseVertex {

    boolean sparse_in = true;
    boolean sparse_out = false;

    private final XLModeler modeler = new XLModeler();

    public V5() throws Exception {
        modeler.readParameters(VertexHelper.getResourcePath(this, "XLModeler"));
    }

    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;

        modeler.predict(in, out);

        if (out.d != null) {
            VertexHelper.nan_to_num(out.d, 0.0, out.uses_single_precision);
        }

        in.d = original_in_d;
        in.s = original_in_s;
    }
}
