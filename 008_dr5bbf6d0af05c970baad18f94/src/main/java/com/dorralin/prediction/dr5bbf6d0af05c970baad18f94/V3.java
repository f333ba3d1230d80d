/*
 * Wraps a BaseModeler loaded once from its resource. execute runs predict from in to out, passes
 * out.d to nan_to_num with 0.0 and out's precision flag, and restores in's arrays, with no float
 * rounding step.
 */
package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import com.dorralin.drmatrix.DoubleArray;

class V3 extends BaseVertex
{
    boolean sparse_in = false;
    boolean sparse_out = false;

    private final BaseModeler modeler;

    public V3() throws Exception {
        modeler = new BaseModeler();
        modeler.readParameters(getResourcePath(this, "BaseModeler"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;

        modeler.predict(in, out);

        if( out.d != null ) {
            nan_to_num(out.d, 0.0, out.uses_single_precision);
        }


        in.d = original_in_d;
        in.s = original_in_s;
    }
}
