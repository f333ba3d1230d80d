/*
 * Maps text category columns to numeric codes. readParameters loads equal-length per-column arrays
 * (input position, lookup choice, scale-table choice, unknown-category policy, offset), then the
 * lookup maps and the scale tables. transform walks these arrays in step, writing output slot i
 * from input column feature_idx[i].
 */
package com.dorralin.transformers;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.BaseTransformer;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.StrDblHashMap;
import com.dorralin.common.VertexHelper;

public class ORDCAT2 extends BaseTransformer {
	private static final long serialVersionUID = 1L;

	private int[] feature_idx;
	private int[] lookup_idx;
	private int[] random_scales_idx;
	private short[] other_categories;
	private double[] offsets;

	private StrDblHashMap[] lookups;
	private double[][] random_scales;

	public void readParameters(DRDataInputStream dis) throws Exception {
		// Fields must be read in exactly this order, because the stream holds them back to back
		// with no tags.
		validatedSerialVersionUID(serialVersionUID, dis);
		
		int maplen = 0;
		int len = dis.readInt();

		this.feature_idx = VertexHelper.readIntArray(dis, len);

		this.lookup_idx = VertexHelper.readIntArray(dis, len);

		this.random_scales_idx = VertexHelper.readIntArray(dis, len);

		this.other_categories = VertexHelper.readShortArray(dis, len);

		this.offsets = VertexHelper.readDoubleArray(dis, len);

		int numLookups = dis.readInt();
		this.lookups = new StrDblHashMap[numLookups];
		int i;
		for (i=0; i<numLookups; i++) {
			lookups[i] = new StrDblHashMap();
			maplen = dis.readInt();
			// Each lookup entry is a string key followed by its double value stored as raw long
			// bits.
			for (int j=0; j<maplen; j++) lookups[i].put(dis.readString(), Double.longBitsToDouble(dis.readLong()));
		}

		numLookups = dis.readInt();
		this.random_scales = new double[numLookups][];
		for (i=0; i<numLookups; i++) this.random_scales[i] = VertexHelper.readDoubleArray(dis, -1);
	}

	public void transform(BaseDataStructure in, BaseDataStructure out) {
		
		int in_idx = 0;
		for (int i=0; i<feature_idx.length; i++) {
			in_idx = feature_idx[i];
			
			// A negative lookup index means this column has no map, so the value starts as NaN and
			// is then handled as an unknown category.
			if (lookup_idx[i]>-1) {
				out.d.set(i, VertexHelper.lookUpStrDblHashMap(lookups[lookup_idx[i]], in.s[in_idx], Double.NaN));
			} else {
				out.d.set(i, Double.NaN);
			}

			// empty input maps to -2, unknown categories to -1 or -2 depending on other_categories
			if (in.s[in_idx].equals("")) {
				// This check runs after the lookup, so it overrides any code the map holds for an
				// empty key.
				out.d.set(i, -2.0);
			} else if (Double.isNaN(out.d.get(i))) {
				// Example: an unseen value gives NaN from the lookup; with other_categories[i]
				// equal to 1 it becomes -1.0, otherwise -2.0.
				out.d.set(i, other_categories[i] == 1 ? -1.0 : -2.0);
			}

			// Only non-negative codes are rescaled, so the -1 and -2 markers pass through; the
			// code is truncated to int and used as an index, e.g. code 3.0 selects entry 3 of the
			// chosen table.
			if (random_scales_idx[i]>-1 && out.d.get(i) >= 0) out.d.set(i, random_scales[random_scales_idx[i]][(int)out.d.get(i)]);

			// The offset is passed for slot i after all replacements, so markers and scaled values
			// are handled alike.
			out.d.add(i, offsets[i]);
		}
	}
}
