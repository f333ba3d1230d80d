/*
 * Input of V2 with 18 double slots, the same count as DP_O's doubles, and no strings.
 */
package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import com.dorralin.drmatrix.DenseDoubleArray;

class V2_I extends BaseDataStructure
{
    public V2_I()
    {
        d = new DenseDoubleArray(18);
        s = new String[0];
    }
}
