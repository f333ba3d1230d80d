/*
 * Runs an AutoTunedNGramModeler loaded from its resource parameters, writing predictions into out
 * and passing numeric output through nan_to_num.
 */
package com.dorralin.prediction.dr5bed304f4a49cf2262acdf1e;

import com.dorralin.drmatrix.DoubleArray;

class V7 extends BaseVertex {
  boolean sparse_in = false;
  boolean sparse_out = false;
  
  private final AutoTunedNGramModeler modeler;

  public V7() throws Exception {
    modeler = new AutoTunedNGramModeler();
    modeler.readParameters(getResourcePath(this, "AutoTunedNGramModeler"));
  }

  protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
    DoubleArray original_in_d = in.d;
    String[] original_in_s = in.s;
    modeler.predict(in, out);
    if (out.d != null) {
      nan_to_num(out.d, 0, out.uses_single_precision);
    }
    // Restoring the saved references means a reassignment of in.d or in.s during predict is not
    // seen afterwards.
    in.d = original_in_d;
    in.s = original_in_s;
  }
}
