/*
 * Runs the BaseModeler loaded from a bundled resource to predict from a sparse input and replaces
 * NaN outputs with 0.0. It then restores the input's original double and string references.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b87;

import com.dorralin.drmatrix.DoubleArray;

class V2 extends BaseVertex{
  boolean sparse_in = true;
  boolean sparse_out = false;

  public V2() throws Exception {
    modeler.readParameters(getResourcePath(this, "BaseModeler"));
  }

  private final BaseModeler modeler = new BaseModeler();

  protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
    DoubleArray original_in_d = in.d;
    String[] original_in_s = in.s;

    modeler.predict(in, out);

    if (out.d != null){
      nan_to_num(out.d, 0.0, out.uses_single_precision);
    }

    in.d = original_in_d;
    in.s = original_in_s;
    
  }
}
