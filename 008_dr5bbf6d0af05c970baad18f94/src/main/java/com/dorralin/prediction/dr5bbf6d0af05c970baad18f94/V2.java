/*
 * Wraps a PNI2 transformer loaded once from its resource. execute transforms in into out, rounds
 * outputs to float precision, passes out.d to nan_to_num with 0.0, then restores in's original
 * arrays.
 */
package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import com.dorralin.drmatrix.DoubleArray;

class V2 extends BaseVertex
{
    boolean sparse_in = false;
    boolean sparse_out = false;

    private final PNI2 transformer;


    public V2() throws Exception {
        transformer = new PNI2();
        transformer.readParameters(getResourcePath(this, "PNI2"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;

        transformer.transform(in, out);

        // Casting through float makes the stored doubles agree with the single-precision flag set
        // on V2_O.
        for( int i = 0; i < out.d.size(); i++ ) {
            out.d.set(i, (float) out.d.get(i));
        }

        if( out.d != null ) {
            nan_to_num(out.d, 0.0, out.uses_single_precision);
        }


        in.d = original_in_d;
        in.s = original_in_s;
    }
}
