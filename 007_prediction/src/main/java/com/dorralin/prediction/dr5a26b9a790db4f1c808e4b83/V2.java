/*
 * Model stage. BaseModeler parameters are read from a resource at construction. execute predicts
 * from the sparse input, replaces NaNs in the output, and restores the input's original d and s
 * references.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b83;

import com.dorralin.drmatrix.DoubleArray;

class V2 extends BaseVertex {

    boolean sparse_in = true;
    boolean sparse_out = false;
    private final BaseModeler modeler = new BaseModeler();
    public V2() throws Exception {
        modeler.readParameters(getResourcePath(this, "BaseModeler"));
    }

    protected void execute (BaseDataStructure in_, BaseDataStructure out) throws Exception {

        DoubleArray original_in_d = in_.d;
        String[] original_in_s = in_.s;

        modeler.predict(in_, out);

        if (out.d != null) nan_to_num(out.d, 0, out.uses_single_precision);
        in_.d =  original_in_d;
        in_.s =  original_in_s;
    }

}
