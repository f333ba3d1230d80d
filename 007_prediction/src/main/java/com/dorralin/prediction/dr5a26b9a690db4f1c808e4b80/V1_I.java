/*
 * Input holder for V1, with an empty dense array and one string slot.
 */
package com.dorralin.prediction.dr5a26b9a690db4f1c808e4b80;

import com.dorralin.drmatrix.DenseDoubleArray;

class V1_I extends BaseDataStructure
{
    public V1_I() {
    	d = new DenseDoubleArray(0);
        this.s = new String[1];
    }
}
