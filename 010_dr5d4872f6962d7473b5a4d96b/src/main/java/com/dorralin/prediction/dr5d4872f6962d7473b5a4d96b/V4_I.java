/*
 * Holds a SparseDoubleArray sized 1269 and an empty String array, with uses_single_precision set
 * to true.
 */
package com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b;

import com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b.drmatrix.SparseDoubleArray;

class V4_I extends BaseDataStructure {
	
	public V4_I() {
		d = new SparseDoubleArray(1269);
		s = new String[0];
		uses_single_precision = true;
	}
	
}
