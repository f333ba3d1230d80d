package com.dorralin.common.preprocessing;

import com.dorralin.common.AbstractDRTask;
import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.iterable.Enumerable;
import com.dorralin.common.iterable.IEnumerable;
import com.dorralin.common.time.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This extractor converts processed data into a collection of rows containing /per-prediction/ history information. Prior to this class, the data
 * processing pipeline is not aware of predictions and simply transforms inputs in 'ML space'. FeatureExtractor is aware that each row represents
 * a piece of history for a series of rows, followed by metadata describing the rows which need to be made predictions for.
 */
public class FeatureExtractor extends AbstractDRTask {
    private String dateFormat;
    private int dateIndex;

    @Override
    public void readParameters(DRDataInputStream dis) throws Exception {
        validatedSerialVersionUID(1, dis);

        dateFormat = dis.readString();
        dateIndex = dis.readInt();
    }

    /**
     * Iterates the processed input data and creates a row containing history + prediction row information for every prediction
     * to be made against a given historical series. Metadata of forecastDistance and timestamp are calculated here and at this
     * time.
     *
     * @param dataProcessOutput The output of the data processing pipeline, which is a collection of instances with the same seriesId maintained.
     * @return A transformed row containing history and forecast information in an instance.
     */
    public IEnumerable<BaseDataStructure> process(IEnumerable<BaseDataStructure> dataProcessOutput) {
        // The whole input is buffered, because the forecast point is known only after the last row
        // has been read.
        List<BaseDataStructure> timeSeries = new ArrayList<>();

        Iterator<BaseDataStructure> itemsIterator = dataProcessOutput.iterator();
        BaseDataStructure current = null;
        int forecastPointIndex = -1;

        // Iterate and find the forecast point (the last row with a target)
        while (itemsIterator.hasNext()) {
            current = itemsIterator.next();

            timeSeries.add(current);

            if (current.target != null) {
                forecastPointIndex = timeSeries.size() - 1;
            }
        }

        // If no row has a target, forecastPointIndex stays -1: the history is empty and every row
        // is predicted.
        List<BaseDataStructure> rowsToPredict = new ArrayList<>(timeSeries.size() - forecastPointIndex + 1); //Allocate only as much memory as we need.

        // A cast that fails if the target is not a Double.
        double forecastPointTarget = forecastPointIndex < 0 ? Double.NaN : (double) timeSeries.get(forecastPointIndex).target; //This might not be double..

        // A subList view shared by every predicted row; changes to timeSeries show through it.
        List<BaseDataStructure> history = timeSeries.subList(0, forecastPointIndex + 1);

        for (int index = forecastPointIndex + 1; index < timeSeries.size(); index++) {
            // The first row after the forecast point has distance 1.
            int forecastDistance = index - forecastPointIndex;

            current = timeSeries.get(index);

            current.timestamp = TimeUtils.toMilliseconds((long) current.d.get(dateIndex), dateFormat);
            current.forecast_distance = forecastDistance;

            current.history = history;

            rowsToPredict.add(current);
        }

        return Enumerable.from(rowsToPredict);
    }
}
