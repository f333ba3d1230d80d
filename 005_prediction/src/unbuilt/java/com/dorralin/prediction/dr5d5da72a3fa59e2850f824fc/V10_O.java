/*
 * Output buffer with an empty numeric array and one text slot.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

class V10_O extends BaseDataStructure {
    public V10_O() {
        this.d = new DenseDoubleArray(0);
        this.s = new String[1];
    }
}
