package com.dorralin.drmatrix;

import com.github.fommil.netlib.BLAS;

import java.util.Arrays;

/**
 * Dense matrix using column major storage of 1D double array
 */
public class DenseDoubleArray extends DoubleArray {
    /**
     * Element (row, col) lives at data[col * nRows + row]; for 2x3, (1, 2) is index 5.
     */
    private static final long serialVersionUID = 6892110103L;


    double[] data;

    /**
     * Constructs an empty Array with no rows and no columns.
     */
    public DenseDoubleArray() {
        this(0, 0);
    }


    /**
     * Constructs an Array with nrows rows and ncols columns
     *
     * @param nRows Number of rows
     * @param nCols Number of cols
     */
    public DenseDoubleArray(int nRows, int nCols) {
        super(nRows, nCols);
        // Size is fixed at construction; no method here resizes data.
        data = new double[nRows * nCols];
    }


    /**
     * Constructs a Row vector with nCols elements
     *
     * @param nCols Number of columns
     */
    public DenseDoubleArray(int nCols) {
        this(1, nCols);
    }

    /**
     * Constructs an Array from another Array
     *
     * @param A Array to copy
     */
    public DenseDoubleArray(DoubleArray A) {
        // Dimensions come from A before copying, so the dimension check in set always passes.
        this(A.numRows(), A.numCols());
        set(A);
    }


    /**
     * Constructs a new matrix that has the same data, rows, and columns
     *
     * @return New matrix
     */
    @Override
    public DoubleArray copy() {
        DenseDoubleArray B = new DenseDoubleArray(nRows, nCols);
        B.set(this);
        return B;
    }

    /**
     * Returns the backing array itself, so writes through it change this matrix.
     */
    public double[] getData() {
        return data;
    }

    /**
     * Returns the value at row and col
     * This is storage and computationally less efficient than accessing the array directly. Use sparingly
     *
     * @param row Row
     * @param col Column
     * @return Value
     */
    @Override
    public double get(int row, int col) {
        // No bounds check on row; a row equal to nRows silently reads the next column's first
        // element.
        return data[col * nRows + row];
    }

    /**
     * Set the value at row and col
     * This is storage and computationally less efficient than accessing the array directly. Use sparingly
     *
     * @param row   Row
     * @param col   Column
     * @param value Value to set at row and col
     */
    @Override
    public void set(int row, int col, double value) {
        data[col * nRows + row] = value;
    }

    /**
     * Set the matrix to the value of another matrix. Be sure to perform a dimension check if
     * trying to set one matrix to another unknown matrix
     *
     * @param A Array to copy
     */
    @Override
    public void set(DoubleArray A) {
        // Sparse input: clear first, then write only stored entries, since unstored positions must
        // become zero.
        if (A instanceof SparseDoubleArray) {
            checkDimensions(this, A);
            SparseDoubleArray As = (SparseDoubleArray) A;
            this.zero();
            int[] row_indices = As.getRowIndices();
            int[] col_indices = As.getColIndices();
            for (int i = 0; i < row_indices.length; i++) {
                data[col_indices[i] * nRows + row_indices[i]] = As.get(row_indices[i], col_indices[i]);
            }
        } else if (A instanceof DenseDoubleArray) {
            checkDimensions(this, A);
            // Same column-major layout on both sides, so a flat copy of size() elements is
            // correct.
            System.arraycopy(((DenseDoubleArray) A).getData(), 0, data, 0, A.size());
        } else {
            // Other DoubleArray types use the element-by-element copy in the parent.
            super.set(A);
        }
    }

    /**
     * Multiply this matrix with matrix A and store into matrix B
     *
     * @param A Matrix to multiply by
     * @param B Matrix to store product
     */
    @Override
    public DoubleArray mult(DoubleArray A, DoubleArray B) {
        // B is overwritten, not accumulated into, because beta is 0.0; B must not be this or A.
        if (A instanceof DenseDoubleArray && B instanceof DenseDoubleArray) {
            checkMultDimensions(A, B);
            // Leading dimensions equal row counts because storage is column-major with no padding.
            BLAS.getInstance().dgemm("N", "N", nRows, A.numCols(), nCols, 1.0, this.data, nRows,
                    ((DenseDoubleArray) A).getData(), nCols, 0.0, ((DenseDoubleArray) B).getData(), nRows);
        } else {
            throw new UnsupportedOperationException("A and B must be DenseDoubleArray");
        }
        return B;
    }


