/*
 * DP's output shape, 8 doubles and 29 strings, which BP splits among later stages.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

class DP_O extends BaseDataStructure {
	public DP_O() {
		d = new DenseDoubleArray(8);
		s = new String[29];
	}

}
