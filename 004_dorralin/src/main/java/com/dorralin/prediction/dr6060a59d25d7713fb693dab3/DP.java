/*
 * Preprocessing stage: builds one DataPreprocessor from three resources resolved for this class by
 * VertexHelper, then applies it to each record passed to execute.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.Transformer;
import com.dorralin.common.VertexHelper;
import com.dorralin.common.preprocessing.DataPreprocessor;

class DP extends BaseVertex{
	boolean sparse_in = false;
	boolean sparse_out = false;
	final Transformer data_preprocessor;
	
	public DP() throws Exception{
		String data_conversions_path = VertexHelper.getResourcePath(this, "data_conversions");
		String feature_transformations_path = VertexHelper.getResourcePath(this, "feature_transformations");
		String feature_assignments_path = VertexHelper.getResourcePath(this, "feature_assignments");
		// The resources are read once, at construction, and the same transformer is reused for
		// every record.
		data_preprocessor = new DataPreprocessor(data_conversions_path,feature_transformations_path,feature_assignments_path); 
		
	}

	@Override
	protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
		data_preprocessor.transform(in, out);
	}
}
