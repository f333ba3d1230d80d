/*
 * Output of V2: 20 single-precision doubles and no strings.
 */
package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import com.dorralin.drmatrix.DenseDoubleArray;

class V2_O extends BaseDataStructure
{
    public V2_O()
    {
        d = new DenseDoubleArray(20);
        s = new String[0];
        uses_single_precision = true;
    }
}
