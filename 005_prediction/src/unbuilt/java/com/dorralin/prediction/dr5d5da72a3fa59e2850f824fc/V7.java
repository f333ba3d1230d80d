/*
 * Runs the nested AutoTunedNGramModeler's predict from in to out, then passes out.d, when present,
 * to nan_to_num with 0.0 and the output's precision flag.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DoubleArray;

/**
 * Vertex 7: AutoTunedNGramModeler
 */
class V7 extends BaseVertex {

    boolean sparse_in = false;
    boolean sparse_out = false;

    private final BaseVertex.AutoTunedNGramModeler modeler = new  BaseVertex.AutoTunedNGramModeler();

    /**
     * Parameters load once per instance, and a read failure aborts construction.
     */
    public V7() throws Exception {
        modeler.readParameters(getResourcePath(this, "AutoTunedNGramModeler"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
      DoubleArray original_in_d = in.d;
      String[] original_in_s = in.s;

      modeler.predict(in, out);

      if (out.d != null) {
          nan_to_num(out.d, 0.0, out.uses_single_precision);
      }

      // Putting back the saved references undoes any swap of in.d or in.s made by predict.
      in.d = original_in_d;
      in.s = original_in_s;
    }
}
