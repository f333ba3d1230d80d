/*
 * Data structure preallocated with 14 numeric slots and 18 string slots, the strings starting as
 * null.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

@SuppressWarnings("unused")
class BP_I extends BaseDataStructure {

    public BP_I() {
        d = new DenseDoubleArray(14);
        s = new String[18];
    }
}
