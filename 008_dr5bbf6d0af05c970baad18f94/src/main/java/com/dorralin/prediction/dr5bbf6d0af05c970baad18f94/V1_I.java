/*
 * Input of V1: no doubles and 13 string slots, as many as DP_O's strings.
 */
package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import com.dorralin.drmatrix.DenseDoubleArray;

class V1_I extends BaseDataStructure
{
    public V1_I()
    {
        d = new DenseDoubleArray(0);
        s = new String[13];
    }
}
