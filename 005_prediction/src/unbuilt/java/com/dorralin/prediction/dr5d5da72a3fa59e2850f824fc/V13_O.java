/*
 * Holds vertex 13's output as 20 dense doubles, two more than V13_I, flagged single precision.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

/**
 * NodeOutputStructure for vertex 13
 */
class V13_O extends BaseDataStructure {
    public V13_O() {
        d = new DenseDoubleArray(20);
        s = new String[0];
        uses_single_precision = true;
    }
}
