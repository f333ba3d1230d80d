/*
 * Input holder for V1: an empty dense array and one string slot.
 */
package com.dorralin.prediction.dr5a207fa7eeb38c357a326895;

import com.dorralin.drmatrix.DenseDoubleArray;

class V1_I extends BaseDataStructure {
	public V1_I() {
		d = new DenseDoubleArray(0);
		s = new String[1];
	}
}
