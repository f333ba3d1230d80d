/*
 * Preallocates a three-element dense numeric array and no string slots.
 */
package com.dorralin.prediction.dr5bed304f4a49cf2262acdf1e;

import com.dorralin.drmatrix.DenseDoubleArray;

class V8_I extends BaseDataStructure {
  public V8_I() {
    d = new DenseDoubleArray(3);
    s = new String[0];
  }
}
