/*
 * Data structure preallocated with one numeric slot and an empty string array.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

@SuppressWarnings("unused")
class BP_O extends BaseDataStructure {

    public BP_O() {
        d = new DenseDoubleArray(1);
        s = new String[0];
    }
}
