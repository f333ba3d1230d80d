/*
 * Holds a DenseDoubleArray sized 25 and no strings, flagged with uses_single_precision true.
 */
package com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b;

import com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b.drmatrix.DenseDoubleArray;

class V3_I extends BaseDataStructure {
	
	public V3_I() {
		d = new DenseDoubleArray(25);
		s = new String[0];
		uses_single_precision = true;
	}
	
}
