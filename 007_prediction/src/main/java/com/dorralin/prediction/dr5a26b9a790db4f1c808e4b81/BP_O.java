/*
 * Top-level output holder, with one dense value for the score and no strings.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b81;

import com.dorralin.drmatrix.DenseDoubleArray;

class BP_O extends BaseDataStructure
{
    public BP_O() {
        this.d = new DenseDoubleArray(1);
        this.s = new String[0];
    }
}
