/*
 * Transforms the input with PTM2, rounds each output value through float, then passes the output
 * to nan_to_num with 0.0.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b86;

import com.dorralin.drmatrix.DoubleArray;

class V1 extends BaseVertex {

    boolean sparse_in = false;
    boolean sparse_out = true;

    public V1() throws Exception {
        // Field initializers run before this body, so transformer is already set.
        transformer.readParameters(getResourcePath(this, "PTM2"));
    }

    private final PTM2 transformer = new PTM2();

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d; String[] original_in_s = in.s;
        transformer.transform(in, out);
        for (int i = 0; i < out.d.size(); i++) {
            out.d.set(i, (float) out.d.get(i));
        }
        if (out.d != null) {
            nan_to_num(out.d, 0.0, out.uses_single_precision);
        }
        // Puts back the input's original arrays in case the transformer replaced them.
        in.d = original_in_d; in.s = original_in_s;
    }

}
