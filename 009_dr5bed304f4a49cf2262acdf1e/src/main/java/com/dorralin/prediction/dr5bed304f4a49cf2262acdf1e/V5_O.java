/*
 * Preallocates a one-element dense numeric array and no string slots.
 */
package com.dorralin.prediction.dr5bed304f4a49cf2262acdf1e;

import com.dorralin.drmatrix.DenseDoubleArray;

class V5_O extends BaseDataStructure {
  public V5_O() {
    d = new DenseDoubleArray(1);
    s = new String[0];
  }
}
