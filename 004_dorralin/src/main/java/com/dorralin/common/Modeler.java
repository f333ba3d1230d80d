/*
 * Declares row-to-row operations: predict, predict_margin and transform write results into an
 * output row the caller passes in. Their stream forms take a Supplier that creates one output row
 * for each input row.
 */
package com.dorralin.common;

import com.dorralin.common.iterable.IEnumerable;

import java.util.function.Supplier;

public interface Modeler {

    void predict(BaseDataStructure in, BaseDataStructure out) throws Exception;
    void predict_margin(BaseDataStructure in, BaseDataStructure out) throws Exception;
    void transform(BaseDataStructure in, BaseDataStructure out) throws Exception;
    IEnumerable<BaseDataStructure> predict(IEnumerable<BaseDataStructure> in, Supplier<BaseDataStructure> initializeOutput) throws Exception;

    IEnumerable<BaseDataStructure> predict_margin(IEnumerable<BaseDataStructure> in, Supplier<BaseDataStructure> initializeOutput) throws Exception;
    IEnumerable<BaseDataStructure> transform(IEnumerable<BaseDataStructure> in, Supplier<BaseDataStructure> initializeOutput) throws Exception;
}
