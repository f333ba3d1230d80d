/*
 * Prepares selected numeric columns. Each value is clamped and may be cast to float; a missing or
 * infinite value is replaced by a per-column median, and the value is rescaled when its stored
 * range is small. Output is packed densely: each selected column takes one slot, plus one more for
 * a 0/1 missing flag when its fill indicator is positive, so the output width is selected.length
 * plus the count of positive indicators.
 */
package com.dorralin.transformers;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.BaseTransformer;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.VertexHelper;

public class PNI2 extends BaseTransformer {

	private static final long serialVersionUID = 1L;
	private boolean single_precision, round_scaling;
	private int[] selected;
	private short[] fillIndicators;
	private double[] medians, ranges;
	private double max_value;
    private static final double SINGLE_PRECISION = 3.40282355E38;

	public void readParameters(DRDataInputStream dis) throws Exception {
		mockValidatedSerialVersionUID(serialVersionUID, dis);
		single_precision = dis.readBoolean();
		round_scaling = dis.readBoolean();
		int len = dis.readInt();
		selected = VertexHelper.readIntArray(dis, len);
		fillIndicators = VertexHelper.readShortArray(dis, len);
		medians = VertexHelper.readDoubleArray(dis, len);
		ranges = VertexHelper.readDoubleArray(dis, len);
		// The clamp bound is stored in the stream as raw IEEE 754 bits.
		max_value = Double.longBitsToDouble(dis.readLong());
	}

	public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {
		int in_idx = 0, out_idx = 0;
		double v;
		for (int i = 0; i < selected.length; i++) {
			in_idx = selected[i];
			v = in.d.get(in_idx);
			boolean is_nan = Double.isNaN(v);
			boolean is_infinite = Double.isInfinite(v);
			if (!is_infinite) {
				// NaN passes through Math.max and Math.min unchanged, so it still reaches the
				// median branch below.
				v = Math.max(v, -max_value);
				v = Math.min(v, max_value);
			}
			
			// In the case of single precision, first, cast value to float before
			// all the calculations.
			if (single_precision) {
				v = (float)v;
			}

			if (is_nan || is_infinite) {
				v = medians[i];
			} else {
				if (single_precision) {
					// A finite double beyond float range becomes infinity after the cast above,
					// but is_infinite was taken before that cast, so such values are mapped to
					// plus or minus 1e35 here instead of the median.
					if (v > SINGLE_PRECISION) {
						v = 1e35;
					} else if (v < -SINGLE_PRECISION) {
						v = -1e35;
					}
				} 
			}

			// Only ranges in (0, 0.1] rescale. Round scaling multiplies by a power of ten: range
			// 0.05 gives log10(20) ≈ 1.30, truncated to 1, plus 1, so v is multiplied by 100;
			// otherwise v is divided by the range.
			if (ranges[i] <= .1 && ranges[i] != 0.) {
				if (single_precision) {
					if (round_scaling) {
						v *= Math.pow(10, (int)Math.log10(1.0f/(float)ranges[i])+1);
					} else {
						v = (float)v / (float)ranges[i];
					}
				} else {
					if (round_scaling) {
						v *= Math.pow(10, (int)Math.log10(1.0/ranges[i])+1);
					} else {
						v /= ranges[i];
					}
				}
			}

			out.d.set(out_idx, v);
			if (this.fillIndicators[i] > 0)
				out.d.set(++out_idx, (is_nan || is_infinite) ? 1.0 : 0.0);
			out_idx++;
		}

	}
}
