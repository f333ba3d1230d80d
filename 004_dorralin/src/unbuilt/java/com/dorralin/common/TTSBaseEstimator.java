/*
 * Base for time-series estimators that map row dates to positions in a common grid of timestamps.
 * The grid in use is held per thread in a ThreadLocal, so set_this_common_grid must run on a
 * thread before _get_date_index; otherwise this_common_grid() returns null. _get_date_index takes
 * the row path when is_row_based or internal_reg is set, and otherwise the regular path, which
 * throws. predict returns 0 here.
 */
package com.dorralin.common;

import com.dorralin.common.numpy.NP;
import com.dorralin.common.time.DRTimeUnit;
import com.dorralin.common.time.TimeUtils;
import com.dorralin.common.tuple.Tuple;
import com.dorralin.common.util.DRArrayList;
import com.dorralin.common.util.DRList;
import com.dorralin.common.util.DRLogger;

public abstract class TTSBaseEstimator extends BaseEstimator {


    /*
    Each TTSBaseEstimator has own common_grid which stored in this_common_grid thread local variable
     */
    protected DRLogger log = DRLogger.getInstance();
    public boolean exponential_trend;
    public boolean tts_periodicity;
    public DRList<Long> init_common_grid;
    /**
     * transient: readObject recreates it, empty, after deserialization.
     */
    private transient ThreadLocal<DRList<Long>> threadLocal_common_grid = new ThreadLocal<>();
    public Tuple<Integer, DRTimeUnit> time_step;
    public String dateFormat;

    public boolean is_row_based;
    public boolean internal_reg;

    /**
     * defaultReadObject leaves the transient field null, so a new ThreadLocal is made here. Grids
     * set before serialization do not carry over, and each thread must set its grid again.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        threadLocal_common_grid = new ThreadLocal<>();
    }

    public DRList<Long> this_common_grid() {
        // Returns null on any thread that has not set a grid.
        return threadLocal_common_grid.get();
    }
    public void set_this_common_grid(DRList<Long> common_grid) {
        threadLocal_common_grid.set(common_grid);
    }

    public void remove_this_common_grid() {
        // Clears only the calling thread's grid.
        threadLocal_common_grid.remove();
    }


    @Override
    public double predict(BaseDataStructure in) throws Exception {
        return 0;
    }

    // converts a raw timestamp into milliseconds using dateFormat
    protected long getTimeStamp(double timestamp) {
        return TimeUtils.toMilliseconds((long)timestamp, dateFormat);
    }

    protected DRList<Long> _get_date_index(DRList<Long> x_dates) {
        return _get_date_index(x_dates, true);
    }
    /**
     * With update_grid false, an extended grid is used only for this call; the one-argument form
     * passes true.
     */
    protected DRList<Long> _get_date_index(DRList<Long> x_dates, boolean update_grid) {
        DRList<Long> index = null;

        if (is_row_based || internal_reg) {
            index = _get_row_index(x_dates, update_grid);
        } else {
            index = _get_regular_index(x_dates);
        }
        return index;
    }

    // not implemented: always throws
    protected DRList<Long> _get_regular_index(DRList<Long> x_dates) {

        Long end = this_common_grid().last();
        Long end_x = x_dates.max();
        if (end < end_x) {
        }

        throw  new IllegalArgumentException("_get_regular_index not implmemented yet");
    }

    /**
     * Maps each date to a grid position. If the latest date lies past the last grid point, the
     * dates after it are passed through NP.unique and appended. Grid end 30 with dates
     * {25,40,40,50} sends {40,40,50} to NP.unique. The digitize result is then lowered by one,
     * with 0 kept as 0, so 3 becomes 2.
     */
    protected DRList<Long> _get_row_index(DRList<Long> x_dates, boolean update_grid) {
      log.log("\tSTART _get_row_index");
      log.logPythonTimeUnit("x_dates", x_dates);
      log.logPythonTimeUnit("this.common_grid",this_common_grid());
      log.logDates("this.common_grid: (format)",this_common_grid());


      // Needs a grid already set on this thread; last() and max() are called on both lists.
      long end = this_common_grid().last();
      long end_x = x_dates.max();
      // Works on a copy, so the stored grid changes only when update_grid stores the extended one.
      DRList<Long> temp_common_grid = new DRArrayList<>(this_common_grid());
            if (end < end_x) {
            // extend the grid for the dates not present in training data
            DRList<Long> filteredByMask = NP.filter(x_dates, value -> value > end);
            DRList<Long> uniques = NP.unique(filteredByMask);
            log.logPythonTimeUnit("uniques", uniques);
            temp_common_grid = NP.append(this_common_grid(), uniques);
            // Replaces this thread's grid, so later calls on the same thread already include the
            // appended dates.
            if (update_grid) {
                log.logPythonTimeUnit("Before update common_grid: ", this_common_grid());
                set_this_common_grid(temp_common_grid);
                log.logPythonTimeUnit("After update common_grid", this_common_grid());
            }
        }
        log.logPythonTimeUnit("NP.digitize x_dates:",x_dates);
        log.logPythonTimeUnit("NP.digitize temp_common_grid: ",temp_common_grid);
        log.logDates("NP.digitize x_dates: (format)",x_dates);
        log.logDates("NP.digitize temp_common_grid (format): ", temp_common_grid);
        DRList<Long> index = NP.digitize(x_dates, temp_common_grid);
        // shift digitize result to zero-based index, clipping at 0
        index.replaceAll(value -> {
            if (value == 0 ) {
                return 0L;
            } else {
                return value - 1;
            }
        } );
        log.log("index:" + index);
        log.log("\tEND _get_row_index");
        return index;
    }

}
