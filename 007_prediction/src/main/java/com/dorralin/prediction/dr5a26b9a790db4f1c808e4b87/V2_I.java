/*
 * Input holder for V2: a single-precision sparse double array of 119332 entries and no strings.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b87;

import com.dorralin.drmatrix.SparseDoubleArray;

class V2_I extends BaseDataStructure {

  public V2_I() {
    d = new SparseDoubleArray(119332);
    s = new String[0];
      
    uses_single_precision = true;
  }
}
