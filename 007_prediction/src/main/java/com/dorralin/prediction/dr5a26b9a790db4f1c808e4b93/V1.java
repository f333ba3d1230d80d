/*
 * Vertex that feeds a BaseModeler with logit-transformed inputs. It clamps each value, maps it
 * through logit and lets the modeler predict. It then cleans NaN and infinities in the output and
 * puts the caller's arrays back.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b93;

import com.dorralin.drmatrix.DenseDoubleArray;
import com.dorralin.drmatrix.DoubleArray;

class V1 extends BaseVertex {
    boolean sparse_in = false;
    boolean sparse_out = false;

    private final BaseModeler modeler;
    public V1() throws Exception {
        modeler = new BaseModeler();
        // Parameters come from the resource path "/<package path>/V1/BaseModeler" built by
        // getResourcePath.
        modeler.readParameters(getResourcePath(this, "BaseModeler"));
    }

    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;
        DoubleArray converted_in_d = new DenseDoubleArray(in.d.size());
        for(int i = 0; i < in.d.size(); i++) {
            // Clamping to [0.001, 0.999] keeps logit finite; e.g. 0.5 maps to 0 and 0 maps to
            // about -6.907.
            converted_in_d.set(i, logit(Math.min(Math.max(0.001, in.d.get(i)), 0.999)));
        }
        in.d = converted_in_d;
        modeler.predict(in, out);
        if(out.d != null)
            nan_to_num(out.d, 0.0, out.uses_single_precision);
        // Restoring the original references leaves the caller's structure as it was passed in.
        in.d = original_in_d;
        in.s = original_in_s;
    }

}
