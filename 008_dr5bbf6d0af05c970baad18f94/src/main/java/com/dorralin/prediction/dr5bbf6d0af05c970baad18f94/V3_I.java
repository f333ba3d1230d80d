/*
 * Input of V3 with 33 single-precision doubles, the sum of V1_O's 13 and V2_O's 20, and no
 * strings.
 */
package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import com.dorralin.drmatrix.DenseDoubleArray;

class V3_I extends BaseDataStructure
{
    public V3_I()
    {
        d = new DenseDoubleArray(33);
        s = new String[0];
        uses_single_precision = true;
    }
}
