/*
 * Scores a row with a two-stage additive model. The row is first expanded into a vector of binary
 * flags, numeric bins and, when configured, one-hot encoded ordinal-categorical columns, which
 * linearOne scores. When pairwise terms exist, applyInteractions builds a second vector of
 * cross-product cells from the raw row and the binned vector, and linearTwo scores it with
 * linearOne's margin as its offset. readParameters must run first, and its read order fixes the
 * stream layout.
 */
package com.dorralin.estimators;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.BaseEstimator;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.SparseDoubleArray;
import com.dorralin.transformers.OOH;

public class XGAM2 extends BaseEstimator {
	private static final long serialVersionUID = 1L;

	// binning-terms
	private int[] ordcat_cols;
	private int[] col_idx; // indices of the columns to process
	private short[] type_idx; // type of processing for each column (binary,
								// numeric, categorical)
	private double[][] bin_boundaries; // bin boundaries for all entities in
										// the column
	// interaction terms
	private int numberOfTopPairs;
	/**
	 * Two rows of length numberOfTopPairs; topPair[0][i] and topPair[1][i] are the two sides of
	 * pair i, each an index into the per-unique arrays below.
	 */
	private int[][] topPair;
	private int numberOfUniques;
	private int[] topPairIndex;
	private int[] topPairType;
	private int[] topPairBinType;
	/**
	 * For each unique term, the columns of the binned vector that make up its categorical bins;
	 * used when its topPairType is 2.
	 */
	private int[][] topPairCatMap;
	private double[][] bin_pair_boundaries;

	// GAM
	private LinearGAM linearOne;
	private LinearGAM linearTwo;

	// OneHot representation for ordcat cols
	private OOH OneHot;
	private int OneHot_output_size;

	// Links & Loss
	private double intercept;
	private short loss;

	public XGAM2() {
	}

	public void readParameters(DRDataInputStream dis) throws Exception {

		validatedSerialVersionUID(serialVersionUID, dis);

		ordcat_cols = VertexHelper.readIntArray(dis, -1);
		col_idx = VertexHelper.readIntArray(dis, -1);
		type_idx = VertexHelper.readShortArray(dis, -1);

		// One boundary array per numeric (type 2) column, consumed in column order by
		// applyBinning.
		bin_boundaries = new double[dis.readInt()][];
		for (int i = 0; i < bin_boundaries.length; i++) {
			bin_boundaries[i] = VertexHelper.readDoubleArray(dis, -1);
		}

		numberOfTopPairs = dis.readInt();
		topPair = new int[2][];
		topPair[0] = VertexHelper.readIntArray(dis, numberOfTopPairs);
		topPair[1] = VertexHelper.readIntArray(dis, numberOfTopPairs);

		numberOfUniques = dis.readInt();
		topPairIndex = VertexHelper.readIntArray(dis, numberOfUniques);
		topPairType = VertexHelper.readIntArray(dis, numberOfUniques);
		topPairBinType = VertexHelper.readIntArray(dis, numberOfUniques);

		topPairCatMap = new int[numberOfUniques][];
		bin_pair_boundaries = new double[numberOfUniques][];
		for (int i = 0; i < numberOfUniques; i++) {
			topPairCatMap[i] = VertexHelper.readIntArray(dis, -1);
		}
		for (int i = 0; i < numberOfUniques; i++) {
			bin_pair_boundaries[i] = VertexHelper.readDoubleArray(dis, -1);
		}

		if (dis.readBoolean()) {
			linearOne = new LinearGAM();
			linearOne.readParameters(dis);
		} else {
			linearOne = null;
			intercept = dis.readDouble();
			loss = dis.readShort();
		}

		// linearTwo exists exactly when there is at least one pair, which predict relies on before
		// calling it.
		if (numberOfTopPairs > 0) {
			linearTwo = new LinearGAM();
			linearTwo.readParameters(dis);
		} else {
			linearTwo = null;
		}

		OneHot_output_size = dis.readInt();
		if (OneHot_output_size > 0) {
			OneHot = new OOH();
			OneHot.readParameters(dis);
		}
	}

	private void applyBinning(BaseDataStructure in, BaseDataStructure out) throws Exception

	{
		int out_idx = 0;
		int bin_idx = 0;
		// Column types other than 0 and 2 write no slot, do not advance out_idx and consume no
		// boundary array.
		for (int i = 0; i < type_idx.length; i++) {
			switch (type_idx[i]) {

			case 0:
				out.d.set(out_idx++, in.d.get(col_idx[i]) > 0 ? 1.0 : 0.0);
				break;

			// numerical columns
			case 2:
				int idx = 0;
				double v = in.d.get(col_idx[i]);
				double[] boundaries = bin_boundaries[bin_idx++];
				// Finds the first boundary not below v, so each column spans boundaries.length + 1
				// slots: with boundaries {1, 5}, v = 1 sets slot 0, v = 3 slot 1, and v = 7 or NaN
				// falls through to slot 2.
				for (; idx < boundaries.length; idx++) {
					if (v <= boundaries[idx]) {
						break;
					}
				}
				out.d.set(out_idx + idx, 1.0);
				out_idx += boundaries.length + 1;
				break;
			}
		}

		// The one-hot outputs, zeros included, are copied into the slots after the last binned
		// column.
		if (OneHot_output_size > 0) {
			BaseDataStructure xOrdcat = new BaseDataStructure();
			xOrdcat.s = new String[ordcat_cols.length];
			int ordcat_idx = 0;
			for (int i = 0; i < ordcat_cols.length; i++) {
				xOrdcat.s[ordcat_idx++] = String.valueOf(Math.round(in.d.get(ordcat_cols[i])));
			}
			BaseDataStructure xOnehotMatrix = new BaseDataStructure();
			xOnehotMatrix.d = new SparseDoubleArray(OneHot_output_size);

			OneHot.transform(xOrdcat, xOnehotMatrix);

			for (int i = 0; i < OneHot_output_size; i++) {
				out.d.set(out_idx++, xOnehotMatrix.d.get(i));
			}

		}
	}

