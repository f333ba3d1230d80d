/*
 * Sets up one-element numeric storage and no string slots.
 */
package com.dorralin.prediction.dr5a26b9a690db4f1c808e4b80;

import com.dorralin.drmatrix.DenseDoubleArray;

class BP_O extends BaseDataStructure {

    public BP_O() {
        d = new DenseDoubleArray(1);
        s = new String[0];

    }

}
