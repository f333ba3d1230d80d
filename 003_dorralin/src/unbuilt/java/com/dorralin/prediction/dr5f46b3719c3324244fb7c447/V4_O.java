/*
 * Output buffer for V4: one dense numeric slot and no strings, without the single-precision flag.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

class V4_O extends BaseDataStructure {

        public V4_O() {
            d = new DenseDoubleArray(1);
            s = new String[0];
        }
    }
