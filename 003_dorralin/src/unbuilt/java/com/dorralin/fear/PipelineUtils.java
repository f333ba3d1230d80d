/*
 * Builds a Pipeline by reading a feature description from a binary stream in a fixed order. It
 * reads the target and date column names, a multiseries flag with an optional series id name,
 * typed raw features, transforms with their parents, and finally the output field lists. Raw
 * features become row-only leaves, most transforms become derived features, and rolling-style
 * transforms become history leaves tied to a RollingAggregatorInfo, all in one builder. Every read
 * must match the writer field for field, because one misread shifts every later field.
 */
package com.dorralin.fear;

import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.time.DRTimeUnit;
import com.dorralin.common.tuple.Tuple;
import com.dorralin.fear.feature.DataStructureMetaInfo;
import com.dorralin.fear.feature.FeatureFactory;
import com.dorralin.fear.feature.NumericFeature;
import com.dorralin.fear.rolling.AggregatorInfo;
import com.dorralin.fear.rolling.Execution;
import com.dorralin.fear.rolling.ExecutionParams;
import com.dorralin.fear.rolling.RollingAggregatorInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PipelineUtils {
    public static Pipeline initializeFromBinary(
            DRDataInputStream dis,
            Tuple<Integer, Integer> fdw,
            Tuple<Integer, DRTimeUnit> timeStep) {
        try {
            // One factory supplies every row-only initializer and transform function used below.
            FeatureFactory featureFactory = new FeatureFactory();

            FeatureExecutionGraphBuilder builder = new FeatureExecutionGraphBuilder();

            // The date column is not registered as a feature; it is only passed into each
            // RollingAggregatorInfo.
            String targetName = dis.readString();
            String dateColumn = dis.readString();
            // The target is registered as a row-only leaf.
            builder.addFeature(targetName, featureFactory.getNumericTargetInitialization(targetName));

            boolean isMultiseries = dis.readBoolean();
            String seriesIdName = null;
            // The series id name is read and registered only when the flag is set. Otherwise it
            // stays null and is passed as null to every RollingAggregatorInfo and to the output
            // info.
            if (isMultiseries) {
                seriesIdName = dis.readString();
                builder.addFeature(seriesIdName, featureFactory.getSeriesIdInitialization(seriesIdName));
            }

            // Each raw feature record holds a name, a column index and a type tag. CURRENCY and
            // DATE add one more string, which has to be consumed before the next record.
            int rawFeatures = dis.readInt();
            for (int i = 0; i < rawFeatures; ++i) {
                String name = dis.readString();
                int index = dis.readInt();
                String type = dis.readString();

                switch (type) {
                    case "NUMERIC":
                        builder.addFeature(name, featureFactory.getNumericFeatureInitialization(name, index));
                        break;
                    // The currency string comes right after the type tag and is read before the
                    // feature is built.
                    case "CURRENCY": {
                        String currency = dis.readString();
                        builder.addFeature(name, featureFactory.getCurrencyFeatureInitialization(name, index, currency));
                        break;
                    }
                    // The format string follows the tag in the same way as the currency string
                    // does.
                    case "DATE": {
                        String format = dis.readString();
                        builder.addFeature(name, featureFactory.getDateFeatureInitialization(name, index, format));
                        break;
                    }
                    case "PERCENTAGE":
                        builder.addFeature(name, featureFactory.getPercentageFeatureInitialization(name, index));
                        break;
                    case "LENGTH":
                        builder.addFeature(name, featureFactory.getLengthFeatureInitialization(name, index));
                        break;
                    case "STRING":
                        builder.addFeature(name, featureFactory.getStringFeatureInitialization(name, index));
                        break;
                    // An unknown type tag stops parsing with UnsupportedOperationException.
                    default:
                        throw new UnsupportedOperationException("Unknown type [" + type + "].");
                }
            }

            // Each transform record holds a name, a transform name, a parent count and the parent
            // names, followed by fields that depend on the transform name.
            int transformsCount = dis.readInt();
            for (int i = 0; i < transformsCount; ++i) {
                String name = dis.readString();
                String transformName = dis.readString();

                // Parents are read before the switch, so any transform-specific fields follow them
                // in the stream.
                int parentsCount = dis.readInt();
                String[] parents = new String[parentsCount];
                for (int j = 0; j < parentsCount; ++j) {
                    parents[j] = dis.readString();
                }

                switch (transformName) {
                    case "NUMERIC_TO_NUMERIC":
                        builder.addFeature(name, parents, featureFactory.getNumericToNumericTransform(name));
                        break;
                    // Java evaluates arguments left to right, so the char is read before the long,
                    // whose bits are turned back into a double.
                    case "DATE_DERIVED_NUMERIC": {
                        builder.addFeature(name, parents, featureFactory.getDateToDoubleTransform(
                                name,
                                dis.readChar(),
                                Double.longBitsToDouble(dis.readLong())));
                        break;
                    }
                    case "DATE_DURATION":
                        builder.addFeature(name, parents, featureFactory.getDateDurationTransform(name));
                        break;
                    case "STRING_TO_STRING":
                        builder.addFeature(name, parents, featureFactory.getStringToStringTransform(name));
                        break;
                    case "STRING_TO_INT_TO_STRING":
                        builder.addFeature(name, parents, featureFactory.getStringToIntToStringTransform(name));
                        break;
                    case "STRING_TO_NUMERIC":
                        // The long's bits are reinterpreted as a double, not converted
                        // numerically.
                        builder.addFeature(name, parents, featureFactory.getStringToNumericTransform(
                                name,
                                Double.longBitsToDouble(dis.readLong())));
                        break;
                    case "NUMERIC_TO_STRING":
                        builder.addFeature(name, parents, featureFactory.getDoubleToStringTransform(name));
                        break;
                    case "INT_TO_STRING":
                        builder.addFeature(name, parents, featureFactory.getIntToStringTransform(name));
                        break;
                    case "DATE_DERIVED_STRING": {
                        builder.addFeature(name, parents, featureFactory.getDateToStringTransform(
                                name,
                                dis.readChar(),
                                Double.longBitsToDouble(dis.readLong())));
                        break;
                    }
                    // One extra string follows the parents.
                    case "INTERACTION":
                        builder.addFeature(name, parents, featureFactory.getInteractionTransform(
                                name, dis.readString()));
                        break;
                    case "TEXT_SIMILARITY":
                        builder.addFeature(name, parents, featureFactory.getTextSimilarity(name));
                        break;
                    // Reads count string pairs, with the key read first because arguments run left
                    // to right, then one more string after the mapping. A repeated key keeps the
                    // later value.
                    case "UDT": {
                        int count = dis.readInt();
                        Map<String, String> varNamesMapping = new HashMap<>();
                        for (int index = 0; index < count; ++index) {
                            varNamesMapping.put(dis.readString(), dis.readString());
                        }
                        builder.addFeature(name, parents, featureFactory.getUserTransform(
                                name, dis.readString(), varNamesMapping));
                        break;
                    }
                    // Reads no extra fields and adds no feature, so this name is absent from the
                    // graph and a request for it fails as unknown.
                    case "pass_through.PassThrough":
                        break;
                    // Subtracts the second parent from the first, e.g. 7 and 3 give 4. Any further
                    // parents are ignored, and at least two are needed.
                    case "postprocessing.Difference":
                        builder.addFeature(
                            name,
                            parents,
                            (features) -> new NumericFeature(
                                name, features[0].getDoubleValue() - features[1].getDoubleValue()));
                        break;
                    // Reads one execution name; the window width comes from fdw, not from the
                    // stream, e.g. fdw (1, 7) gives 6.
                    case "transform.Transform": {
                        ExecutionParams params = Execution.valueOf(dis.readString()).asParams();
                        int windowSize = fdw.getSecondItem() - fdw.getFirstItem();
                        // The info takes the transform name rather than the feature name, along
                        // with parents, series settings, width, date column and time-step unit.
                        // Features whose infos are equal share one aggregator.
                        AggregatorInfo info = new RollingAggregatorInfo(
                                transformName,
                                parents,
                                isMultiseries,
                                seriesIdName,
                                windowSize,
                                dateColumn,
                                timeStep.getSecondItem());
                        builder.addFeature(name, info, featureFactory.getNumericRollingBasedFeature(name, params));
                        break;
                    }
                    // Reads only a window size; the execution is always MEAN.
                    case "statistics.BinaryMean": {
                        int windowSize = dis.readInt();
                        ExecutionParams params = Execution.MEAN.asParams();
                        AggregatorInfo info = new RollingAggregatorInfo(
                                transformName,
                                parents,
                                isMultiseries,
                                seriesIdName,
                                windowSize,
                                dateColumn,
                                timeStep.getSecondItem());
                        builder.addFeature(name, info, featureFactory.getNumericRollingBasedFeature(name, params));
                        break;
                    }
                    // Laid out like transform.Transform: one execution name, with the width taken
                    // from fdw.
                    case "target_trend.TargetTrend": {
                        ExecutionParams params = Execution.valueOf(dis.readString()).asParams();
                        int windowSize = fdw.getSecondItem() - fdw.getFirstItem();
                        AggregatorInfo info = new RollingAggregatorInfo(
                                transformName,
                                parents,
                                isMultiseries,
                                seriesIdName,
                                windowSize,
                                dateColumn,
                                timeStep.getSecondItem());
                        builder.addFeature(name, info, featureFactory.getNumericRollingBasedFeature(name, params));
                        break;
                    }
                    // Reads nothing extra and makes a lag of 1 over an fdw-width window.
                    case "naive_prediction.SimpleNaive": {
                        int windowSize = fdw.getSecondItem() - fdw.getFirstItem();
                        int k = 1;
                        ExecutionParams params = Execution.LAG.asParams(k);
                        AggregatorInfo info = new RollingAggregatorInfo(
                                transformName,
                                parents,
                                isMultiseries,
                                seriesIdName,
                                windowSize,
                                dateColumn,
                                timeStep.getSecondItem());
                        builder.addFeature(name, info, featureFactory.getNumericRollingBasedFeature(name, params));
                        break;
                    }
                    // Reads the window size, then the execution name, then a boolean. The name
                    // comes before the boolean because the receiver of asParams is evaluated
                    // before its argument.
                    case "statistics.AggregatedBaseline":
                        {
                            int windowSize = dis.readInt();
                            ExecutionParams params = Execution.valueOf(dis.readString()).asParams(dis.readBoolean());
                            AggregatorInfo info = new RollingAggregatorInfo(
                                    transformName,
                                    parents,
                                    isMultiseries,
                                    seriesIdName,
                                    windowSize,
                                    dateColumn,
                                    timeStep.getSecondItem());
                            builder.addFeature(name, info, featureFactory.getNumericRollingBasedFeature(name, params));
                            break;
                        }
                    // Reads the window size, then the lag k.
                    case "lag_extractor.KthLagExtractor":
                        {
                            int windowSize = dis.readInt();
                            int k = dis.readInt();
                            ExecutionParams params = Execution.LAG.asParams(k);
                            AggregatorInfo info = new RollingAggregatorInfo(
                                    transformName,
                                    parents,
                                    isMultiseries,
                                    seriesIdName,
                                    windowSize,
                                    dateColumn,
                                    timeStep.getSecondItem());
                            builder.addFeature(name, info, featureFactory.getNumericRollingBasedFeature(name, params));
                            break;
                        }
                    // Both transform names share one layout: size, execution name, then a boolean.
                    case "statistics.NumericStats":
                    case "statistics.NumericStatsMultiseries":
                        {
                            int size = dis.readInt();
                            ExecutionParams params = Execution.valueOf(dis.readString()).asParams(dis.readBoolean());
                            AggregatorInfo info = new RollingAggregatorInfo(
                                    transformName,
                                    parents,
                                    isMultiseries,
                                    seriesIdName,
                                    size,
                                    dateColumn,
                                    timeStep.getSecondItem());
                            builder.addFeature(name, info, featureFactory.getNumericRollingBasedFeature(name, params));
                            break;
                        }
                    // An unknown transform name stops parsing with UnsupportedOperationException,
                    // and the message carries the feature name.
                    default:
                        throw new UnsupportedOperationException("Unknown transform [" + name + "].");
                }
            }

            // The output field lists come after the transforms: numeric names, string names, then
            // naive field pairs.
            DataStructureMetaInfo outputInfo = new DataStructureMetaInfo();
            outputInfo.seriesIdName = seriesIdName;
            outputInfo.targetName = targetName;

            int numericCount = dis.readInt();
            outputInfo.doubleFeatureNames = new String[numericCount];
            for (int i = 0; i < numericCount; ++i) {
                outputInfo.doubleFeatureNames[i] = dis.readString();
            }

            int stringCount = dis.readInt();
            outputInfo.stringFeatureNames = new String[stringCount];
            for (int i = 0; i < stringCount; ++i) {
                outputInfo.stringFeatureNames[i] = dis.readString();
            }

            // Pairs are read key first, and a repeated key keeps the later value.
            int naiveCount = dis.readInt();
            outputInfo.naiveFields = new HashMap<>();
            for (int i = 0; i < naiveCount; ++i) {
                outputInfo.naiveFields.put(dis.readString(), dis.readString());
            }
            return new Pipeline(fdw, timeStep, builder, outputInfo);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
