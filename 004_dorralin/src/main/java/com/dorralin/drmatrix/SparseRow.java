/*
 * Holds one row's stored cells for SparseDoubleArray, mapping column index to value.
 */
package com.dorralin.drmatrix;

import java.io.Serializable;
import java.util.HashMap;

class SparseRow extends HashMap<Integer,Double> implements Serializable {
    private static final long serialVersionUID = 6892110105L;

    public SparseRow() {
        super();
    }
}
