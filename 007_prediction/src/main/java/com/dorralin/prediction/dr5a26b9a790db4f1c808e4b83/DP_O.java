/*
 * Data record whose numeric array starts empty and whose string array holds one entry.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b83;

import com.dorralin.drmatrix.DenseDoubleArray;

class DP_O extends BaseDataStructure {

    public DP_O() {
        d = new DenseDoubleArray(0);
        s = new String[1];
    }
}
