/*
 * Wraps a PDM3 transformer whose parameters are read from its resource at construction. Its
 * execute transforms the input into the output, casts every output value to float, then passes
 * non-null out.d to nan_to_num.
 */
package com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b;

import com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b.drmatrix.DoubleArray;

class V1 extends BaseVertex {

    boolean sparse_in = false;
    boolean sparse_out = true;

    private final PDM3 transformer = new PDM3();

    public V1() throws Exception {
        transformer.readParameters(getResourcePath(this, "PDM3"));
    }

    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;
        transformer.transform(in, out);
        // round outputs to single precision
        for (int i = 0; i < out.d.size(); i++) {
            out.d.set(i, (float)out.d.get(i));
        }
        if (out.d != null)
            nan_to_num(out.d, 0, out.uses_single_precision);
        // Restores the input's original d and s references in case transform reassigned them.
        in.d = original_in_d;
        in.s = original_in_s;
    }
}
