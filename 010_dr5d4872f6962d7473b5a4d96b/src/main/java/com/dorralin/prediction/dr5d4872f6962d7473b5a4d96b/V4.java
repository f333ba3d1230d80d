/*
 * Wraps a BaseModeler loaded from its parameter resource at construction. Its execute has predict
 * fill the output, passes non-null out.d to nan_to_num, and puts back the input's d and s
 * references, with no float cast.
 */
package com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b;

import com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b.drmatrix.DoubleArray;

class V4 extends BaseVertex {

    boolean sparse_in = true;
    boolean sparse_out = false;

    private final BaseModeler modeler = new BaseModeler();

    public V4() throws Exception {
        modeler.readParameters(getResourcePath(this, "BaseModeler"));
    }

    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;
        modeler.predict(in, out);
        if (out.d != null)
            nan_to_num(out.d, 0, out.uses_single_precision);
        in.d = original_in_d;
        in.s = original_in_s;
    }
}
