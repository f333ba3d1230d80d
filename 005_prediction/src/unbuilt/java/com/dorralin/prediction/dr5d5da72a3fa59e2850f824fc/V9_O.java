/*
 * Holds vertex 9's output as one dense double, without setting uses_single_precision.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

/**
 * NodeOutputStructure for vertex 9
 */
class V9_O extends BaseDataStructure {
    public V9_O() {
        d = new DenseDoubleArray(1);
        s = new String[0];
    }
}
