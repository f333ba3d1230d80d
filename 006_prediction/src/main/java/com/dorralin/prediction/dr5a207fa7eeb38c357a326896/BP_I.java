/*
 * Input holder for BP: an empty dense array and one string slot.
 */
package com.dorralin.prediction.dr5a207fa7eeb38c357a326896;

import com.dorralin.drmatrix.DenseDoubleArray;

class BP_I extends BaseDataStructure {
	public BP_I() {
		d = new DenseDoubleArray(0);
		s = new String[1];
	}
}
