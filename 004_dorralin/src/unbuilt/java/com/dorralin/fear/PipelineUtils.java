/*
 * Rebuilds a forecasting Pipeline from a binary stream by reading, in one fixed order, the target
 * and date column names, an optional series id, calendar events, the raw input features, groups of
 * common events, a list of transforms and finally the output meta info. Each record becomes a node
 * of one FeatureExecutionGraph. Plain nodes are built through FeatureFactory. Rolling transforms
 * also get an AggregatorInfo whose stats factory comes from createInitializer. The static
 * testParams map can supply selected boolean values in place of the stream.
 */
package com.dorralin.fear;

import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.time.CommonEvent;
import com.dorralin.common.time.DRTimeUnit;
import com.dorralin.common.tuple.Tuple;
import com.dorralin.fear.feature.CalendarTransform;
import com.dorralin.fear.feature.DataStructureMetaInfo;
import com.dorralin.fear.feature.Feature;
import com.dorralin.fear.feature.FeatureFactory;
import com.dorralin.fear.feature.FeatureSource;
import com.dorralin.fear.feature.NumericFeature;
import com.dorralin.fear.rolling.AggregatorInfo;
import com.dorralin.fear.rolling.Execution;
import com.dorralin.fear.rolling.ExecutionParams;
import com.dorralin.fear.rolling.params.CategoricalStatsExecutionParams;
import com.dorralin.fear.rolling.params.NaiveExecutionParams;
import com.dorralin.fear.rolling.stats.CategoricalStats;
import com.dorralin.fear.rolling.stats.MixedStats;
import com.dorralin.fear.rolling.stats.NaivePrediction;
import com.dorralin.fear.rolling.stats.NumericStats;
import com.dorralin.fear.rolling.stats.SortedNumericStats;
import com.dorralin.fear.rolling.stats.StatsFactory;
import com.dorralin.fear.tuples.Tuples;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class PipelineUtils {

    /**
     * Static and mutable, so a key placed here is seen by every later initializeFromBinary call.
     * Values must be Boolean because the reader casts them. When a key is present its value is
     * used and nothing is read from the stream for it, so the stream must then not hold that
     * boolean.
     */
    public static Map<String, Object> testParams = new HashMap<>();

    /**
     * Reads the whole stream in one pass, so each read below must match the writer's field order
     * and types exactly; one extra or missing read shifts every later value. fdw gives the window
     * of several aggregators as its second item minus its first. The time step's second item
     * becomes the time unit of every aggregator. IOExceptions are rethrown unchecked.
     */
    public static Pipeline initializeFromBinary(
            final DRDataInputStream dis,
            final String dateFormat,
            final Tuple<Integer, Integer> fdw,
            final Tuples.TimeStep timeStep) {
        // Checks testParams before the stream; the intersection cast makes the lambda
        // serializable. The shortPeriod flag is the only value read through it.
        Function<String, Boolean> readBoolean = (Function<String, Boolean> & Serializable) (key -> {
            try {
                if (testParams.containsKey(key)) {
                    return (Boolean) testParams.get(key);
                }
                return dis.readBoolean();
            } catch (IOException e) {
                // Wrapped because Function.apply cannot throw a checked exception.
                throw new RuntimeException(e);
            }
        });

        try {
            FeatureFactory featureFactory = new FeatureFactory();
            FeatureExecutionGraph graph = new FeatureExecutionGraph();
            // The target name comes before the date column name; both are copied into the output
            // meta info at the end.
            String targetName = dis.readString();
            String dateColumn = dis.readString();

            graph.add(targetName, featureFactory.getNumericTargetInitialization(targetName));

            // The series id name follows only when this flag is true; otherwise seriesIdName stays
            // null all the way to the output meta info.
            boolean isMultiseries = dis.readBoolean();
            String seriesIdName = null;
            if (isMultiseries) {
                seriesIdName = dis.readString();
                graph.add(seriesIdName, featureFactory.getSeriesIdInitialization(seriesIdName));
            }

            // Read between the series id and the raw features; only the two duration transforms
            // below use these events.
            CalendarEvents calendarEvents = CalendarEvents.initializeFromBinary(dis, dateFormat);

            // Each raw feature record is a name, a column index and a type name. DATE records
            // carry one more string, the format, and CURRENCY records carry the currency. MISSING
            // still has its index read but does not pass it on.
            int rawFeatures = dis.readInt();
            for (int i = 0; i < rawFeatures; i++) {
                String name = dis.readString();
                int index = dis.readInt();
                // Enum valueOf throws IllegalArgumentException for a name with no matching
                // constant, before the switch is reached.
                Feature.Type type = Feature.Type.valueOf(dis.readString());
                switch (type) {
                    case LENGTH:
                        graph.add(name, featureFactory.getLengthFeatureInitialization(name, index));
                        break;
                    case PERCENTAGE:
                        graph.add(name, featureFactory.getPercentageFeatureInitialization(name, index));
                        break;
                    case DATE:
                        String format = dis.readString();
                        graph.add(name, featureFactory.getDateFeatureInitialization(name, index, format));
                        break;
                    case CURRENCY:
                        String currency = dis.readString();
                        graph.add(name, featureFactory.getCurrencyFeatureInitialization(name, index, currency));
                        break;
                    case NUMERIC:
                        graph.add(name, featureFactory.getNumericFeatureInitialization(name, index));
                        break;
                    case STRING:
                        graph.add(name, featureFactory.getStringFeatureInitialization(name, index));
                        break;
                    case MISSING:
                        graph.add(name, featureFactory.getMissingFeatureInitialization(name));
                        break;
                    default:
                        // Reached by any type constant without a case above, with the stream left
                        // partly read.
                        throw new UnsupportedOperationException("Unknown type [" + type + "].");
                }
            }
            // Groups are keyed by name, so a later group with a repeated name replaces the earlier
            // one. Each event is three ints, read left to right into the CommonEvent constructor.
            // The finished map is handed to every rolling aggregator below.
            int commonEventsGroupsCount = dis.readInt();
            Map<String, List<CommonEvent>> commonEvents = new HashMap<>();
            for (int i = 0; i < commonEventsGroupsCount; i++) {
                String groupName = dis.readString();
                int commonEventsCount = dis.readInt();
                List<CommonEvent> events = new ArrayList<>(commonEventsCount);
                for (int j = 0; j < commonEventsCount; j++) {
                    events.add(new CommonEvent(dis.readInt(), dis.readInt(), dis.readInt()));
                }
                commonEvents.put(groupName, events);
            }

            // Each transform record starts with the target name, the transform type name and the
            // parent feature names. Any further fields depend on the type and are read inside its
            // case, so each case must consume exactly what was written for it.
            int transformsCount = dis.readInt();
            for (int i = 0; i < transformsCount; i++) {
                String targetFeatureName = dis.readString();
                FeatureTransformType transformName = FeatureTransformType.getEnum(dis.readString());
                int parentsCount = dis.readInt();
                String[] sourceNames = new String[parentsCount];
                for (int j = 0; j < parentsCount; j++) {
                    sourceNames[j] = dis.readString();
                }

                switch (transformName) {
                    case DATE_DERIVED_NUMERIC:
                        // The char is read before the long because Java evaluates arguments left
                        // to right. The long holds the raw bits of a double and is turned back
                        // with Double.longBitsToDouble.
                        graph.add(targetFeatureName, sourceNames,
                                featureFactory.getDateToDoubleTransform(
                                        targetFeatureName,
                                        dis.readChar(),
                                        Double.longBitsToDouble(dis.readLong())));
                        break;
                    case DATE_DERIVED_STRING:
                        graph.add(targetFeatureName, sourceNames,
                                featureFactory.getDateToStringTransform(
                                        targetFeatureName,
                                        dis.readChar(),
                                        Double.longBitsToDouble(dis.readLong())));
                        break;
                    case NUMERIC_TO_NUMERIC:
                        graph.add(targetFeatureName, sourceNames,
                                featureFactory.getNumericToNumericTransform(targetFeatureName));
                        break;
                    case NUMERIC_TO_STRING:
                        graph.add(targetFeatureName, sourceNames,
                                featureFactory.getDoubleToStringTransform(targetFeatureName));
                        break;
                    case INT_TO_STRING:
                        graph.add(targetFeatureName, sourceNames,
                                featureFactory.getIntToStringTransform(targetFeatureName));
                        break;
                    case STRING_TO_NUMERIC:
                        // One extra double, stored as its long bits.
                        graph.add(targetFeatureName, sourceNames,
                                featureFactory.getStringToNumericTransform(
                                        targetFeatureName,
                                        Double.longBitsToDouble(dis.readLong())));
                        break;
                    case STRING_TO_INT_TO_STRING:
                        graph.add(targetFeatureName, sourceNames,
                                featureFactory.getStringToIntToStringTransform(targetFeatureName));
                        break;
                    case STRING_TO_STRING:
                        graph.add(targetFeatureName, sourceNames,
                                featureFactory.getStringToStringTransform(targetFeatureName));
                        break;
                    case UDT:
                        // A count of name pairs, each read key first and then value, with a
                        // repeated key keeping its last value. One more string is read after the
                        // whole mapping and passed as the second argument.
                        int count = dis.readInt();
                        Map<String, String> varNamesMapping = new HashMap<>();
                        for (int index = 0; index < count; index++) {
                            varNamesMapping.put(dis.readString(), dis.readString());
                        }
                        graph.add(targetFeatureName, sourceNames,
                                featureFactory.getUserTransform(targetFeatureName,
                                        dis.readString(), varNamesMapping));
                        break;
                    case DATE_DURATION:
                        graph.add(targetFeatureName, sourceNames,
                                featureFactory.getDateDurationTransform(targetFeatureName));
                        break;
                    case INTERACTION:
                        graph.add(targetFeatureName, sourceNames,
                                featureFactory.getInteractionTransform(targetFeatureName, dis.readString()));
                        break;
                    case TEXT_SIMILARITY:
                        graph.add(targetFeatureName, sourceNames,
                                featureFactory.getTextSimilarity(targetFeatureName));
                        break;
                    // Stream order is window size, execution name, log flag, season and exclude
                    // flag. The execution name is read before the log flag because the receiver
                    // expression is evaluated before the method argument. A name unknown to
                    // Execution makes valueOf throw.
                    case NUMERIC_STATS: {
                        int size = dis.readInt();
                        ExecutionParams params = Execution.valueOf(dis.readString()).asLogNumericParams(dis.readBoolean());
                        String season = dis.readString();
                        boolean excludeUncommonEvents = dis.readBoolean();
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSourceNames(sourceNames)
                                .setWindowSize(size)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setSeason(season)
                                .setCommonEvents(commonEvents)
                                .setExcludeUncommonEvents(excludeUncommonEvents)
                                .setAggregatorInitialization(createInitializer(transformName, params, size))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(targetFeatureName, info,
                                featureFactory.getNumericRollingBasedFeature(targetFeatureName, params));
                        break;
                    }
                    // Nothing more is read and no node is added; the parent names were already
                    // consumed above.
                    case PASS_THROUGH:
                        break;
                    // Reads nothing more. The node subtracts the second source's value from the
                    // first, so sources 10.0 and 3.0 give 7.0; it needs at least two sources when
                    // it runs.
                    case DIFFERENCE:
                        graph.add(targetFeatureName, sourceNames,
                                source -> new NumericFeature(
                                        targetFeatureName,
                                        source.getFeatures()[0].getDoubleValue() - source.getFeatures()[1].getDoubleValue()));
                        break;
                    // Stream order is window size, k, season and exclude flag. The execution is
                    // always LAG, with k as its parameter.
                    case KTH_LAG_EXTRACTOR: {
                        int windowSize = dis.readInt();
                        int k = dis.readInt();
                        String season = dis.readString();
                        boolean excludeUncommonEvents = dis.readBoolean();
                        ExecutionParams params = Execution.LAG.asLagParams(k);
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSourceNames(sourceNames)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setSeason(season)
                                .setCommonEvents(commonEvents)
                                .setExcludeUncommonEvents(excludeUncommonEvents)
                                .setAggregatorInitialization(createInitializer(transformName, params, windowSize))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(targetFeatureName, info,
                                featureFactory.getNumericRollingBasedFeature(targetFeatureName, params));
                        break;
                    }
                    // Reads the same fields in the same order as NUMERIC_STATS and builds the same
                    // kind of node; only the transform name set on the aggregator differs.
                    case AGGREGATED_BASELINE: {
                        int windowSize = dis.readInt();
                        ExecutionParams params = Execution.valueOf(dis.readString()).asLogNumericParams(dis.readBoolean());
                        String season = dis.readString();
                        boolean excludeUncommonEvents = dis.readBoolean();
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSourceNames(sourceNames)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setSeason(season)
                                .setCommonEvents(commonEvents)
                                .setExcludeUncommonEvents(excludeUncommonEvents)
                                .setAggregatorInitialization(createInitializer(transformName, params, windowSize))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(targetFeatureName, info,
                                featureFactory.getNumericRollingBasedFeature(targetFeatureName, params));
                        break;
                    }
                    // The window comes from fdw, not from the stream: fdw (1, 7) gives 6. Stream
                    // order is the remove flag, the extract flag, then shortPeriod unless
                    // testParams holds it. A period count and a time unit name follow only when
                    // shortPeriod is true. No season or exclude flag is set; the remove flag is
                    // passed instead.
                    case SIMPLE_NAIVE: {
                        boolean removeUncommonEvents = dis.readBoolean();
                        int windowSize = fdw.getSecondItem() - fdw.getFirstItem();
                        boolean extractFalgs = dis.readBoolean();
                        boolean shortPeriod = readBoolean.apply("shortPeriod");
                        ExecutionParams params;
                        if (shortPeriod) {
                            int periodQty = dis.readInt();
                            DRTimeUnit periodicityUnit = DRTimeUnit.getEnum(dis.readString());
                            params = Execution.NAIVE.asNaiveParams(periodQty, periodicityUnit, extractFalgs);
                        } else {
                            params = Execution.NAIVE.asNaiveParams(extractFalgs);
                        }
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSourceNames(sourceNames)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setCommonEvents(commonEvents)
                                .setRemoveUncommonEvents(removeUncommonEvents)
                                .setAggregatorInitialization(createInitializer(transformName, params, windowSize))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(targetFeatureName, info, featureFactory.getNumericRollingBasedFeature(targetFeatureName, params));
                        break;
                    }
                    // The window comes from fdw. The tolerance is read directly with readDouble,
                    // followed by the periodicity count and unit. The intramonth method string
                    // must be empty, or loading stops with UnsupportedOperationException. The
                    // remove flag and the extract flag are both fixed to false.
                    case SEASONAL_NAIVE_ITERATIVE_MERGE: {
                        int windowSize = fdw.getSecondItem() - fdw.getFirstItem();
                        double tolerance = dis.readDouble();
                        int periodicityQty = dis.readInt();
                        DRTimeUnit periodicityUnit = DRTimeUnit.getEnum(dis.readString());
                        String intramonth_methodStr = dis.readString();
                        if (!intramonth_methodStr.isEmpty()) {
                            throw new UnsupportedOperationException("Intra Month not suported yet");
                        }
                        NaiveExecutionParams.INTRAMONTH_METHOD intramonth_method =
                                NaiveExecutionParams.INTRAMONTH_METHOD.getEnum(intramonth_methodStr);
                        ExecutionParams params = Execution.NAIVE.asNaiveParams(periodicityQty, periodicityUnit, tolerance,
                                intramonth_method, false);
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSourceNames(sourceNames)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setCommonEvents(commonEvents)
                                .setRemoveUncommonEvents(false)
                                .setAggregatorInitialization(createInitializer(transformName, params, windowSize))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(targetFeatureName, info, featureFactory.getNumericRollingBasedFeature(targetFeatureName, params));
                        break;
                    }
                    // The execution name is read first, then the season and the exclude flag. The
                    // fdw window is raised to at least 4: fdw (0, 2) gives 2, which becomes 4,
                    // while fdw (0, 10) keeps 10.
                    case TARGET_TREND: {
                        ExecutionParams params = Execution.valueOf(dis.readString()).asNumericParams();
                        int windowSize = fdw.getSecondItem() - fdw.getFirstItem();
                        windowSize = Math.max(4, windowSize);
                        String season = dis.readString();
                        boolean excludeUncommonEvents = dis.readBoolean();
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSourceNames(sourceNames)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setSeason(season)
                                .setCommonEvents(commonEvents)
                                .setExcludeUncommonEvents(excludeUncommonEvents)
                                .setAggregatorInitialization(createInitializer(transformName, params, windowSize))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(targetFeatureName, info,
                                featureFactory.getNumericRollingBasedFeature(targetFeatureName, params));
                        break;
                    }
                    // The compared label string is in the stream only when the preceding flag is
                    // true; otherwise comparedString stays null. Window size, season and exclude
                    // flag follow the label.
                    case BINARY_MEAN: {
                        boolean isComparedLabelPresent = dis.readBoolean();
                        String comparedString = null;
                        if (isComparedLabelPresent) {
                            comparedString = dis.readString();
                        }
                        ExecutionParams params = Execution.BINARY_MEAN.asFractionalComparedParams(isComparedLabelPresent, comparedString);
                        int windowSize = dis.readInt();
                        String season = dis.readString();
                        boolean excludeUncommonEvents = dis.readBoolean();
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSourceNames(sourceNames)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setSeason(season)
                                .setCommonEvents(commonEvents)
                                .setExcludeUncommonEvents(excludeUncommonEvents)
                                .setAggregatorInitialization(createInitializer(transformName, params, windowSize))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(targetFeatureName, info,
                                featureFactory.getNumericRollingBasedFeature(targetFeatureName, params));
                        break;
                    }
                    // Only the execution name is read; the window comes from fdw, and no season or
                    // exclude flag is set. For example, fdw (3, 4) gives 1, which stays 1 for most
                    // executions but becomes 2 for SEQ_DIFF.
                    case TRANSFORM: {
                        ExecutionParams params = Execution.valueOf(dis.readString()).asNumericParams();
                        int windowSize = fdw.getSecondItem() - fdw.getFirstItem();
                        if (params.getExecution() == Execution.SEQ_DIFF) {
                            //SEQ_DIFF needs at least two points
                            windowSize = Math.max(windowSize, 2);
                        }
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSourceNames(sourceNames)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setCommonEvents(commonEvents)
                                .setAggregatorInitialization(createInitializer(transformName, params, windowSize))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(targetFeatureName, info,
                                featureFactory.getNumericRollingBasedFeature(targetFeatureName, params));
                        break;
                    }
                    // The window is fixed at one step and fdw is not used; the char-counter flag
                    // is the only field read.
                    case TEXT_COUNT: {
                        int windowSize = 1;
                        boolean isCharCounter = dis.readBoolean();
                        ExecutionParams params = Execution.TEXT_COUNT.asTextCountParams(isCharCounter);
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSourceNames(sourceNames)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setCommonEvents(commonEvents)
                                .setAggregatorInitialization(createInitializer(transformName, params, windowSize))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(targetFeatureName, info,
                                featureFactory.getNumericRollingBasedFeature(targetFeatureName, params));
                        break;
                    }
                    // The window size is read first. Both enum names are upper-cased before
                    // valueOf, so the stream may store them in any letter case.
                    case CATEGORICAL_STATS: {
                        int windowSize = dis.readInt();
                        Execution execution = Execution.valueOf(dis.readString().toUpperCase());
                        CategoricalStatsExecutionParams.MostFrequentScheme mostFrequentScheme =
                                CategoricalStatsExecutionParams.MostFrequentScheme.valueOf(dis.readString().toUpperCase());
                        ExecutionParams params = new CategoricalStatsExecutionParams(
                                execution,
                                mostFrequentScheme);
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSourceNames(sourceNames)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setCommonEvents(commonEvents)
                                .setAggregatorInitialization(createInitializer(transformName, params, windowSize))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(targetFeatureName, info,
                                featureFactory.getNumericRollingBasedFeature(targetFeatureName, params));
                        break;
                    }
                    case DURATION_FROM_PREVIOUS_EVENT:
                    case DURATION_TO_NEXT_EVENT: {
                        // these stored values are read and skipped
                        dis.readBoolean();
                        dis.readBoolean();
                        // The time unit sits between the two discarded booleans and the discarded
                        // trailing string, so these four reads must stay in this order.
                        DRTimeUnit timeUnit = DRTimeUnit.getEnum(dis.readString());
                        dis.readString();
                        graph.add(targetFeatureName, sourceNames,
                                new CalendarTransform(targetFeatureName, transformName,
                                        calendarEvents, timeUnit));
                        break;
                    }
                    default:
                        // The message names the target feature, not the transform type.
                        throw new UnsupportedOperationException("Unknown transform [" + targetFeatureName + "].");

                }
            }

            // Takes the target, date and series id names read at the start; the series id is null
            // when the data is not multiseries. readParameters then consumes the last section of
            // the stream.
            DataStructureMetaInfo outputInfo = new DataStructureMetaInfo();
            outputInfo.seriesIdName = seriesIdName;
            outputInfo.targetName = targetName;
            outputInfo.timestampName = dateColumn;
            outputInfo.readParameters(dis);

            return new Pipeline(fdw, timeStep, graph, outputInfo, false);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Maps a transform type, and for the numeric types also its execution, to a factory that makes
     * a fresh stats object from a FeatureSource. The factory runs later, so errors inside its
     * lambda appear only when it is called. Every case that initializeFromBinary passes here has a
     * branch below.
     */
    private static StatsFactory createInitializer(FeatureTransformType featureTransformType, ExecutionParams params,
                                                  int windowSize) {
        switch (featureTransformType) {
            case NUMERIC_STATS:
            case AGGREGATED_BASELINE:
            case TARGET_TREND:
            case TRANSFORM: {
                // MIN, MIN2, MAX, MAX2 and MEDIAN get SortedNumericStats, the only stats here
                // given the window size. LAG gets MixedStats and every other execution gets
                // NumericStats. Each inner branch returns, so control never falls into the next
                // outer case.
                switch (params.getExecution()) {
                    case MIN:
                    case MIN2:
                    case MAX:
                    case MAX2:
                    case MEDIAN: {
                        return (FeatureSource featureSource) ->
                                new SortedNumericStats(featureSource.getFeatureName(), windowSize);
                    }
                    case LAG: {
                        return (FeatureSource featureSource) -> new MixedStats(featureSource.getFeatureName());
                    }
                    default: {
                        return (FeatureSource featureSource) -> new NumericStats(featureSource.getFeatureName());
                    }
                }
            }
            // These get MixedStats whatever their execution, the same type a LAG execution gets
            // under the numeric cases.
            case KTH_LAG_EXTRACTOR:
            case BINARY_MEAN: {
                return (FeatureSource featureSource) -> new MixedStats(featureSource.getFeatureName());
            }
            // The source is cast to DateDependedSource to get the date name. A source of another
            // type throws ClassCastException when the factory is called, not when it is created.
            case SIMPLE_NAIVE:
            case SEASONAL_NAIVE_ITERATIVE_MERGE: {
                return (FeatureSource featureSource) ->
                        new NaivePrediction(((FeatureSource.DateDependedSource) featureSource).getDateName(),
                                featureSource.getFeatureName());
            }
            case TEXT_COUNT:
            case CATEGORICAL_STATS: {
                return (FeatureSource featureSource) -> new CategoricalStats(featureSource.getFeatureName());
            }
            // Types with no stats, such as the date or string transforms, end here.
            default: {
                throw new UnsupportedOperationException(
                        String.format("The requested stats for transformation %s is not supported yet",
                                featureTransformType));
            }
        }
    }
}
