/*
 * Holds vertex 12's output as four dense doubles, with no string slots.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

/**
 * NodeOutputStructure for vertex 12
 */
class V12_O extends BaseDataStructure {
    public V12_O() {
        d = new DenseDoubleArray(4);
        s = new String[0];
    }
}
