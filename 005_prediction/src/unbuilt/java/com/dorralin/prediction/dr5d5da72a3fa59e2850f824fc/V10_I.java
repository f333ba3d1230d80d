/*
 * Input buffer with an empty numeric array and four text slots.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

class V10_I extends BaseDataStructure {
    public V10_I() {
        this.d = new DenseDoubleArray(0);
        this.s = new String[4];
    }
}
