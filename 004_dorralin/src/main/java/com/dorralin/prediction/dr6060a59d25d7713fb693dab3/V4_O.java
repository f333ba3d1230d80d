package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

/**
 * Output data structure for the vertex AutoTunedNGramModeler
 */
class V4_O extends BaseDataStructure {

    public V4_O() {
        // Holds a single numeric prediction.
        d = new DenseDoubleArray(1);
        s = new String[0];
    }

}
