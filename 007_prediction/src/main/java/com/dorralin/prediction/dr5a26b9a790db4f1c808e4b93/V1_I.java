package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b93;

import com.dorralin.drmatrix.DenseDoubleArray;

/**
 * Input structure with an eight-entry dense d array and an empty string array.
 */
class V1_I extends BaseDataStructure {
    public V1_I() {
        super();
        this.d = new DenseDoubleArray(8);
        this.s = new String[0];
    }
}
