/*
 * Offers one eagerly created, shared logger reached through getInstance, with entry points for
 * values, date lists and list differences. logD turns a data structure's matrix and scalar fields
 * into one text line and hands it to log, and compare builds the per-index mismatch text between
 * two lists.
 */
package com.dorralin.common.util;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.iterable.IEnumerable;
import com.dorralin.common.time.TimeUtils;
import com.dorralin.drmatrix.DenseDoubleArray;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.drmatrix.SparseDoubleArray;

import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

public class DRLogger implements Serializable {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static final boolean enabled = false;

    public static final int LIST_SIZE_LIMIT_TO_PRINT = 1000;

    private static final long serialVersionUID = 1L;

    /**
     * Resolved once at class load from the user.home system property.
     */
    private static Path path = Paths.get(System.getProperty("user.home") + "/workspace/scoring-code/log.txt");

    private static DRLogger instance = new DRLogger();

    private DRLogger() {
    }

    public static DRLogger getInstance() {
        return instance;
    }

    public void log(Object value) {
    }

    public void logDates(String msg, DRList<Long> dates) {
    }

    public void logPythonTimeUnit(String msg, DRList<Long> dates) {
    }

    public void logDiff(String msg, DRList<?> input, DRList<?> output) {
    }

    private String compare(DRList<?> input, DRList<?> output) {
        StringBuilder result = new StringBuilder();
        // Stops after index 1000, so at most 1001 positions are checked; each checked position
        // adds a newline even when the items match, and output items beyond input's length are
        // never visited.
        for (int i = 0; i < input.size() && i <= 1000; i++) {
            result.append("\n");
            if (i < output.size()) {
                if (input.get(i) != null && !input.get(i).equals(output.get(i))) {
                    result.append("[" + i + "]=" + input.get(i));
                    result.append(" vs " + output.get(i));
                } else if (input.get(i) == null  && output.get(i) != null){
                    result.append("[" + i + "]=" + input.get(i));
                    result.append(" vs " + output.get(i));
                }
            } else {
                // Positions past the end of output are marked as missing instead of being
                // compared.
                result.append("[" + i + "]=" + input.get(i));
                result.append(" vs missing");
            }
        }
        return result.toString();
    }

    protected long getTimeStamp(long timestamp){
        return TimeUtils.toMilliseconds(
                timestamp,
                DATE_FORMAT);
    }

    public void logD(BaseDataStructure bd) {
        DoubleArray d = bd.d;
        StringBuilder dataInfo = new StringBuilder("d=");
        if(d != null) {
            // Sparse arrays print their stored values and column indices; dense arrays print the
            // whole column-major data array.
            if (d.isSparse()) {
                dataInfo.append(Arrays.toString(
                        ((SparseDoubleArray) d).getData()));
                dataInfo.append(", i=");
                dataInfo.append(Arrays.toString(
                        ((SparseDoubleArray) d).getColIndices()));
            } else {
                dataInfo.append(Arrays.toString(
                        ((DenseDoubleArray) d).getData()));
            }
        }
        dataInfo.append(", fd="+bd.forecast_distance);
        dataInfo.append(", target="+bd.target);
        dataInfo.append(", timestamp="+bd.timestamp);
        dataInfo.append(", naive_prediction="+bd.naive_prediction);
        log(dataInfo);
    }

    public void logBaseDataStructure(IEnumerable<BaseDataStructure> in) {
    }

}
