/*
 * Output buffer sized for one numeric value and no text slots.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

class V11_O extends BaseDataStructure {
    public V11_O() {
        this.d = new DenseDoubleArray(1);
        this.s = new String[0];
    }
}
