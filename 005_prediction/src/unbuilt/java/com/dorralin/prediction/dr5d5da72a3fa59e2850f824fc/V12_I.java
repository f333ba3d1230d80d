/*
 * Holds vertex 12's input as four dense doubles and an empty string array.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

/**
 * NodeInputStructure for vertex 12
 */
class V12_I extends BaseDataStructure {
    public V12_I() {
        d = new DenseDoubleArray(4);
        s = new String[0];
    }
}
