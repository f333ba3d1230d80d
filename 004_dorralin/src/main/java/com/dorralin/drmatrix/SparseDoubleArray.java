/*
 * Stores a two-dimensional double array sparsely: a map from row index to a SparseRow, which maps
 * column index to value, with nnz counting the stored cells. Reads go through get, which returns 0
 * for any absent cell. Writes go through set, which stores nonzero values, removes cells set to
 * zero and keeps nnz in step. copy, mult, dot, the norms, scale and product walk only the stored
 * cells, while add visits every cell because it can turn zeros into nonzeros. getRowIndices,
 * getColIndices and getData flatten the stored cells into three parallel arrays of length nnz.
 */
package com.dorralin.drmatrix;

import java.util.HashMap;
import java.util.Map.Entry;

public class SparseDoubleArray extends DoubleArray {
    private static final long serialVersionUID = 6892110104L;

    /**
     * Number of stored cells; set changes it by one on each insert or removal, and
     * set(DoubleArray) and zero reset it.
     */
    int nnz;
    /**
     * Row index to that row's stored cells; a row can remain here as an empty SparseRow after set
     * writes zero to it, so loops over entries must handle empty rows.
     */
    HashMap<Integer,SparseRow> entries;

    public SparseDoubleArray() {
        this(0, 0);
    }

    public SparseDoubleArray(int nRows, int nCols) {
        super(nRows, nCols);
        entries = new HashMap<Integer,SparseRow>();
        nnz = 0;
    }

    /**
     * Makes a single-row array, the shape that norm and dot require.
     */
    public SparseDoubleArray(int nCols) {
        this(1, nCols);
    }

    /**
     * Takes A's shape, then copies its cells through set(DoubleArray).
     */
    public SparseDoubleArray(DoubleArray A) {
        this(A.numRows(), A.numCols());
        set(A);
    }

    public boolean isSparse() {
        return true;
    }

    /*----- Getters -----*/

    public DoubleArray copy() {
        // set(this) gives B its own SparseRow objects, so editing the copy leaves this array
        // unchanged.
        SparseDoubleArray B = new SparseDoubleArray(nRows, nCols);
        B.set(this);
        return B;
    }

    public int getNnz() {
        return nnz;
    }

    /**
     * Returns the live map, not a copy; cells changed through it bypass nnz.
     */
    public HashMap<Integer,SparseRow> getEntries() {
        return entries;
    }

    public int[] getRowIndices() {
        // All three flattening getters walk the same maps in the same order, so index k of each
        // refers to the same cell as long as the array is not modified between calls; each row
        // contributes as many entries as its size.
        int k = 0;
        int[] rowIndices = new int[nnz];
        for (Entry<Integer,SparseRow> i : entries.entrySet()) {
            for (int j = 0; j < i.getValue().size(); j++) {
                rowIndices[k++] = i.getKey();
            }
        }
        return rowIndices;
    }

    public int[] getColIndices() {
        int k = 0;
        int[] colIndices = new int[nnz];
        for (Entry<Integer,SparseRow> i : entries.entrySet()) {
            for (Entry<Integer,Double> j : i.getValue().entrySet()) {
                colIndices[k++] = j.getKey();
            }
        }
        return colIndices;
    }

    public double[] getData() {
        int k = 0;
        double[] data = new double[nnz];
        for (Entry<Integer,SparseRow> i : entries.entrySet()) {
            for (Entry<Integer,Double> j : i.getValue().entrySet()) {
                data[k++] = j.getValue();
            }
        }
        return data;
    }

    public double get(int row, int col) {
        // Bounds are checked first, so an out-of-range index throws even where nothing is stored;
        // an absent row or column then reads as 0.
        if (row < 0 || col < 0 || row >= nRows || col >= nCols) {
            throw new IndexOutOfBoundsException("Index out of bounds.");
        }
        if (!entries.containsKey(row))
            return 0.;
        SparseRow sparse_row = entries.get(row);
        if (!sparse_row.containsKey(col))
            return 0.;
        return sparse_row.get(col);
    }

    /*----- Setters -----*/

    public void set(int row, int col, double value) {
        SparseRow sparse_row;
        // A missing row map is created on demand, even when the value being written is zero.
        if (!entries.containsKey(row)) {
            sparse_row = new SparseRow();
            entries.put(row, sparse_row);
        } else {
            sparse_row = entries.get(row);
        }

        // Nonzero values are stored and zeros removed, so nnz changes only when a cell goes from
        // absent to present or back; overwriting an existing value leaves it unchanged.
        if (value != 0.) {
            if (!sparse_row.containsKey(col))
                nnz++;
            sparse_row.put(col, value);
        } else if (sparse_row.containsKey(col)) {
            sparse_row.remove(col);
            nnz--;
        }
    }

