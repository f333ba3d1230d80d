/*
 * Record with exactly one double slot and an empty string array.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

class BP_O extends BaseDataStructure {
	public BP_O() {
		d = new DenseDoubleArray(1);
		s = new String[0];
	}

}
