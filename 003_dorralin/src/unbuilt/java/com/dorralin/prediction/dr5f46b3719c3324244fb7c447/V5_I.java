/*
 * Input buffer for V5, with a sparse numeric array of size 28403, the same size as V3_O, with no
 * strings and marked single precision.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.SparseDoubleArray;

class V5_I extends BaseDataStructure {

        public V5_I() {
            d = new SparseDoubleArray(28403);
            s = new String[0];
            uses_single_precision = true;
        }
    }
