/*
 * Wraps an ORDCAT2 transformer whose parameters are read from a resource at construction. execute
 * runs it, rounds each stored output value to float precision, applies VertexHelper.nan_to_num
 * with out's precision flag, and then puts back the input's original d and s references.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.drmatrix.SparseDoubleArray;
import com.dorralin.transformers.ORDCAT2;

/**
 * Wrapper for the vertex ORDCAT2
 */
class V1 extends BaseVertex {
    boolean sparse_in = false;
    boolean sparse_out = false;
    private final ORDCAT2 transformer = new ORDCAT2();

    public V1() throws Exception {
        transformer.readParameters(VertexHelper.getResourcePath(this, "ORDCAT2"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {

        // Saved so that any reassignment of in.d or in.s during transform is undone before
        // returning.
        DoubleArray original_in_d = in.d;
        String[] original_in_s = in.s;


        transformer.transform(in, out);

        // For a sparse result, only the stored non-zero columns are rewritten, so implicit zeros
        // are left untouched.
        if (out.d instanceof SparseDoubleArray) {
            SparseDoubleArray
                    sparseMatrix = (SparseDoubleArray) out.d;
            int[] nonZeroCols = sparseMatrix.getColIndices();
            for (int i = 0; i < nonZeroCols.length; i++) {
                int col = nonZeroCols[i];
                out.d.set(col, (float) sparseMatrix.get(col));
            }
        } else {
            // The float round-trip drops precision in place, e.g. 0.1 becomes 0.10000000149011612.
            for (int i = 0; i < out.d.size(); i++)
                out.d.set(i, (float) out.d.get(i));
        }

        if (out.d != null) {
            VertexHelper.nan_to_num(out.d, 0,
                    out.uses_single_precision);
        }

        in.d = original_in_d;
        in.s = original_in_s;

    }

}
