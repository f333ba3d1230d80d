/*
 * Applies a BaseModeler, loaded from a resource at construction, to the sparse input and writes
 * its prediction into out. NaNs are replaced through nan_to_num, and then the input's original
 * arrays are restored so the caller's structure is left unchanged.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b84;

import com.dorralin.drmatrix.DoubleArray;

class V2 extends BaseVertex {

    boolean sparse_in = true;
    boolean sparse_out = false;

    private final BaseModeler modeler = new BaseModeler();

    public V2() throws Exception {
        modeler.readParameters(getResourcePath(this, "BaseModeler"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;
        modeler.predict(in, out);
        if (out.d != null) {
            nan_to_num(out.d, 0.0, out.uses_single_precision);
        }
        in.d = original_in_d;
        in.s = original_in_s;
    }
}
