package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;

import java.io.Serializable;

/**
 * Base of the model's vertices: callers use run, subclasses override execute.
 */
class BaseVertex implements Serializable {
	private static final long serialVersionUID = 1L;

	BaseVertex[] subtasks = null;

	public BaseVertex() throws Exception {
	}

	protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
	}

	/**
	 * The base execute does nothing, so run on a plain BaseVertex leaves out unchanged.
	 */
	public void run(BaseDataStructure in, BaseDataStructure out) throws Exception {
		execute(in, out);
	}
}
