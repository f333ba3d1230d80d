/*
 * Applies a PNIA3 transform from in to out, then passes out.d, when present, to nan_to_num with
 * 0.0 and the output's precision flag.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DoubleArray;

/**
 * Vertex 13: PNIA3
 */
class V13 extends BaseVertex {

    boolean sparse_in = false;
    boolean sparse_out = false;

    private final PNIA3 transformer = new  PNIA3();

    /**
     * Parameters load once per instance, and a read failure aborts construction.
     */
    public V13() throws Exception {
        transformer.readParameters(getResourcePath(this, "PNIA3"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
      DoubleArray original_in_d = in.d;
      String[] original_in_s = in.s;

      transformer.transform(in, out);

      if (out.d != null) {
          nan_to_num(out.d, 0.0, out.uses_single_precision);
      }

      // Restoring the saved references undoes any reassignment of in.d or in.s during the
      // transform, but in-place edits remain.
      in.d = original_in_d;
      in.s = original_in_s;
    }
}