    /**
     * Return the specified norm. L1: Sum of absolute values.
     * L2: Euclidean norm (i.e., square root of sum of squares)
     *
     * @param norm Type of norm to return
     * @return the norm of the vector
     */
    @Override
    public double norm(Norm norm) {
        // Only row vectors are accepted; a column vector throws even though its data is
        // contiguous.
        if (nRows != 1) {
            throw new UnsupportedOperationException("Must be a Vector");
        }
        if (norm == Norm.L1) {
            // dasum sums absolute values; dnrm2 gives the Euclidean length.
            return BLAS.getInstance().dasum(nCols, getData(), 1);
        } else if (norm == Norm.L2) {
            return BLAS.getInstance().dnrm2(nCols, getData(), 1);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Perform dot product of a vector with another vector A
     *
     * @param A Matrix to dot product by
     * @return the result of the dot product
     */
    @Override
    public double dot(DoubleArray A) {
        // Both sides must be row vectors; any other shape throws before dispatch.
        if (A.nRows != 1 || this.nRows != 1) {
            throw new UnsupportedOperationException("A must be a Vector");
        }
        if (A instanceof DenseDoubleArray) {
            checkDimensions(this, A);
            DenseDoubleArray B = new DenseDoubleArray(1);
            // Treats this 1xn row as a matrix times A's data as a vector, giving a single value
            // written into the fresh zero B.
            BLAS.getInstance().dgemv("N", nRows, nCols, 1.0, data, nRows,
                    ((DenseDoubleArray) A).getData(), 1, 1.0, B.getData(), 1);
            return B.get(0);
        } else {
            // Delegates to A's own dot so a sparse operand handles the pairing.
            return A.dot(this);
        }
    }


    /**
     * Add a constant value to every element in the matrix, in place
     *
     * @param value Constant value to add to every element in the matrix
     * @return Reference to this matrix
     */
    @Override
    public DoubleArray add(double value) {
        // Touches every stored entry, so all zeros become value too.
        for (int i = 0; i < data.length; i++) {
            data[i] += value;
        }
        return this;
    }

    /**
     * Scale by a constant, in place
     *
     * @param scale Scale factor to multiply by
     * @return Scaled matrix
     */
    @Override
    public DoubleArray scale(double scale) {
        BLAS.getInstance().dscal(data.length, scale, this.data, 1);
        return this;
    }

    /**
     * Add matrix A to this. Save result into this
     *
     * @param A Matrix to add with this matrix
     * @return Reference to this matrix
     */
    @Override
    public DoubleArray add(DoubleArray A) {
        if (A instanceof DenseDoubleArray) {
            checkDimensions(this, A);
            // daxpy computes this += 1.0 * A over the full flat array; layouts must match, which
            // checkDimensions ensures.
            BLAS.getInstance().daxpy(data.length, 1.0, ((DenseDoubleArray) A).getData(), 1, this.data, 1);
        } else {
            return super.add(A);
        }
        return this;
    }

    /**
     * Subtract matrix A from this. Save result into this
     *
     * @param A Matrix to subtract from this matrix
     * @return Reference to this matrix
     */
    @Override
    public DoubleArray subtract(DoubleArray A) {
        if (A instanceof DenseDoubleArray) {
            checkDimensions(this, A);
            // Same as add with alpha -1.0, giving this -= A.
            BLAS.getInstance().daxpy(data.length, -1.0, ((DenseDoubleArray) A).getData(), 1, this.data, 1);
        } else {
            return super.subtract(A);
        }
        return this;
    }

    /**
     * Perform point-by-point multiply. this = this .* A
     *
     * @param A Matrix to point-by-point multiply with this matrix
     * @return Product
     */
    @Override
    public DoubleArray product(DoubleArray A) {
        if (A instanceof DenseDoubleArray) {
            checkDimensions(this, A);
            double[] dataA = ((DenseDoubleArray) A).getData();
            for (int i = 0; i < data.length; i++) {
                data[i] *= dataA[i];
            }
        } else {
            return super.product(A);
        }
        return this;
    }

    /**
     * Perform point-by-point division. this = this ./ A
     *
     * @param A Matrix to point-by-point divide this matrix by
     * @return Quotient
     */
    @Override
    public DoubleArray divide(DoubleArray A) {
        if (A instanceof DenseDoubleArray) {
            checkDimensions(this, A);
            double[] dataA = ((DenseDoubleArray) A).getData();
            for (int i = 0; i < data.length; i++) {
                // Division by zero follows IEEE rules, producing Infinity or NaN rather than
                // throwing.
                data[i] /= dataA[i];
            }
        } else {
            return super.divide(A);
        }
        return this;
    }


    /**
     * Zero out the matrix
     */
    @Override
    public void zero() {
        Arrays.fill(data, 0.0);
    }

}
