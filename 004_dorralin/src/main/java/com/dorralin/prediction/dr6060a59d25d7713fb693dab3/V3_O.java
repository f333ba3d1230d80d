package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

/**
 * Output data structure for the vertex SCTXT4
 */
class V3_O extends BaseDataStructure {

    public V3_O() {
        // Output is one string column, with no numeric values.
        d = new DenseDoubleArray(0);
        s = new String[1];
    }

}
