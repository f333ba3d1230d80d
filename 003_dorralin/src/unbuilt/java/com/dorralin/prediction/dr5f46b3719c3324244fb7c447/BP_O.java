/*
 * Structure pre-sized for one double and no strings when constructed.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;

class BP_O extends BaseDataStructure {
public BP_O() {
d = new DenseDoubleArray(1);
s = new String[0];
}
}
