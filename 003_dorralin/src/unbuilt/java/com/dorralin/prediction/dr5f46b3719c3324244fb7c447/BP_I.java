/*
 * Structure pre-sized for 8 doubles and 12 strings when constructed.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

class BP_I extends BaseDataStructure {
public BP_I() {
d = new DenseDoubleArray(8);
s = new String[12];
}
}
