/*
 * Output record holding an empty dense vector and one string slot.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b86;

import com.dorralin.drmatrix.DenseDoubleArray;

class DP_O extends BaseDataStructure {
	  
    public DP_O() {
      d = new DenseDoubleArray(0);
      s = new String[1];
    }
  }
