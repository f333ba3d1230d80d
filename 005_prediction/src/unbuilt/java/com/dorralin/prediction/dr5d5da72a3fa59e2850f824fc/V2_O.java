/*
 * Holds vertex 2's output as a sparse array of 17127 doubles marked single precision, with no
 * strings.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.SparseDoubleArray;

/**
 * NodeOutputStructure for vertex 2
 */
class V2_O extends BaseDataStructure {
    public V2_O() {
        d = new SparseDoubleArray(17127);
        s = new String[0];
        uses_single_precision = true;
    }
}
