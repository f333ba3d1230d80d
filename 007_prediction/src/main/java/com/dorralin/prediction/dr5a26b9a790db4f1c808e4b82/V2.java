/*
 * A vertex that loads BaseModeler parameters from a resource and predicts from its input. It
 * replaces NaN outputs with 0 and then puts back the input's original array references.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b82;

import com.dorralin.drmatrix.DoubleArray;

class V2 extends BaseVertex {
    boolean sparse_in = true;
    boolean sparse_out = false;

    private final BaseVertex.BaseModeler modeler = new BaseVertex.BaseModeler();

    public V2() throws Exception {
        modeler.readParameters(this.getResourcePath(this, "BaseModeler"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;
        modeler.predict(in, out);
        // Passing out's precision flag lets the replacement match how out stores values.
        if (out.d != null) nan_to_num(out.d, 0.0, out.uses_single_precision);

        in.d = original_in_d; in.s = original_in_s;
    }
}