    public void set(DoubleArray A) {
        // Any other kind of DoubleArray is copied through the superclass path.
        if (!(A instanceof SparseDoubleArray)) {
            super.set(A);
            return;
        }
        entries.clear();
        // The count can be taken over directly because every row below is copied cell for cell.
        nnz = ((SparseDoubleArray) A).getNnz();
        for (Entry<Integer,SparseRow> i :
                ((SparseDoubleArray) A).getEntries().entrySet()) {
            int key = i.getKey();
            SparseRow sparse_row = i.getValue();
            // Each row is copied into a new SparseRow so the two arrays never share row maps.
            SparseRow newrow = new SparseRow();
            for (Entry<Integer,Double> j : sparse_row.entrySet()) {
                newrow.put(j.getKey(), j.getValue());
            }
            entries.put(key, newrow);
        }
    }

    /*----- Linear Algebra -----*/

    public DoubleArray mult(DoubleArray A, DoubleArray B) {
        // Computes this times A into B: for each stored row r and each column c of A, B[r][c] is
        // the sum of value times A[col][c] over r's stored cells; for example, a row {1:2.0,
        // 3:0.5} gives 2*A[1][c] + 0.5*A[3][c].
        checkMultDimensions(A, B);
        // B is cleared first because rows with no stored cells are never visited and must read as
        // zero.
        B.zero();
        for (Entry<Integer,SparseRow> i : entries.entrySet()) {
            int row = i.getKey();
            SparseRow sparse_row = i.getValue();
            for (int iA = 0; iA < A.numCols(); iA++) {
                double sum = 0.;
                for (Entry<Integer,Double> j : sparse_row.entrySet()) {
                    sum += A.get(j.getKey(), iA) * j.getValue();
                }
                B.set(row, iA, sum);
            }
        }

        return B;
    }

    /*----- Vector Operations -----*/

    public double norm(Norm norm) {
        // Norms are defined here only for single-row arrays.
        if (nRows != 1) {
            throw new UnsupportedOperationException("Must be a Vector");
        }
        switch(norm) {
            case L1: return l1Norm();
            case L2: return l2Norm();
            default: throw new IllegalArgumentException(); // This shouldn't happen
        }
    }

    public double dot(DoubleArray A) {
        // Both operands must be single-row. Only this array's stored cells are summed, each
        // multiplied by A's one-argument get at the same column index, since absent cells add
        // zero.
        if (A.nRows != 1 || nRows != 1) {
            throw new UnsupportedOperationException("A must be a Vector");
        }
        checkDimensions(this, A);
        double sum = 0.;
        for (Entry<Integer,SparseRow> i : entries.entrySet()) {
            for (Entry<Integer,Double> j : i.getValue().entrySet()) {
                sum += j.getValue() * A.get(j.getKey());
            }
        }
        return sum;
    }

    /*----- Matrix Primitives -----*/

    public DoubleArray add(double value) {
        // Every cell changes, absent ones included, so this goes through set rather than the
        // stored entries.
        for (int i = 0; i < nRows; i++) {
            for (int j = 0; j < nCols; j++) {
                set(i, j, get(i, j) + value);
            }
        }
        return this;
    }

    public DoubleArray scale(double scale) {
        // Only stored cells are multiplied; absent cells are zero and stay zero.
        for (Entry<Integer,SparseRow> i : entries.entrySet()) {
            for (Entry<Integer,Double> j : i.getValue().entrySet()) {
                j.setValue(j.getValue() * scale);
            }
        }
        return this;
    }

    public DoubleArray product(DoubleArray A) {
        // Element-wise product restricted to stored cells, since an absent cell times any finite
        // value is zero; for example, a stored 3.0 at (0,2) with A[0][2] = 4 becomes 12.
        checkDimensions(this, A);
        for (Entry<Integer,SparseRow> i : entries.entrySet()) {
            int row = i.getKey();
            for (Entry<Integer,Double> j : i.getValue().entrySet()) {
                j.setValue(j.getValue() * A.get(row, j.getKey()));
            }
        }
        return this;
    }

    public void zero() {
        entries.clear();
        nnz = 0;
    }

    /*----- Helpers -----*/

    private double l1Norm() {
        // Absent cells contribute nothing, so summing stored magnitudes is enough; cells 3 and -4
        // give 7.
        double result = 0.;
        for (Entry<Integer,SparseRow> i : entries.entrySet()) {
            for (Entry<Integer,Double> j : i.getValue().entrySet()) {
                result += Math.abs(j.getValue());
            }
        }
        return result;
    }

    private double l2Norm() {
        // Sum of squares of the stored cells, then the square root; cells 3 and -4 give sqrt(25) =
        // 5.
        double result = 0.;
        for (Entry<Integer,SparseRow> i : entries.entrySet()) {
            for (Entry<Integer,Double> j : i.getValue().entrySet()) {
                result += Math.pow(j.getValue(), 2);
            }
        }
        return Math.sqrt(result);
    }

}
