/*
 * Scores rows through the base modeler, optionally boosting an earlier prediction: that prediction
 * is moved onto the link scale and added to the row offset before scoring. When empty_X is set,
 * predict skips the estimator, builds the output from the offset alone and clamps it to the
 * censoring bounds. readParameters reads its own flags before the superclass parameters.
 */
package com.dorralin.estimators;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.VertexHelper;
import com.dorralin.common.iterable.IEnumerable;

import java.util.function.Supplier;

public class XLModeler extends BaseModeler {

	private static final long serialVersionUID = 1L;
	// when set, the model has no inputs and predicts from the offset alone
	boolean empty_X;
	boolean has_predictions_to_boost;
	boolean link_transform;
	short link;

	public XLModeler() {
	}

	public void readParameters(DRDataInputStream dis) throws Exception {

		validatedSerialVersionUID(serialVersionUID, dis);

		empty_X = dis.readBoolean();
		has_predictions_to_boost = dis.readBoolean();
		link_transform = dis.readBoolean();
		link = dis.readShort();
		super.readParameters(dis);

		// boosted predictions on the log link get their offset clipped
		if (has_predictions_to_boost && link == 2) { // predictionLinearPosPoisson
			clip_offset = true;
		}
	}

	/**
	 * Clamps before the transform so logit never sees 0 or 1 and log never sees values below 1e-3;
	 * for example 0 becomes logit(1e-6) under code 1.
	 */
	public double transform_link(double value) {
		if (link_transform) {
			switch (link) {
			case 1: // predictionLogistic
				return VertexHelper.logit(Math.min(Math.max(value, 1e-6), 1 - 1e-6));
			case 2: // predictionLinearPosPoisson
				return Math.log(Math.max(value, 1e-3));
			}
		}
		return value;
	}

	/**
	 * Runs only when link_transform is off, the opposite case from transform_link.
	 */
	public double inv_transform_link(double value) {
		if (!link_transform) {
			switch (link) {
			case 1: // predictionLogistic
				return VertexHelper.logistic(value);
			case 2: // predictionLinearPosPoisson
				return Math.exp(value);
			}
		}
		return value;
	}

	@Override
	public void initialize_input(BaseDataStructure in) {
		if (has_predictions_to_boost) {
			in.offset += transform_link(in.predictions_to_boost);
		}
		super.initialize_input(in);
	}

	public void predict(BaseDataStructure in, BaseDataStructure out) throws Exception {

		if (empty_X) {
			in = prep_apply(in);
			initialize_input(in);
			if (!link_transform) {
				out.d.set(0, inv_transform_link(in.offset));
			} else {
				out.d.set(0, in.predictions_to_boost);
			}
			// right_cens caps the output from above and left_cens from below; NaN means no bound.
			if (!Double.isNaN(right_cens)) {
				out.d.set(0, Math.min(right_cens, out.d.get(0)));
			}
			if (!Double.isNaN(left_cens)) {
				out.d.set(0, Math.max(left_cens, out.d.get(0)));
			}
		} else {
			super.predict(in, out);
		}
	}

	public void predict_margin(BaseDataStructure in, BaseDataStructure out) throws Exception {
		in = prep_apply(in);
		double pred = 0;
		// Starts from the boosted prediction on the link scale and adds the estimator's margin
		// unless there are no inputs; with predictions_to_boost set, the result goes to
		// out.predictions_to_boost and slot 0 is zeroed.
		if (has_predictions_to_boost) {
			pred = transform_link(in.predictions_to_boost);
		}
		if (!empty_X) {
			pred += estimator.predict_margin(in);
		}
		if (predictions_to_boost) {
			out.d.set(0, 0);
			out.predictions_to_boost = pred;
		} else {
			out.d.set(0, pred);
		}
	}

	@Override
	public IEnumerable<BaseDataStructure> predict(IEnumerable<BaseDataStructure> in,
			Supplier<BaseDataStructure> instantiateOutput) {
		return in.map(row -> {
			try {
				BaseDataStructure output = instantiateOutput.get();
				this.predict(row, output);
				return output;
			} catch (Exception e) {
				throw new RuntimeException("Scoring failed", e);
			}
		});
	}
}
