/*
 * BaseVertex step that applies a BIND transformer configured from a resource at construction. It
 * replaces NaN output values with 0.0 via nan_to_num and restores in's original d and s arrays, so
 * the call leaves its input references unchanged.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DoubleArray;

class V12 extends BaseVertex {
    boolean sparse_in = false;
    boolean sparse_out = false;
    private final BIND transformer;
    public V12() throws Exception {
        transformer = new BIND();
        transformer.readParameters(getResourcePath(this, "BIND"));
    }

    /**
     * Runs the task.
     */
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        final DoubleArray original_in_d = in.d;
        final String[] original_in_s = in.s;
        this.transformer.transform(in, out);

        if (out.d != null)
            nan_to_num(out.d, 0.0, out.uses_single_precision);
        // Reset in values
        in.d = original_in_d;
        in.s = original_in_s;
    }
}
