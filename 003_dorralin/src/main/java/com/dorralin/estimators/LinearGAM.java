/*
 * Maps the inherited linear score onto the target's scale: readParameters reads the base
 * parameters and then a link code, predict_margin returns the raw score, and predict applies the
 * link.
 */
package com.dorralin.estimators;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.VertexHelper;

public class LinearGAM extends Linear {
	private static final long serialVersionUID = 1L;
	private short link;

	public void readParameters(DRDataInputStream dis) throws Exception {
		validatedSerialVersionUID(serialVersionUID, dis);

		super.readParameters(dis);
		link = dis.readShort();
	}

	// prediction on the transformed target
	public double predict_margin(BaseDataStructure in) throws Exception {
		return super.predict(in);
	}

	// prediction on the original target
	public double predict(BaseDataStructure in) throws Exception {

		double s = super.predict(in);

		// Codes 2 to 4 all use exp; codes outside 0 to 4 fall back to the raw score, like code 0.
		switch (link) {
		case 0: // predictionLinear
			return s;
		case 1: // predictionLogistic
			return VertexHelper.logistic(s);
		case 2: // predictionLinearPosPoisson
		case 3: // predictionLinearPosNegBin
		case 4: // predictionLinearPosGamma
			return Math.exp(s);
		default:
			return s;
		}
	}

}
