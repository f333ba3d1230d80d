/*
 * Keeps two parallel lists, origin rows and rows to score, which add fills in pairs. It also keeps
 * an identity map from each history row to its origin row. Pipeline pairs the two lists by index
 * and uses getOriginRow to pick the row that each history entry feeds into a graph.
 */
package com.dorralin.fear;

import com.dorralin.common.BaseDataStructure;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class HistoryDataHolder {
    private final List<BaseDataStructure> originRows;
    private final List<BaseDataStructure> rowsToScore;
    private final Map<BaseDataStructure, BaseDataStructure> historicalToOrigin;

    public HistoryDataHolder() {
        this.originRows = new ArrayList<>();
        this.rowsToScore = new ArrayList<>();
        this.historicalToOrigin = new IdentityHashMap<>();
    }

    public void add(BaseDataStructure originRow, BaseDataStructure rowToScore) {
        originRows.add(originRow);
        rowsToScore.add(rowToScore);
    }

    public void bindHistoricalToOrigin(BaseDataStructure historicalRow, BaseDataStructure originRow) {
        // Keyed by the row object itself, so distinct rows never share a binding.
        historicalToOrigin.put(historicalRow, originRow);
    }

    /**
     * Returns the live list, not a copy; index i lines up with the same index in getRowsToScore.
     */
    public List<BaseDataStructure> getOriginRows() {
        return originRows;
    }

    public List<BaseDataStructure> getRowsToScore() {
        return rowsToScore;
    }

    public BaseDataStructure getOriginRow(BaseDataStructure historicalRow) {
        return historicalToOrigin.get(historicalRow);
    }
}
