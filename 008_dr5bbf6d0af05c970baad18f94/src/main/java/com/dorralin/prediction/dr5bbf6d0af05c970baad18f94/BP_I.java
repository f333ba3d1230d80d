/*
 * Input record for the BP task, with 17 double slots and 16 string slots that DRModel.score fills.
 */
package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import com.dorralin.drmatrix.DenseDoubleArray;

class BP_I extends BaseDataStructure
{
    public BP_I()
    {
        d = new DenseDoubleArray(17);
        s = new String[16];
    }
}
