/*
 * Pre-sized for 9 doubles and 11 strings; BP's execute copies from these slots.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

class DP_O extends BaseDataStructure {
public DP_O() {
d = new DenseDoubleArray(9);
s = new String[11];
}
}
