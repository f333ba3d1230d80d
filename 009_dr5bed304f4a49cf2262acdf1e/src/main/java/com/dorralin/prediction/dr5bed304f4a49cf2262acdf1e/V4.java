/*
 * Runs an SCTXT4 transformer, loaded once from its resource parameters, then passes any numeric
 * output through nan_to_num.
 */
package com.dorralin.prediction.dr5bed304f4a49cf2262acdf1e;

import com.dorralin.drmatrix.DoubleArray;

class V4 extends BaseVertex {
  boolean sparse_in = false;
  boolean sparse_out = false;
  
  private final SCTXT4 transformer;

  public V4() throws Exception {
    transformer = new SCTXT4();
    transformer.readParameters(getResourcePath(this, "SCTXT4"));
  }

  protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
    DoubleArray original_in_d = in.d;
    String[] original_in_s = in.s;
    transformer.transform(in, out);
    if (out.d != null) {
      nan_to_num(out.d, 0, out.uses_single_precision);
    }
    // Putting back the saved references undoes any reassignment of in.d or in.s during transform.
    in.d = original_in_d;
    in.s = original_in_s;
  }
}
