/*
 * Top-level pipeline output: a single dense value, which DRModel.score returns.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b85;

import com.dorralin.drmatrix.DenseDoubleArray;

class BP_O extends BaseDataStructure {

    public BP_O() {
        d = new DenseDoubleArray(1);
        s = new String[0];
    }
}
