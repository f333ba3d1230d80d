/*
 * Input buffer for V3, with no numeric slots and three string slots.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

class V3_I extends BaseDataStructure {

        public V3_I() {
            d = new DenseDoubleArray(0);
            s = new String[3];
        }
    }
