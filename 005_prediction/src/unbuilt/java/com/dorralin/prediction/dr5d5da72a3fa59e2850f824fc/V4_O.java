/*
 * Holds vertex 4's output as one string slot beside a zero-length double array.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

/**
 * NodeOutputStructure for vertex 4
 */
class V4_O extends BaseDataStructure {
    public V4_O() {
        d = new DenseDoubleArray(0);
        s = new String[1];
    }
}
