/*
 * BaseVertex step that writes predictions from an AutoTunedNGramModeler into out, with the
 * modeler's parameters read from a resource at construction. NaN outputs are then replaced with
 * 0.0 via nan_to_num, and in's original d and s references are restored so the call leaves them
 * unchanged.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DoubleArray;

class V11 extends BaseVertex {
    boolean sparse_in = false;
    boolean sparse_out = false;
    private final AutoTunedNGramModeler modeler;
    public V11() throws Exception {
        modeler = new AutoTunedNGramModeler();
        modeler.readParameters(getResourcePath(this, "AutoTunedNGramModeler"));
    }

    /**
     * Runs the task.
     */
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        final DoubleArray original_in_d = in.d;
        final String[] original_in_s = in.s;
        this.modeler.predict(in, out);

        if (out.d != null)
            nan_to_num(out.d, 0.0, out.uses_single_precision);
        // Reset in values
        in.d = original_in_d;
        in.s = original_in_s;
    }
}
