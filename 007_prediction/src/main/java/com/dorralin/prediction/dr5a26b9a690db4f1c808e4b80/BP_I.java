/*
 * Sets up zero-sized numeric storage and a single string slot.
 */
package com.dorralin.prediction.dr5a26b9a690db4f1c808e4b80;

import com.dorralin.drmatrix.DenseDoubleArray;

class BP_I extends BaseDataStructure {

    public BP_I() {
        d = new DenseDoubleArray(0);
        s = new String[1];

    }

}
