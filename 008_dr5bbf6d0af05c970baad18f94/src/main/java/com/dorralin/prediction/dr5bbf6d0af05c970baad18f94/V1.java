/*
 * Wraps an ORDCAT2 transformer loaded once from its resource. execute transforms in into out,
 * rounds every output to float precision, passes out.d to nan_to_num with 0.0, then restores in's
 * original arrays.
 */
package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import com.dorralin.drmatrix.DoubleArray;

class V1 extends BaseVertex
{
    boolean sparse_in = false;
    boolean sparse_out = false;

    private final ORDCAT2 transformer;

    public V1() throws Exception {
        transformer = new ORDCAT2();
        transformer.readParameters(getResourcePath(this, "ORDCAT2"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;

        transformer.transform(in, out);

        for( int i = 0; i < out.d.size(); i++ ) {
            out.d.set(i, (float) out.d.get(i));
        }

        if( out.d != null ) {
            nan_to_num(out.d, 0.0, out.uses_single_precision);
        }


        // Putting back the saved references undoes any reassignment of in.d or in.s by the
        // transformer.
        in.d = original_in_d;
        in.s = original_in_s;
    }
}
