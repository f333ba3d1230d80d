/*
 * Holds vertex 14's input as 39 dense doubles marked single precision, with no strings.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

/**
 * NodeInputStructure for vertex 14
 */
class V14_I extends BaseDataStructure {
    public V14_I() {
        d = new DenseDoubleArray(39);
        s = new String[0];
        uses_single_precision = true;
    }
}
