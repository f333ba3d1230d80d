/*
 * Starts with a DenseDoubleArray sized 25, no strings, and uses_single_precision true.
 */
package com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b;

import com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b.drmatrix.DenseDoubleArray;

class V2_O extends BaseDataStructure {
	
	public V2_O() {
		d = new DenseDoubleArray(25);
		s = new String[0];
		uses_single_precision = true;
	}
	
}
