/*
 * Starts with a SparseDoubleArray sized 1244, an empty String array, and uses_single_precision set
 * to true.
 */
package com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b;

import com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b.drmatrix.SparseDoubleArray;

class V1_O extends BaseDataStructure {
	
	public V1_O() {
		d = new SparseDoubleArray(1244);
		s = new String[0];
		uses_single_precision = true;
	}
	
}
