/*
 * Preallocates an eight-element dense numeric array and no string slots.
 */
package com.dorralin.prediction.dr5bed304f4a49cf2262acdf1e;

import com.dorralin.drmatrix.DenseDoubleArray;

class V9_I extends BaseDataStructure {
  public V9_I() {
    d = new DenseDoubleArray(8);
    s = new String[0];
  }
}
