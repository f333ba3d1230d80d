/*
 * Holds vertex 3's input as a sparse array of 17127 doubles, V2_O's width, marked single
 * precision.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.SparseDoubleArray;

/**
 * NodeInputStructure for vertex 3
 */
class V3_I extends BaseDataStructure {
    public V3_I() {
        d = new SparseDoubleArray(17127);
        s = new String[0];
        uses_single_precision = true;
    }
}
