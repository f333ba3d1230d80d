/*
 * Sets d to a zero-length DenseDoubleArray and s to nine null String slots.
 */
package com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b;

import com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b.drmatrix.DenseDoubleArray;

class V1_I extends BaseDataStructure {

	public V1_I() {
		d = new DenseDoubleArray(0);
		s = new String[9];
	}

}
