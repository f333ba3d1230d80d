/*
 * Preallocates an empty dense numeric array and three null string slots.
 */
package com.dorralin.prediction.dr5bed304f4a49cf2262acdf1e;

import com.dorralin.drmatrix.DenseDoubleArray;

class V4_I extends BaseDataStructure {
  public V4_I() {
    d = new DenseDoubleArray(0);
    s = new String[3];
  }
}
