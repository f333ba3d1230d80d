/*
 * Starts with a DenseDoubleArray sized 19 and an empty String array for s.
 */
package com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b;

import com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b.drmatrix.DenseDoubleArray;

class V2_I extends BaseDataStructure {

	public V2_I() {
		d = new DenseDoubleArray(19);
		s = new String[0];
	}

}
