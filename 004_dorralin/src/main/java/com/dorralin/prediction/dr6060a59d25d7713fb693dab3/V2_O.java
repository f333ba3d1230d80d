package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

/**
 * Output data structure for the vertex PNIA3
 */
class V2_O extends BaseDataStructure {

    public V2_O() {
        // Output keeps the input width of 8 and is single precision.
        d = new DenseDoubleArray(8);
        s = new String[0];
        uses_single_precision = true;
    }

}
