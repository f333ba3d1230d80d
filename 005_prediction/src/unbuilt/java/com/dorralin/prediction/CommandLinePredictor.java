/*
 * Command-line entry point that hands every argument to a batch processor created for the package
 * named by its string.
 */
package com.dorralin.prediction;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.batch.BatchProcessor;

public class CommandLinePredictor {

    public static void main(String args[]) {
        new BatchProcessor("dr5d5da72a3fa59e2850f824fc").run(args);
    }
}
