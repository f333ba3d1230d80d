/*
 * Input buffer for V4, with nineteen dense numeric slots and no strings, flagged as single
 * precision.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

class V4_I extends BaseDataStructure {

        public V4_I() {
            d = new DenseDoubleArray(19);
            s = new String[0];
            uses_single_precision = true;
        }
    }
