/*
 * Top-level output holder: a dense double array of one value and no strings.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b93;

import com.dorralin.drmatrix.DenseDoubleArray;

class BP_O extends BaseDataStructure {

  public BP_O() {
    d = new DenseDoubleArray(1);
    s = new String[0];
  }
}
