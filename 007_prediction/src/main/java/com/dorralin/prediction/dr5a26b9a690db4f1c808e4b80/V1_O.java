/*
 * Output holder for V1, a sparse array of 200000 slots flagged as single precision.
 */
package com.dorralin.prediction.dr5a26b9a690db4f1c808e4b80;

import com.dorralin.drmatrix.SparseDoubleArray;

class V1_O extends BaseDataStructure
{
    public V1_O() {
        this.d = new SparseDoubleArray(200000);
        this.s = new String[0];
        this.uses_single_precision = true;
    }
}
