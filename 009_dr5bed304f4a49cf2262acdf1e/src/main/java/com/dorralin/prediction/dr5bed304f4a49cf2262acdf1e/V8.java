/*
 * Runs a BIND transformer, loaded once from its resource parameters, then passes any numeric
 * output through nan_to_num.
 */
package com.dorralin.prediction.dr5bed304f4a49cf2262acdf1e;

import com.dorralin.drmatrix.DoubleArray;

class V8 extends BaseVertex {
  boolean sparse_in = false;
  boolean sparse_out = false;
  
  private final BIND transformer;

  public V8() throws Exception {
    transformer = new BIND();
    transformer.readParameters(getResourcePath(this, "BIND"));
  }

  protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
    DoubleArray original_in_d = in.d;
    String[] original_in_s = in.s;
    transformer.transform(in, out);
    if (out.d != null) {
      nan_to_num(out.d, 0, out.uses_single_precision);
    }
    // The saved references go back so reassignments of in.d or in.s during transform are undone.
    in.d = original_in_d;
    in.s = original_in_s;
  }
}
