/*
 * Input buffer for V2, with nine dense numeric slots and no string slots.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

class V2_I extends BaseDataStructure {

        public V2_I() {
            d = new DenseDoubleArray(9);
            s = new String[0];
        }
    }
