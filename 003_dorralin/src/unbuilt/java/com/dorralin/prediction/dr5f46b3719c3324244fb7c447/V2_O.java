/*
 * Output buffer for V2, with eleven dense numeric slots and no strings, marked as single
 * precision.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

class V2_O extends BaseDataStructure {

        public V2_O() {
            d = new DenseDoubleArray(11);
            s = new String[0];
            uses_single_precision = true;
        }
    }
