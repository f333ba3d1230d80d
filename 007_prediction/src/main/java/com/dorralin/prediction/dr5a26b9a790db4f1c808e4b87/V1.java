/*
 * Applies the PTM2 transform loaded from a bundled resource, rounds each output value to float
 * precision and replaces NaN outputs with 0.0. It then puts back the input's original double and
 * string references.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b87;

import com.dorralin.drmatrix.DoubleArray;

class V1 extends BaseVertex{
  boolean sparse_in = false;
  boolean sparse_out = true;

  /**
   * The transformer field's initializer runs before this body, so the field is already set here.
   */
  public V1() throws Exception {
    transformer.readParameters(getResourcePath(this, "PTM2"));
  }

  private final PTM2 transformer = new PTM2();

  protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
    DoubleArray original_in_d = in.d;
    String[] original_in_s = in.s;

    transformer.transform(in, out);

    for (int i=0; i<out.d.size(); i++){
      out.d.set(i, (float)out.d.get(i));
    }

    if (out.d != null){
      nan_to_num(out.d, 0.0, out.uses_single_precision);
    }

    in.d = original_in_d;
    in.s = original_in_s;
    
  }
}
