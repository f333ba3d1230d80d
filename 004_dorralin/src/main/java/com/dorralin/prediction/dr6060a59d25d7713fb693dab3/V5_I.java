package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

/**
 * Input data structure for the vertex BaseModeler
 */
class V5_I extends BaseDataStructure {

    public V5_I() {
        // Expects 37 numeric inputs and no strings.
        d = new DenseDoubleArray(37);
        s = new String[0];
    }

}
