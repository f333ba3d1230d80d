/*
 * Holds vertex 7's output as one dense double, without setting uses_single_precision.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

/**
 * NodeOutputStructure for vertex 7
 */
class V7_O extends BaseDataStructure {
    public V7_O() {
        d = new DenseDoubleArray(1);
        s = new String[0];
    }
}
