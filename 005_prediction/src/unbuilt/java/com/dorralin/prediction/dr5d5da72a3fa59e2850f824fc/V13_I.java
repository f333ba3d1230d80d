/*
 * Holds vertex 13's input as 18 dense doubles and an empty string array.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

/**
 * NodeInputStructure for vertex 13
 */
class V13_I extends BaseDataStructure {
    public V13_I() {
        d = new DenseDoubleArray(18);
        s = new String[0];
    }
}
