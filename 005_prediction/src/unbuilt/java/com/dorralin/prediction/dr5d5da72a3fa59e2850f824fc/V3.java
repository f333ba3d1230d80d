/*
 * Runs a PCS transform over a sparse input, rounds each output value to single precision, hands
 * out.d to nan_to_num with 0.0, then restores in.d and in.s.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DoubleArray;

/**
 * Vertex 3: PCS
 */
class V3 extends BaseVertex {

    boolean sparse_in = true;
    boolean sparse_out = false;

    private final PCS transformer = new  PCS();

    public V3() throws Exception {
        transformer.readParameters(getResourcePath(this, "PCS"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
      DoubleArray original_in_d = in.d;
      String[] original_in_s = in.s;

      transformer.transform(in, out);
      // Passing each value through float keeps only single precision; for example, 1/3 is stored
      // back as 0.3333333432674408.
      for (int i = 0; i < out.d.size(); i++) {
          out.d.set(i, (float) out.d.get(i));
      }

      if (out.d != null) {
          nan_to_num(out.d, 0.0, out.uses_single_precision);
      }

      in.d = original_in_d;
      in.s = original_in_s;
    }
}
