/*
 * A vertex that loads PTM2 parameters from a resource and applies that transform. It rounds
 * outputs to float precision, zeroes NaNs and then restores the input's array references.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b82;

import com.dorralin.drmatrix.DoubleArray;

class V1 extends BaseVertex {
    boolean sparse_in = false;
    boolean sparse_out = true;

    private final BaseVertex.PTM2 transformer = new BaseVertex.PTM2();

    public V1() throws Exception {
        transformer.readParameters(this.getResourcePath(this, "PTM2"));
    }
    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;
        transformer.transform(in, out);
        // Casting through float rounds each value, so 0.1 becomes 0.10000000149011612.
        for (int i = 0; i < out.d.size(); i++) out.d.set(i, (float)out.d.get(i));
        if (out.d != null) nan_to_num(out.d, 0.0, out.uses_single_precision);

        // The original references are reassigned whatever the transformer left in them.
        in.d = original_in_d; in.s = original_in_s;
    }

}
