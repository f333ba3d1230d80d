package com.dorralin.drmatrix;

import java.io.Serializable;

/**
 * Basic class for ND Arrays. Base class for derived Arrays.
 * Example of usage: Array array = (DoubleArray) new DenseDoubleArray();
 */
public abstract class Array implements Serializable {

    /**
     * Explicit serial ids keep serialized arrays readable across recompiles of this hierarchy.
     */
    private static final long serialVersionUID = 6892110101L;

    protected int nRows;
    protected int nCols;

    /**
     * Constructs an ArrayBase with nrows rows and ncols columns
     *
     * @param nRows Number of rows
     * @param nCols Number of cols
     */
    public Array(int nRows, int nCols) {
        // Only rejects dimensions whose product is negative; two negative values pass, and a
        // product overflowing int may pass or fail depending on its wrapped sign.
        if (nRows * nCols < 0) {
            throw new IndexOutOfBoundsException("Invalid dimensions");
        }
        this.nRows = nRows;
        this.nCols = nCols;
    }


    /**
     * Constructs a row vector with nCols elements
     *
     * @param nCols Number of columns
     */
    public Array(int nCols) {
        if (nCols < 0) {
            throw new IndexOutOfBoundsException("Invalid dimensions");
        }
        this.nRows = 1;
        this.nCols = nCols;
    }


    /**
     * Ensures that A and B have matching dimensions and throws an IndexOutOfBoundsException if not
     *
     * @param A first ArrayBase
     * @param B second ArrayBase
     */
    protected void checkDimensions(Array A, Array B) {
        if (A.numRows() != B.numRows() || A.numCols() != B.numCols()) {
            throw new IndexOutOfBoundsException("Arrays dimensions do not match");
        }
    }

    /**
     * Get the number of rows
     *
     * @return Number of rows
     */
    public int numRows() {
        return nRows;
    }

    /**
     * Get the number of columns
     *
     * @return Number of columns
     */
    public int numCols() {
        return nCols;
    }

    /**
     * Get the number of elements in the vector
     *
     * @return Size of the vector
     */
    public int size() {
        // Computed in int, so very large dimensions overflow.
        return nRows * nCols;
    }

    /**
     * Set all values to zero
     */
    public void zero() {
        // Subclasses override this; DenseDoubleArray.set on sparse input relies on that override.
        throw new UnsupportedOperationException("Not implemented");

    }

}
