/*
 * Text feature stage. PTM2 parameters are read from a resource when the stage is built. execute
 * transforms the input into a sparse output, rounds each value to float, and replaces NaNs. It
 * then puts the input's original d and s references back.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b83;

import com.dorralin.drmatrix.DoubleArray;

class V1 extends BaseVertex {

    boolean sparse_in = false;
    boolean sparse_out = true;
    private final PTM2 transformer = new PTM2();
    public V1() throws Exception {
        transformer.readParameters(getResourcePath(this, "PTM2"));
    }

    protected void execute (BaseDataStructure in_, BaseDataStructure out) throws Exception {

        DoubleArray original_in_d = in_.d;
        String[] original_in_s = in_.s;

        // The transformer may reassign in_.d or in_.s, which is why the originals are saved first.
        transformer.transform(in_, out);
        // round the transformed values to single precision
        for(int i = 0; i < out.d.size(); ++i) {
            out.d.set(i, (float) out.d.get(i));
        }

        if (out.d != null) nan_to_num(out.d, 0, out.uses_single_precision);
        in_.d =  original_in_d;
        in_.s =  original_in_s;
    }

}
