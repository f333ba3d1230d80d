/*
 * BaseVertex step that runs an ORDCAT2 transformer configured from a resource at construction. It
 * rounds each output value to float precision, replaces NaN outputs with 0.0 via nan_to_num, and
 * restores in's original d and s references.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DoubleArray;

class V1 extends BaseVertex {
    boolean sparse_in = false;
    boolean sparse_out = false;
    private final ORDCAT2 transformer;
    public V1() throws Exception {
        transformer = new ORDCAT2();
        transformer.readParameters(getResourcePath(this, "ORDCAT2"));
    }

    /**
     * Runs the task.
     */
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        final DoubleArray original_in_d = in.d;
        final String[] original_in_s = in.s;
        this.transformer.transform(in, out);

        for (int i=0; i<out.d.size(); i++) {
             // The round trip through float drops digits beyond single precision; for example, 0.1
             // becomes about 0.10000000149.
             out.d.set(i, (float)out.d.get(i));
        }

        if (out.d != null)
            nan_to_num(out.d, 0.0, out.uses_single_precision);
        // Reset in values
        in.d = original_in_d;
        in.s = original_in_s;
    }
}
