/*
 * Input holder for V2, with the same shape as V1_O: 200000 sparse slots flagged as single
 * precision.
 */
package com.dorralin.prediction.dr5a26b9a690db4f1c808e4b80;

import com.dorralin.drmatrix.SparseDoubleArray;

class V2_I extends BaseDataStructure
{
    public V2_I() {
        this.d = new SparseDoubleArray(200000);
        this.s = new String[0];
        this.uses_single_precision = true;
    }
}
