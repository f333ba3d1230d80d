/*
 * Holds vertex 3's output as one dense double marked single precision, with no strings.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

/**
 * NodeOutputStructure for vertex 3
 */
class V3_O extends BaseDataStructure {
    public V3_O() {
        d = new DenseDoubleArray(1);
        s = new String[0];
        uses_single_precision = true;
    }
}
