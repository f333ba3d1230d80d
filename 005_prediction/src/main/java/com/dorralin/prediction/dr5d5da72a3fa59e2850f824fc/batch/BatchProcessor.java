/*
 * Command-line entry point that requires "csv" as the first argument, parses the remaining
 * arguments into options, and then either prints help or runs CsvExecutorApplication. A run exits
 * the JVM with code 0 on success or 1 on failure. Any exception on the way is routed to
 * errorHandling, which prints the message and help to standard error and exits with code 1.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.batch;

import java.util.Arrays;
import java.util.Map;

/*
 * This class executes prediction on csv file.
 */
public class BatchProcessor {

	private final CsvExecutorApplication executor;

	public BatchProcessor() {
		executor = new CsvExecutorApplication("");
	}

	public BatchProcessor(String configResourceFolder) {
		executor = new CsvExecutorApplication(configResourceFolder);
	}

	public void run(String[] args) {
		Map<CsvOption, Object> options = null;
		try {
			if (args == null || args.length == 0) {
				throw new IllegalArgumentException("Number of arguments should be not empty.");
			}

			String command = args[0];
			if (!command.equals("csv")) {
				throw new IllegalArgumentException("Unsupported command=[" + command + "].");
			}

			// Drops the command word, so ["csv", "x", "y"] becomes ["x", "y"] before parsing.
			String[] arguments = Arrays.copyOfRange(args, 1, args.length);
			options = OptionsParsingUtil.parseOptions(arguments);
			if (options.containsKey(CsvOption.HELP)) {
				// Help goes to standard output, and this path returns normally without calling
				// System.exit.
				System.out.println(CsvOption.help("<codegen jar file name>.jar", 28, 200));
				return;
			}
			boolean success = executor.run(options);
			int exitCode = success ? 0 : 1;

			// System.exit ends the JVM, so after a completed run this method never returns to its
			// caller.
			System.exit(exitCode);
		} catch (Exception argumentException) {
			errorHandling(argumentException);
		}
	}

	/**
	 * This method is protected so a subclass can replace the default handling of printing to
	 * standard error and exiting with code 1.
	 */
	protected void errorHandling(Exception exception) {
		System.err.println("ERROR: " + exception.getMessage());
		System.err.println(CsvOption.help("<codegen jar file name>.jar", 28, 200));
		System.exit(1);
	}

}
