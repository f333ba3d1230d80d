/*
 * Holds pipeline input: no doubles and one string slot.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b82;

import com.dorralin.drmatrix.DenseDoubleArray;

class BP_I extends BaseDataStructure {

	public BP_I() {
		d = new DenseDoubleArray(0);
		s = new String[1];
	}
	
}
