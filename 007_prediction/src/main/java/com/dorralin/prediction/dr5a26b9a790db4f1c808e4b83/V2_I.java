/*
 * Input for V2: a sparse, single-precision 119332-entry array matching V1_O, and no strings.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b83;

import com.dorralin.drmatrix.SparseDoubleArray;

class V2_I extends BaseDataStructure {

    public V2_I() {
        d = new SparseDoubleArray(119332);
        s = new String[0];
        uses_single_precision = true;
    }
}
