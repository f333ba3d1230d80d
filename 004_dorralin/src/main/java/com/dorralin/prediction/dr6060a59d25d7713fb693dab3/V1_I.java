package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

/**
 * Input data structure for the vertex ORDCAT2
 */
class V1_I extends BaseDataStructure {

    public V1_I() {
        // This vertex takes no numeric input, only 28 string columns.
        d = new DenseDoubleArray(0);
        s = new String[28];
    }

}
