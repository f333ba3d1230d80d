package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

/**
 * Input data structure for the vertex PNIA3
 */
class V2_I extends BaseDataStructure {

    public V2_I() {
        // Takes 8 numeric inputs and no strings.
        d = new DenseDoubleArray(8);
        s = new String[0];
    }

}
