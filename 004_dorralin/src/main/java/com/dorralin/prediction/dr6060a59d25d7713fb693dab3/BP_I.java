/*
 * Record with 8 double slots and 29 string slots, the same shape as DP_O.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

class BP_I extends BaseDataStructure {
	public BP_I() {
		d = new DenseDoubleArray(8);
		s = new String[29];
	}

}
