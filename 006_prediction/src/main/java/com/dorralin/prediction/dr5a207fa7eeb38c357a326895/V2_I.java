/*
 * Input holder for V2, shaped like V1's output: a single-precision sparse array of 90907 values
 * and no strings.
 */
package com.dorralin.prediction.dr5a207fa7eeb38c357a326895;

import com.dorralin.drmatrix.SparseDoubleArray;

class V2_I extends BaseDataStructure {
	public V2_I() {
		d = new SparseDoubleArray(90907);
		s = new String[0];
		uses_single_precision = true;
	}
}
