/*
 * Output of DP with 18 doubles and 13 strings, matching V2_I's 18 and V1_I's 13 slots.
 */
package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import com.dorralin.drmatrix.DenseDoubleArray;

class DP_O extends BaseDataStructure
{
    public DP_O()
    {
        d = new DenseDoubleArray(18);
        s = new String[13];
    }
}
