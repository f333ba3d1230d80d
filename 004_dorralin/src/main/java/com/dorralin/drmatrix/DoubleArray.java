package com.dorralin.drmatrix;

public abstract class DoubleArray extends Array {
    private static final long serialVersionUID = 6892110102L;


    public enum Norm {L1, L2}

    /**
     * Constructs an Array with no rows and no columns
     */
    public DoubleArray() {
        // 0x0 array; get or set on it fails on any index.
        this(0, 0);
    }

    /**
     * Constructs an ArrayBase with nrows rows and ncols columns
     *
     * @param nRows Number of rows
     * @param nCols Number of cols
     */
    public DoubleArray(int nRows, int nCols) {
        super(nRows, nCols);
    }

    /**
     * Constructs an array with no rows and nCols columns
     *
     * @param nCols Number of cols
     */
    public DoubleArray(int nCols) {
        // Despite the one-argument form, this gives zero rows, unlike Array(int) and
        // DenseDoubleArray(int), which give one row.
        this(0, nCols);
    }

    /**
     * Return a new copy of the matrix
     *
     * @return A copy of the current matrix
     */
    public abstract DoubleArray copy();

    /**
     * Returns the value in matrix at (row,col)
     *
     * @param row Row index
     * @param col Column index
     * @return Value
     */
    public abstract double get(int row, int col);

    /**
     * Returns the value in vector at col
     *
     * @param col Column index
     * @return Value
     */
    public double get(int col) {
        // Vector accessors always use row 0, so they only make sense on row vectors.
        return get(0, col);
    }

    /**
     * Sets the value in matrix at (row,col)
     *
     * @param row   Row index
     * @param col   Column index
     * @param value Value to set at (row,col)
     */
    public abstract void set(int row, int col, double value);

    /**
     * Sets the value in vector at col
     *
     * @param col   Column index
     * @param value Value to set at (col)
     */
    public void set(int col, double value) {
        set(0, col, value);
    }

    /**
     * Set the matrix to the values from another matrix, element by element. Dimensions of A and B must match
     *
     * @param A Array to set current matrix to (copy)
     */
    public void set(DoubleArray A) {
        // Generic copy through get and set, used when no faster path applies to A.
        checkDimensions(this, A);
        for (int i = 0; i < nRows; i++) {
            for (int j = 0; j < nCols; j++) {
                this.set(i, j, A.get(i, j));
            }
        }
    }

    /**
     * Determine if this matrix is sparse (as opposed to dense)
     *
     * @return True if matrix is sparse, else False
     */
    public boolean isSparse() {
        // Subclasses that return true are expected to be SparseDoubleArray, since callers cast on
        // this result.
        return false;
    }

    /**
     * Add value to matrix at (row,col)
     *
     * @param row   Row index
     * @param col   Column index
     * @param value Value to increment at (row,col) by
     */
    public void add(int row, int col, double value) {
        // Read, then write back; for 2.5 stored and value 1.0 the cell becomes 3.5.
        this.set(row, col, value + this.get(row, col));
    }

    /**
     * Add value to vector at col
     *
     * @param col   Column index
     * @param value Value to increment at (col) by
     */
    public void add(int col, double value) {
        this.add(0, col, value);
    }

    /**
     * Checks if the dimensions of A and B are compatible for multiplication with current matrix
     *
     * @param A first matrix being multiplied
     * @param B second matrix being multiplied
     */
    protected void checkMultDimensions(DoubleArray A, DoubleArray B) {
        if (A.numRows() != this.nCols) {
            throw new IndexOutOfBoundsException(
                    String.format("A has %d rows, expected %d", A.numRows(), this.nCols));
        }
        if (B.numRows() != this.nRows) {
            throw new IndexOutOfBoundsException(
                    String.format("B has %d rows, expected %d", B.numRows(), this.nRows));
        }
        if (B.numCols() != A.numCols()) {
            throw new IndexOutOfBoundsException(
                    String.format("B has %d columns, expected %d", B.numCols(), A.numCols()));
        }
    }


    /**
     * Add a constant value to every element in the matrix
     *
     * @param value Constant value to add to every element in the matrix
     * @return Reference to self
     */
    public abstract DoubleArray add(double value);

    /**
     * Scale by a constant
     *
     * @param scale scale factor to multiply by
     * @return Reference to self
     */
    public abstract DoubleArray scale(double scale);

    /**
     * Multiply this matrix with matrix A and store into matrix B
     *
     * @param A Matrix to multiply by
     * @param B Matrix to store product
     */
    public abstract DoubleArray mult(DoubleArray A, DoubleArray B);


    /**
     * Return the specified norm. L1: Sum of absolute values.
     * L2: Euclidean norm (i.e., square root of sum of squares)
     *
     * @param norm Type of norm to return
     * @return the norm of the vector
     */
    public abstract double norm(Norm norm);

    /**
     * Scale the vector by the inverse of the specified norm. L1: Sum of absolute values.
     * L2: Euclidean norm (i.e., square root of sum of squares)
     *
     * @param norm Type of norm to use
     */
    public void normalize(Norm norm) {
        if (nRows != 1) {
            throw new UnsupportedOperationException("Must be a Vector");
        }
        // A zero vector has norm 0, so scaling by 1/0 fills it with NaN rather than throwing.
        this.scale(1.0 / this.norm(norm));
    }

    /**
     * Perform dot product of a vector with another vector A
     *
     * @param A Matrix to dot product by
     * @return the result of the dot product
     */
    public abstract double dot(DoubleArray A);


    /**
     * Add matrix A to this
     *
     * @param A Matrix to add with this matrix
     * @return Reference to this matrix
     */
    public DoubleArray add(DoubleArray A) {
        // Generic path for mixed types; changes this in place and returns it for chaining.
        checkDimensions(this, A);
        for (int i = 0; i < nRows; i++) {
            for (int j = 0; j < nCols; j++) {
                this.set(i, j, this.get(i, j) + A.get(i, j));
            }
        }
        return this;
    }

    /**
     * Subtract matrix A from this
     *
     * @param A Matrix to subtract from this matrix
     * @return Reference to this matrix
     */
    public DoubleArray subtract(DoubleArray A) {
        checkDimensions(this, A);
        for (int i = 0; i < nRows; i++) {
            for (int j = 0; j < nCols; j++) {
                this.set(i, j, this.get(i, j) - A.get(i, j));
            }
        }
        return this;
    }

    /**
     * Perform point-by-point multiply. this = this .* A
     *
     * @param A Matrix to point-by-point multiply with this matrix
     */
    public DoubleArray product(DoubleArray A) {
        checkDimensions(this, A);
        for (int i = 0; i < nRows; i++) {
            for (int j = 0; j < nCols; j++) {
                this.set(i, j, this.get(i, j) * A.get(i, j));
            }
        }
        return this;
    }

    /**
     * Perform point-by-point division. this = this ./ A
     *
     * @param A Matrix to point-by-point divide this matrix by
     */
    public DoubleArray divide(DoubleArray A) {
        checkDimensions(this, A);
        for (int i = 0; i < nRows; i++) {
            for (int j = 0; j < nCols; j++) {
                // Per element, so division by zero gives Infinity or NaN as with the dense path.
                this.set(i, j, this.get(i, j) / A.get(i, j));
            }
        }
        return this;
    }


}
