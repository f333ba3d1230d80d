/*
 * One-hot encodes categorical string columns. readParameters loads each feature's input column and
 * name, a map from "name + separator + level" keys to output positions, and the separator.
 * transform then sets 1.0 at the position found for each feature's current level.
 */
package com.dorralin.transformers;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.BaseTransformer;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.StrIntHashMap;
import com.dorralin.common.VertexHelper;

public class OOH extends BaseTransformer {

	private static final long serialVersionUID = 1L;
	private int[] feature_idx;
	private String[] feature_names;
	private StrIntHashMap lookup;
	private String separator;

	public void readParameters(DRDataInputStream dis) throws Exception {
		validatedSerialVersionUID(serialVersionUID, dis);
		int maplen = 0;
		int feature_len = dis.readInt();
		feature_idx = new int[feature_len];
		feature_names = new String[feature_len];
		int i;
		for (i = 0; i < feature_len; i++) {
			feature_idx[i] = dis.readInt();
			feature_names[i] = dis.readString();
		}
		lookup = new StrIntHashMap();
		maplen = dis.readInt();
		for (i = 0; i < maplen; i++) {
			String key = dis.readString();
			lookup.put(key, dis.readInt());
		}
		separator = dis.readString();
	}

	public void transform(BaseDataStructure in, BaseDataStructure out) {
		int in_idx = 0, out_idx = 0;
		out.d.zero();
		for (int i = 0; i < feature_idx.length; i++) {
			in_idx = feature_idx[i];
			String level = in.s[in_idx];
			// An empty cell is encoded as the level "nan", so it gets a flag only if the map holds
			// a "nan" key for that feature.
			if (level.equals(""))
				level = "nan";

			// For example, feature "color", separator "=" and level "red" give the key
			// "color=red"; a result of -1 means no match.
			out_idx = VertexHelper.lookUpStrIntHashMap(lookup, feature_names[i] + separator + level, -1);
			if (out_idx != -1)
				out.d.set(out_idx, 1.0);
			else {
				// Unknown levels fall back to the feature's "-1" key; if neither key is present,
				// the feature leaves every output slot at zero.
				out_idx = VertexHelper.lookUpStrIntHashMap(lookup, feature_names[i] + separator + "-1", -1);
				if (out_idx != -1)
					out.d.set(out_idx, 1.0);
			}
		}
	}
}
