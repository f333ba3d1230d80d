package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DenseDoubleArray;

@SuppressWarnings("unused")
class DP_O extends BaseDataStructure {

    /**
     * 18 numeric and 18 string columns; BP reads both by fixed index.
     */
    public DP_O() {
        d = new DenseDoubleArray(18);
        s = new String[18];
    }
}
