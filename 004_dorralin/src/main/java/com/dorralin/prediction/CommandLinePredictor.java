/*
 * Command-line entry point that hands all arguments to a batch processor built for this model.
 */
package com.dorralin.prediction;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.batch.BatchProcessor;

public class CommandLinePredictor {

    public static void main(String []args) {
        BatchProcessor prediction = new BatchProcessor("dr6060a59d25d7713fb693dab3");
        prediction.run(args);
    }
}
