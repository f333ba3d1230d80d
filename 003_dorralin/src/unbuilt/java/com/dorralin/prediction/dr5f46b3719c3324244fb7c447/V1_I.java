/*
 * Input buffer for V1, with an empty dense numeric array and eight string slots.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

class V1_I extends BaseDataStructure {

        public V1_I() {
            d = new DenseDoubleArray(0);
            s = new String[8];
        }
}
