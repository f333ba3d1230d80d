/*
 * Holds vertex 1's output as 14 dense doubles, one per V1_I string slot, marked single precision.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

/**
 * NodeOutputStructure for vertex 1
 */
class V1_O extends BaseDataStructure {
    public V1_O() {
        d = new DenseDoubleArray(14);
        s = new String[0];
        uses_single_precision = true;
    }
}
