package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

/**
 * Output data structure for the vertex ORDCAT2
 */
class V1_O extends BaseDataStructure {

    public V1_O() {
        // Produces 28 numeric values, one per string input column, stored as single precision.
        d = new DenseDoubleArray(28);
        s = new String[0];
        uses_single_precision = true;
    }

}
