/*
 * Turns a raw input row into model features in three stages. The constructor loads each stage's
 * parameters from its own path. The conversions must be loaded before they are handed to the
 * feature transformer, which then reads its own parameters. For each row, transform blanks
 * missing-value markers, runs the conversions, passes the spare array they return to the feature
 * transformer, then runs the feature handler and copies exposure.
 */
package com.dorralin.common.preprocessing;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.BaseTransformer;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.StrIntHashMap;
import com.dorralin.common.iterable.IEnumerable;

import java.io.Serializable;
import java.util.function.Supplier;

public class DataPreprocessor extends BaseTransformer implements Serializable {
    /**
     * Any input string equal to one of these is treated as missing and replaced by an empty string
     * before conversion.
     */
    private static final String[] naValues = { "null", "na", "n/a", "#N/A", "N/A", "?", ".", "Inf", "INF", "inf", "-inf",
            "-Inf", "-INF", "-1.#IND", "1.#QNAN", "1.#IND", "-1.#QNAN", "#N/A N/A", "NA", "#NA", "NULL", "NaN", "nan",
            " ", "None" };

    private final StrIntHashMap naMap = new StrIntHashMap() {
        {
            for (int i = 0; i < naValues.length; i++) {
                put(naValues[i], 1);
            }
        }
    };

    private final DataConvertor data_convertor = new DataConvertor();
    private final FeatureTransformer feature_transformer = new FeatureTransformer();
    private final FeatureHandler feature_handler = new FeatureHandler();

    private FeatureExtractor feature_extractor = null;

    public DataPreprocessor(String data_conversions_path, String feature_transformations_path,
            String feature_assignments_path) throws Exception {
        data_convertor.readParameters(data_conversions_path);
        feature_transformer.initConversionsMap(data_convertor.data_conversions);
        feature_transformer.readParameters(feature_transformations_path);
        feature_handler.readParameters(feature_assignments_path);
    }

    // No-op; parameters are read in the constructor
    @Override
    public void readParameters(DRDataInputStream dis) throws Exception {
    }

    @Override
    public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {
        if (in.s != null) {
            for (int i = 0; i < in.s.length; i++) {
                if (naMap.get(in.s[i]) != null) {
                    // Changes the caller's input array in place; "N/A" and "." both become "".
                    in.s[i] = "";
                }
            }
        }

        // The conversions run first because their return value, null when nothing targets SPARE,
        // is an argument to the feature transformer.
        feature_transformer.process(in, out, data_convertor.process(in, out));
        feature_handler.process(in, out);

        out.exposure = in.exposure;
    }

    /**
     * @param inputs A series of incoming rows for prediction.
     * @param initializeOutput A supplier of outgoing DataStructure type
     * @return A series of transformed inputs.
     */
    @Override
    public IEnumerable<BaseDataStructure> transform(IEnumerable<BaseDataStructure> inputs,
            Supplier<BaseDataStructure> initializeOutput) throws Exception {

        return inputs.map((BaseDataStructure in) -> {
            // Row metadata is copied here because the single-row transform only copies exposure.
            BaseDataStructure out = initializeOutput.get();

            out.target = in.target;
            out.offset = in.offset;
            out.exposure = in.exposure;

            //Retain row context for time series predictions
            out.seriesId = in.seriesId;
            out.uses_single_precision = in.uses_single_precision;

            try {
                transform(in, out);

                return out;
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so failures are wrapped with the
                // original as the cause.
                throw new RuntimeException("Could not perform data processing.", e);
            }
        });
    }
}
