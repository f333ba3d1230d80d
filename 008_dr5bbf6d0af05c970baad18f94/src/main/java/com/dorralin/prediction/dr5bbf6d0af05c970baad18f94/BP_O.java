/*
 * Output record holding one double, the score that DRModel.score returns, and no strings.
 */
package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import com.dorralin.drmatrix.DenseDoubleArray;

class BP_O extends BaseDataStructure
{
    public BP_O()
    {
        d = new DenseDoubleArray(1);
        s = new String[0];
    }
}
