/*
 * Adapts modeling to an AutoTunedNGram estimator under two flags read after the superclass
 * parameters. With useDummyEstimator set, each input gets a dense d sized to the length of in.s,
 * and transform leaves out untouched. returnEmpty also skips transform. Otherwise transform is
 * handed to the estimator, which must then be an AutoTunedNGram.
 */
package com.dorralin.estimators;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.drmatrix.DenseDoubleArray;

public class AutoTunedNGramModeler extends BaseModeler {
    private static final long serialVersionUID = 1L;

    boolean useDummyEstimator;
    boolean returnEmpty;

    public void readParameters(DRDataInputStream dis) throws Exception {

        validatedSerialVersionUID(serialVersionUID, dis);

        // Stream order: this class's UID check, the superclass fields, then the two flags.
        super.readParameters(dis);

        useDummyEstimator = dis.readBoolean();
        returnEmpty = dis.readBoolean();
    }

    public void initialize_input(BaseDataStructure in) {
        super.initialize_input(in);
        if (useDummyEstimator)
            in.d = new DenseDoubleArray(in.s.length);
    }

    public void transform(BaseDataStructure in, BaseDataStructure out)
            throws Exception {

        if (returnEmpty || useDummyEstimator) {
            return;
        }

        ((AutoTunedNGram) estimator).transform(in, out);
    }
}
