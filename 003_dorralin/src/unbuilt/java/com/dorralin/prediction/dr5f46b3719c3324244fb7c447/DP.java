/*
 * Data-preprocessing vertex: the constructor builds a DataPreprocessor from three resources
 * located relative to this class (data conversions, feature transformations, feature assignments),
 * and execute hands the input and output structures to its transform.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.Transformer;
import com.dorralin.common.VertexHelper;
import com.dorralin.common.preprocessing.DataPreprocessor;

class DP extends BaseVertex {
    boolean sparse_in = false;
    boolean sparse_out = false;
    final Transformer data_preprocessor;
    public DP() throws Exception {
String data_conversions_path = VertexHelper.getResourcePath(this, "data_conversions");
String feature_transformations_path = VertexHelper.getResourcePath(this, "feature_transformations");
String feature_assignments_path = VertexHelper.getResourcePath(this, "feature_assignments");
this.data_preprocessor = new DataPreprocessor(data_conversions_path, feature_transformations_path, feature_assignments_path);
    }
    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        // All the work is delegated; DP keeps no per-call state.
        data_preprocessor.transform(in, out);
    }
}
