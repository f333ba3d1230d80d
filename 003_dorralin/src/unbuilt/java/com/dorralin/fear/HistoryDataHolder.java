package com.dorralin.fear;

import com.dorralin.common.BaseDataStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps origin rows and rows to score as parallel lists; index i in one matches index i in the
 * other.
 */
public class HistoryDataHolder {
    private final List<BaseDataStructure> originRows;
    private final List<BaseDataStructure> rowsToScore;
    private final Map<Integer, BaseDataStructure> historicalToOrigin;

    public HistoryDataHolder() {
        this.originRows = new ArrayList<>();
        this.rowsToScore = new ArrayList<>();
        this.historicalToOrigin = new HashMap<>();
    }

    public void add(BaseDataStructure originRow, BaseDataStructure rowToScore) {
        originRows.add(originRow);
        rowsToScore.add(rowToScore);
    }

    public void bindHistoricalToOrigin(BaseDataStructure historicalRow, BaseDataStructure originRow) {
        // The key is the hash code only, so two historical rows with equal hash codes map to the
        // same origin row, and the later binding wins.
        historicalToOrigin.put(historicalRow.hashCode(), originRow);
    }

    public List<BaseDataStructure> getOriginRows() {
        return originRows;
    }

    public List<BaseDataStructure> getRowsToScore() {
        return rowsToScore;
    }

    public BaseDataStructure getOriginRow(BaseDataStructure historicalRow) {
        return historicalToOrigin.get(historicalRow.hashCode());
    }
}
