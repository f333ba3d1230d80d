/*
 * Input holder for V1: an empty dense double array and one string slot.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b87;

import com.dorralin.drmatrix.DenseDoubleArray;

class V1_I extends BaseDataStructure {

  public V1_I() {
    d = new DenseDoubleArray(0);
    s = new String[1];
  }
}
