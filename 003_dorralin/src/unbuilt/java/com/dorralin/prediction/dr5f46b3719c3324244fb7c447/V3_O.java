/*
 * Output buffer for V3, with a sparse numeric array of size 28403 and no strings, marked single
 * precision.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.SparseDoubleArray;

class V3_O extends BaseDataStructure {

        public V3_O() {
            d = new SparseDoubleArray(28403);
            s = new String[0];
            uses_single_precision = true;
        }
    }
