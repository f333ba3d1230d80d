/*
 * Runs a PNIA3 transformer, loaded once from its resource parameters, then passes any numeric
 * output through nan_to_num.
 */
package com.dorralin.prediction.dr5bed304f4a49cf2262acdf1e;

import com.dorralin.drmatrix.DoubleArray;

class V9 extends BaseVertex {
  boolean sparse_in = false;
  boolean sparse_out = false;
  
  private final PNIA3 transformer;

  public V9() throws Exception {
    transformer = new PNIA3();
    transformer.readParameters(getResourcePath(this, "PNIA3"));
  }

  protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
    DoubleArray original_in_d = in.d;
    String[] original_in_s = in.s;
    transformer.transform(in, out);
    if (out.d != null) {
      // The precision flag comes from out, so each output structure decides how nan_to_num treats
      // it.
      nan_to_num(out.d, 0, out.uses_single_precision);
    }
    in.d = original_in_d;
    in.s = original_in_s;
  }
}
