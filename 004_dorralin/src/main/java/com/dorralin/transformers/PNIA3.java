/*
 * Turns numeric input columns into output values by clamping, imputing missing values and
 * rescaling columns with small ranges. readParameters loads two flags, a sentinel imputation
 * value, equal-length per-column arrays and a clamp bound. transform packs outputs densely: a
 * column with neither flag produces nothing, and a column with a missing indicator adds a slot
 * after its value.
 */
package com.dorralin.transformers;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.BaseTransformer;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.VertexHelper;

import java.math.BigDecimal;
import java.math.MathContext;

public class PNIA3 extends BaseTransformer {
	private static final long serialVersionUID = 1L;

	private boolean single_precision, round_scaling;
	private double arbimp;

	private double[] ranges;
	private double[] impute;
	private short[] is_miss_indicator_col;
	private short[] is_ni_a_col;
	private short[] is_ni_med_col;
	private double max_value;
	private final static double SINGLE_PRECISION = 3.40282355E38;

	public void readParameters(DRDataInputStream dis) throws Exception {
		mockValidatedSerialVersionUID(serialVersionUID, dis);

		this.single_precision = dis.readBoolean();
		this.round_scaling = dis.readBoolean();

		// arbimp is the imputed value that the first branch leaves unscaled.
		this.arbimp = Double.longBitsToDouble(dis.readLong());

		int len = dis.readInt();

		this.ranges = VertexHelper.readDoubleArray(dis, len);

		this.impute = VertexHelper.readDoubleArray(dis, len);

		this.is_miss_indicator_col = VertexHelper.readShortArray(dis, len);

		this.is_ni_a_col = VertexHelper.readShortArray(dis, len);

		this.is_ni_med_col = VertexHelper.readShortArray(dis, len);

		this.max_value = Double.longBitsToDouble(dis.readLong());
	}

	public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {
		// out_idx advances separately from i, so output position k generally differs from input
		// column k.
		int out_idx = 0;
		double v;
		for (int i=0; i<ranges.length; i++) {
			if (is_ni_a_col[i]>0) {
				v = impute[i];

				if (Double.isNaN(in.d.get(i))) {
					// A missing input takes the imputed value, divided by the range only when the
					// range is nonzero and at most 0.1 and the imputed value is not arbimp.
					if (ranges[i] != 0 && ranges[i] <= 0.1 && impute[i] != arbimp) v /= ranges[i];

				} else {
					v = in.d.get(i);

					if (!Double.isInfinite(v)) {
						v = Math.max(v, -max_value);
						v = Math.min(v, max_value);
					}

					if (ranges[i] != 0 && ranges[i] <= 0.1) {
						if (single_precision)
							v = (float)v / (float)ranges[i];
						else
							v /= ranges[i];
					}
				}

				// In single precision the value is rounded to 16 significant decimal digits before
				// being narrowed to float.
				if (single_precision)
					out.d.set(out_idx++, new BigDecimal(v, MathContext.DECIMAL64).floatValue());
				else
					out.d.set(out_idx++, v);


			} else if (is_ni_med_col[i]>0) {
				v = in.d.get(i);

				// Clamping to plus or minus max_value covers finite values only; NaN survives
				// because Math.max and Math.min return NaN, and is imputed next.
				if (!Double.isInfinite(v)) {
					v = Math.max(v, -max_value);
					v = Math.min(v, max_value);
				}

				if (single_precision) v = (float)v;

				if (Double.isNaN(v)) {
					v = impute[i];
				} else if (single_precision) {
					// After the float cast, an infinite value, or one too large for float, exceeds
					// SINGLE_PRECISION and is replaced by 1E35 with its sign.
					if (v > SINGLE_PRECISION)
						v = 1E35;
					else if (v < -SINGLE_PRECISION)
						v = -1E+35;
				}

				if (ranges[i] <= 0.1 && ranges[i] != 0) {
					if (single_precision) {
						if (round_scaling) {
							// Round scaling multiplies by a power of ten instead of dividing: for
							// range 0.05, 1/0.05 = 20, log10 gives 1.30, truncated to 1, plus 1
							// gives 10^2, so v is multiplied by 100 where division would multiply
							// by 20.
							v *= Math.pow(10, (int)Math.log10(1/(float)ranges[i]) + 1);
						} else {
							v = (float) v / (float)ranges[i];
						}
					} else {
						if (round_scaling) {
							v *= Math.pow(10, (int)Math.log10(1/ranges[i]) + 1);
						} else {
							v /= ranges[i];
						}
					}
				}

				out.d.set(out_idx++, v);

				// The indicator tests the raw input, not v, so it is 1 exactly when the input was
				// NaN even though v now holds the imputed value.
				if (is_miss_indicator_col[i]>0) out.d.set(out_idx++, Double.isNaN(in.d.get(i)) ? 1 : 0);

			}
		}
	}
}
