/*
 * Output buffer for V1, with eight dense numeric slots and no strings, flagged as single
 * precision.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

class V1_O extends BaseDataStructure {

        public V1_O() {
            d = new DenseDoubleArray(8);
            s = new String[0];
            uses_single_precision = true;
        }
    }
