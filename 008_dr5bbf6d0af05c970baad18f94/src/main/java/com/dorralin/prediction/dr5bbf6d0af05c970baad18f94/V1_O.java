/*
 * Output of V1: 13 doubles flagged as single precision, a flag that nan_to_num receives.
 */
package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import com.dorralin.drmatrix.DenseDoubleArray;

class V1_O extends BaseDataStructure
{
    public V1_O()
    {
        d = new DenseDoubleArray(13);
        s = new String[0];
        uses_single_precision = true;
    }
}
