/*
 * Sets d to an empty dense array and s to one string slot.
 */
package com.dorralin.prediction.dr5a26b9a690db4f1c808e4b80;

import com.dorralin.drmatrix.DenseDoubleArray;

class DP_O extends BaseDataStructure {


	public DP_O() {
		
		d = new DenseDoubleArray(0);
		s = new String[1];
	}
}
