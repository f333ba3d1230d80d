/*
 * Holds vertex 8's input as four string slots with an empty double array.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

/**
 * NodeInputStructure for vertex 8
 */
class V8_I extends BaseDataStructure {
    public V8_I() {
        d = new DenseDoubleArray(0);
        s = new String[4];
    }
}
