/*
 * Copies one text column, whose input position is read from the parameter stream, into the first
 * string slot of the output.
 */
package com.dorralin.transformers;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.BaseTransformer;
import com.dorralin.common.DRDataInputStream;

public class SCTXT4 extends BaseTransformer {
	private static final long serialVersionUID = 1L;

	private int in_idx;

	public void readParameters(DRDataInputStream dis) throws Exception {
		validatedSerialVersionUID(serialVersionUID, dis);
		
		this.in_idx = dis.readInt();
	}

	public void transform(BaseDataStructure in, BaseDataStructure out) {
		out.s[0] = in.s[in_idx];
	}
}
