/*
 * Output record with an empty dense vector and one string slot.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b84;

import com.dorralin.drmatrix.DenseDoubleArray;

class DP_O extends BaseDataStructure {
    public DP_O() {
        this.d = new DenseDoubleArray(0);
        this.s = new String[1];
    }
}
