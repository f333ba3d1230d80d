/*
 * Holds eight dense numeric slots and no strings, and sets the single-precision flag.
 */
package com.dorralin.prediction.dr5bed304f4a49cf2262acdf1e;

import com.dorralin.drmatrix.DenseDoubleArray;

class V9_O extends BaseDataStructure {
  public V9_O() {
    d = new DenseDoubleArray(8);
    s = new String[0];
    uses_single_precision = true;
  }
}
