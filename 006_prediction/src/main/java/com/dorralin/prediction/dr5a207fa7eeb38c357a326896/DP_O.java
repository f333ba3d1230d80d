/*
 * A data record with an empty dense numeric array and one string slot.
 */
package com.dorralin.prediction.dr5a207fa7eeb38c357a326896;

import com.dorralin.drmatrix.DenseDoubleArray;

class DP_O extends BaseDataStructure {

    public DP_O() {
        d = new DenseDoubleArray(0);
        s = new String[1];
    }
}