	private void applyInteractions(BaseDataStructure in, BaseDataStructure x, BaseDataStructure out)
			throws Exception {

		int current_idx = 0;
		double[] value = new double[2];
		int[] b = new int[2];
		int[] out_idx = new int[2];

		// Each pair gets a block of b[0] * b[1] cells with at most one cell set to 1; blocks
		// follow one another from current_idx.
		for (int i = 0; i < numberOfTopPairs; i++) {
			for (int l = 0; l < 2; l++) {
				int k = topPair[l][i];
				if (topPairType[k] == 2) {
					int[] c_cols = topPairCatMap[k];
					int idx = 0;
					// A multi-column category takes the position of its first column equal to 1,
					// and if none is 1 the value stays 0 so the pair sets nothing; a single column
					// acts as a two-bin flag, bin 0 when it equals 1, else bin 1.
					if (c_cols.length != 1) {
						b[l] = c_cols.length;
						value[l] = 0;
						for (; idx < c_cols.length; idx++) {
							if (x.d.get(c_cols[idx]) == 1) {
								value[l] = 1;
								break;
							}
						}
					} else {
						b[l] = 2;
						if (x.d.get(c_cols[0]) != 1)
							idx = 1;
						value[l] = 1;
					}
					out_idx[l] = idx;
				} else {
					double v = in.d.get(topPairIndex[k]);
					int idx = 0;
					switch (topPairBinType[k]) {
					case 0:
						value[l] = 1;
						b[l] = 2;
						out_idx[l] = v > 0 ? 1 : 0;
						break;
					case 2:
						double[] boundaries = bin_pair_boundaries[k];
						b[l] = boundaries.length + 1;
						for (; idx < boundaries.length; idx++) {
							if (v <= boundaries[idx]) {
								break;
							}
						}
						out_idx[l] = idx;
						value[l] = 1;
						break;
					// Unknown bin types give zero width, so the whole pair takes no cells and
					// current_idx does not move.
					default:
						b[l] = 0;
						value[l] = 0;
						out_idx[l] = 0;
						break;
					}
				}
			}
			// Row-major cell inside the block: with b = {3, 2} and bins {2, 1}, out_x = 2*2 + 1 =
			// 5, the last of 6 cells.
			int out_x = b[1] * out_idx[0] + out_idx[1];
			if (value[0] * value[1] != 0 && b[0] * b[1] != 0) {
				out.d.set(out_x + current_idx, value[0] * value[1]);
			}
			current_idx += b[0] * b[1];
		}
	}

	public double predict(BaseDataStructure in) throws Exception {
		// Without a first-stage model the result is the intercept plus the row offset, mapped by
		// loss: 1 identity, 2 logistic, anything else exp.
		if (linearOne == null) {
			double x = intercept;
			if (in.offset != 0.0) {
				x += in.offset;
			}
			switch (loss) {
			case 1: // SquaredError
				return x;
			case 2: // LogLikelihood
				return VertexHelper.logistic(x);
			default:
				return Math.exp(x);
			}
		}

		BaseDataStructure xPredict = new BaseDataStructure();
		xPredict.d = new SparseDoubleArray(linearOne.get_input_size());
		xPredict.offset = in.offset;

		applyBinning(in, xPredict);

		double pred;
		// The first-stage margin becomes the offset of the interaction row, so linearTwo adds its
		// terms on top of it and applies its own link.
		if (numberOfTopPairs > 0 && linearTwo.get_input_size() > 0) {
			BaseDataStructure xInteractions = new BaseDataStructure();
			xInteractions.d = new SparseDoubleArray(linearTwo.get_input_size());
			applyInteractions(in, xPredict, xInteractions);
			xInteractions.offset = linearOne.predict_margin(xPredict);
			pred = linearTwo.predict(xInteractions);
		} else {
			pred = linearOne.predict(xPredict);
		}
		return pred;
	}

	public double predict_margin(BaseDataStructure in) throws Exception {
		if (linearOne == null) {
			// Unlike predict, the row offset is not added here, and below it is not copied into
			// xPredict.
			return intercept;
		}

		BaseDataStructure xPredict = new BaseDataStructure();
		xPredict.d = new SparseDoubleArray(linearOne.get_input_size());
		applyBinning(in, xPredict);

		double pred;
		if (numberOfTopPairs > 0 && linearTwo.get_input_size() > 0) {
			BaseDataStructure xInteractions = new BaseDataStructure();
			xInteractions.d = new SparseDoubleArray(linearTwo.get_input_size());
			applyInteractions(in, xPredict, xInteractions);
			xInteractions.offset = linearOne.predict_margin(xPredict);
			pred = linearTwo.predict_margin(xInteractions);
		} else
			pred = linearOne.predict_margin(xPredict);

		return pred;
	}

}
