/*
 * Output holder for V1: a single-precision sparse array of 90907 values and no strings.
 */
package com.dorralin.prediction.dr5a207fa7eeb38c357a326895;

import com.dorralin.drmatrix.SparseDoubleArray;

class V1_O extends BaseDataStructure {
	public V1_O() {
		d = new SparseDoubleArray(90907);
		s = new String[0];
		uses_single_precision = true;
	}
}
