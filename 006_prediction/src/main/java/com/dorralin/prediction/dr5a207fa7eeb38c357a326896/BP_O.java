/*
 * Output holder for BP: one dense value.
 */
package com.dorralin.prediction.dr5a207fa7eeb38c357a326896;

import com.dorralin.drmatrix.DenseDoubleArray;

class BP_O extends BaseDataStructure {
	public BP_O() {
		d = new DenseDoubleArray(1);
		s = new String[0];
	}
}
