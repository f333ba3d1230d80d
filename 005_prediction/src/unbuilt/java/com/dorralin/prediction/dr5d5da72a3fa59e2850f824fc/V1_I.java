/*
 * Holds vertex 1's input as 14 string slots beside a zero-length double array.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

/**
 * NodeInputStructure for vertex 1
 */
class V1_I extends BaseDataStructure {
    public V1_I() {
        d = new DenseDoubleArray(0);
        s = new String[14];
    }
}
