/*
 * Wraps a PTM2 transformer loaded from a resource at construction. execute transforms the input
 * into the sparse output, rounds every output value to float precision, then runs nan_to_num with
 * 0.0. Finally it restores the input's original arrays.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b84;

import com.dorralin.drmatrix.DoubleArray;

class V1 extends BaseVertex {

    boolean sparse_in = false;
    boolean sparse_out = true;

    private final PTM2 transformer = new PTM2();

    public V1() throws Exception {
        transformer.readParameters(getResourcePath(this, "PTM2"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;
        transformer.transform(in, out);
        for (int i = 0; i < out.d.size(); ++i) {
            out.d.set(i, (float) out.d.get(i));
        }
        if (out.d != null) {
            nan_to_num(out.d, 0.0, out.uses_single_precision);
        }
        // Restored in case the transformer reassigned the input's arrays.
        in.d = original_in_d;
        in.s = original_in_s;
    }
}
