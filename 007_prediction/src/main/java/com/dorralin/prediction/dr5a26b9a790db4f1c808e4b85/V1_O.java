/*
 * Output holder for V1: a sparse, single-precision numeric array of 119332 entries, with no
 * strings.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b85;

import com.dorralin.drmatrix.SparseDoubleArray;

class V1_O extends BaseDataStructure {
	public V1_O() {
		d = new SparseDoubleArray(119332);
		s = new String[0];
		uses_single_precision = true;
	}
}
