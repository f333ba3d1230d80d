/*
 * Declares a transform that fills a given output row from an input row, plus a stream form that
 * creates output rows through a Supplier.
 */
package com.dorralin.common;

import com.dorralin.common.iterable.IEnumerable;

import java.util.function.Supplier;

public interface Transformer {
    void transform(BaseDataStructure in, BaseDataStructure out) throws Exception;
    IEnumerable<BaseDataStructure> transform(IEnumerable<BaseDataStructure> in, Supplier<BaseDataStructure> initializeOutput) throws Exception;
}
