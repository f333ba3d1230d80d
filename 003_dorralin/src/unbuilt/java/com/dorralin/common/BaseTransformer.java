/*
 * Gives transformers a stream form of transform: for each input row it takes a fresh output row
 * from the supplier and fills it with the single-row transform(row, output).
 */
package com.dorralin.common;

import com.dorralin.common.iterable.IEnumerable;

import java.util.function.Supplier;

public abstract class BaseTransformer extends AbstractDRTask implements Transformer {

    public BaseTransformer() {}

    @Override
    public IEnumerable<BaseDataStructure> transform(
            IEnumerable<BaseDataStructure> in, Supplier<BaseDataStructure> initializeOutput
    ) throws Exception {
        return in.map(row -> {
            try {
                // A new output row for each input row keeps results from sharing state, unless the
                // supplier returns the same instance every time.
                BaseDataStructure output = initializeOutput.get();
                transform(row, output);
                return output;
            } catch (Exception e) {
                throw new RuntimeException("Something went wrong"); // map uses unchecked exception
            }
        });
    }
}
