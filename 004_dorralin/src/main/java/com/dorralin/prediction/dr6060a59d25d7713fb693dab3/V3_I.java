package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

/**
 * Input data structure for the vertex SCTXT4
 */
class V3_I extends BaseDataStructure {

    public V3_I() {
        // Operates on one string column only, with no numeric input.
        d = new DenseDoubleArray(0);
        s = new String[1];
    }

}
