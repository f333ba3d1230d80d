/*
 * Command-line entry point that passes every argument to a BatchProcessor built with the
 * identifier also used as the generated package name.
 */
package com.dorralin.prediction;

import com.dorralin.prediction.dr5f46b3719c3324244fb7c447.batch.BatchProcessor;

public class CommandLinePredictor {
    public static void main(String[] args){
        new BatchProcessor("dr5f46b3719c3324244fb7c447").run(args);
    }
}
