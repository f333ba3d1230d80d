/*
 * Input record for V2: a sparse, single-precision array of 200000 doubles with no strings,
 * matching V1's output.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b82;

import com.dorralin.drmatrix.SparseDoubleArray;

class V2_I extends BaseDataStructure {

    public V2_I() {
        d = new SparseDoubleArray(200000);
        s = new String[0];
        uses_single_precision = true;
        
    }
}
