/*
 * Gives transformers a stream form of transform. Each input row gets a fresh output row from
 * initializeOutput, the single-row transform fills it, and the output is returned in place of the
 * input. Failures are rethrown as a RuntimeException that keeps the cause.
 */
package com.dorralin.common;

import com.dorralin.common.iterable.IEnumerable;

import java.util.function.Supplier;

public abstract class BaseTransformer extends AbstractDRTask implements Transformer {
    private static final long serialVersionUID = 1L;

    @Override
    public IEnumerable<BaseDataStructure> transform(IEnumerable<BaseDataStructure> in,
                                                    Supplier<BaseDataStructure> initializeOutput) throws Exception {
        return in.map( e -> {
            try {
                BaseDataStructure output = initializeOutput.get();
                transform(e, output);
                return output;
            } catch (Exception ex) {
                throw new RuntimeException("Something went wrong", ex);
            }
        });
    }
}
