/*
 * Preallocates an empty dense numeric array and one null string slot.
 */
package com.dorralin.prediction.dr5bed304f4a49cf2262acdf1e;

import com.dorralin.drmatrix.DenseDoubleArray;

class V4_O extends BaseDataStructure {
  public V4_O() {
    d = new DenseDoubleArray(0);
    s = new String[1];
  }
}
